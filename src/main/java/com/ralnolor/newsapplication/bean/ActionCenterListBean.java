/*
 * Data holder for one action center entry: title, image, content link and share fields, all kept
 * as strings.
 */
package com.ralnolor.newsapplication.bean;

public class ActionCenterListBean {

    public String id;
    public String title;
    public String image;
    public String is_online;
    public String content_url;
    public String is_share;
    public String share_url;
    public String share_img;
    public String share_title;
    public String share_brief;
    public String format_time;

}
