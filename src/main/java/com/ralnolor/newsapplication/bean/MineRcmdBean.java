/*
 * Response for the invite-friends share, giving the image, link, title and brief to share.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 我的-邀请有礼-分享好友
 */
public class MineRcmdBean extends BaseBean {

    public ShareInfoBean share_info;

    public static class ShareInfoBean {
        public String share_img;
        public String share_url;
        public String share_title;
        public String share_brief;
    }
}
