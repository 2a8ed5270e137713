/*
 * Gallery detail response whose nested AtlasDetailBean has the same fields as ImagesBean's, except
 * is_allow_subscribe.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

/**
 * 图集详情页
 */
public class ImagesDetailBean extends BaseBean {

    public AtlasDetailBean atlas_detail;
    public List<?> recommend;

    public static class AtlasDetailBean {

        public String channel_id;
        public String title;
        public String source;
        public String comment_count;
        public String logo;
        public String name;
        public String public_time;
        public String brief;
        public String type;
        public String share_url;
        public String share_img;
        public String share_title;
        public String share_brief;
        public String video_length;
        public String video_size;
        /**
         * The subscribe and collect states are int flags, while almost every other field is kept
         * as a string.
         */
        public int is_subscribed;
        public int is_collected;
        public List<String> images;
        public List<String> content;
    }
}
