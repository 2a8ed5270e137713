// Stand-in for the Umeng share SDK (com.umeng.socialize): the platforms the app names, each with the label the share board shows.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    GENERIC("通用"),
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈"),
    SINA("新浪微博"),
    QQ("QQ"),
    QZONE("QQ空间");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mShowWord = label;
        platform.mKeyword = name();
        platform.mPlatform = this;
        return platform;
    }
}
