/*
 * Video detail response that, unlike VedioDetailBean, declares response_code, response_info and
 * the act fields itself. It pairs its own nested VideoDetailBean with a VideoRecommendBean list.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class VideoItemDetailBean extends BaseBean {

    public VideoDetailBean video_detail;
    public List<VideoRecommendBean> recommend;
    public int response_code;
    public String response_info;
    public String act;
    public String act_2;

    /**
     * Has type, brief, content and images, where VideoDetailEntity has brif, image, video_url,
     * video_size and is_allow_subscribe.
     */
    public static class VideoDetailBean {

    public String channel_id;
    public String share_title;
    public String source;
    public String public_time;
    public String type;
    public String video_length;
    public String share_img;
    public String brief;
    public String title;
    public int is_collected;
    public String comment_count;
    public String logo;
    public String name;
    public String share_url;
    public String share_brief;
    public int is_subscribed;
    public String content;
    public String images;
    }

}
