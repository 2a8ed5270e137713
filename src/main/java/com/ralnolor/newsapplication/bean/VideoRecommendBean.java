/*
 * One recommended video in VideoItemDetailBean; image is a single string.
 */
package com.ralnolor.newsapplication.bean;

public class VideoRecommendBean {

    public String channel_id;
    public String title;
    public String public_time;
    public String name;
    public String logo;
    public String id;
    public String image;
}
