/*
 * Channel detail response: channel_info describes the channel, list holds its
 * SubscribDetailItemBean items, and page carries the paging counters.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class SubDetailBean extends BaseBean {

    public ChannelInfoBean channel_info;
    public List<SubscribDetailItemBean> list;
    public PageBean page;

    public static class ChannelInfoBean {

        public String description;
        /**
         * is_subscribed is an int flag, not a boolean.
         */
        public int is_subscribed;
        public String logo;
        public String name;
        public int subscribe_count;
        public int news_count;
    }

    public static class PageBean {

        public int page;
        /**
         * total is a String here, while the other counters are ints.
         */
        public String total;
        public int page_size;
        public int page_total;
    }
}
