/*
 * One recommended entry with title, description, image and channel info, all strings.
 */
package com.ralnolor.newsapplication.bean;

public class WeiboRecommendItemBean {

    public String logo;
    public String channel_id;
    public String description;
    public String title;
    public String public_time;
    public String id;
    public String name;
    public String image;
}
