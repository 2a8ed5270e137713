/*
 * Detail fields of one video as held by VedioDetailBean: video_url, size and length, share fields,
 * and source info. Only is_collected and is_subscribed are ints; is_allow_subscribe stays a
 * String.
 */
package com.ralnolor.newsapplication.bean;

public class VideoDetailEntity {

    public String channel_id;
    public String share_title;
    public String brif;
    public String video_size;
    public String is_allow_subscribe;
    public String image;
    public String video_url;
    public String source;
    public String public_time;
    public String video_length;
    public String title;
    public int is_collected;
    public String comment_count;
    public String logo;
    public String share_img;
    public String name;
    public String share_url;
    public String share_brief;
    public int is_subscribed;
}
