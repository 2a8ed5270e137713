/*
 * Detail of one news item: text, source, share fields and channel. is_allow_subscribe is a string
 * flag, while the subscribe and collect states are ints.
 */
package com.ralnolor.newsapplication.bean;

public class NewsDetailBean {

    public String type;
    public String name;
    public String title;
    public String source;
    public String comment_count;
    public String logo;
    public String public_time;
    public String share_url;
    public String share_img;
    public String share_title;
    public String share_brief;
    public String channel_id;
    public String content_url;
    public String images;
    public String brief;
    public String is_allow_subscribe;  //是否允许订阅 0不允许  1允许

    /**
     * 专辑是否关注(针对单个专辑)
     */
    public int is_subscribed;//0未关注  1已关注


    /**
     * 用户对该项新闻是否收藏
     */
    public int is_collected;
}
