/*
 * Response model for an action's detail page, with its title, content URL and share text and image
 * in a nested DetailBean.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 活动中心(点击跳转到的详情页)
 */
public class ActionDetailBean extends BaseBean {
    public DetailBean detail;

    public static class DetailBean {

        public String title;
        public String content_url;
        public String share_url;
        public String share_img;
        public String share_title;
        public String share_brief;
    }
}
