package com.ralnolor.newsapplication.util;

/**
 * The share channels, in the order of the share buttons on the detail screens.
 */
public class ChannelUtil {

    public static String[] getChannels() {
        return new String[]{"微信", "朋友圈", "新浪微博", "QQ", "QQ空间", "复制链接"};
    }
}
