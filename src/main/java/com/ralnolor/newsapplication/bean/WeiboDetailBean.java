/*
 * Detail record of one post, all String fields: content_url, images as one string, plus share
 * title, brief, url and image.
 */
package com.ralnolor.newsapplication.bean;

public class WeiboDetailBean {

    public String logo;
    public String source;
    public String public_time;
    public String channel_id;
    public String share_title;
    public String brief;
    public String content_url;
    public String title;
    public String comment_count;
    public String share_url;
    public String images;
    public String share_brief;
    public String type;
    public String name;
    public String share_img;
}
