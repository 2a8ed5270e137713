/*
 * Paged response of channel items: page numbers and counts in PageBean, plus the items as
 * SubscribeManagerListBean entries.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class ChannelItemBean extends BaseBean {

    public PageBean page;
    public List<SubscribeManagerListBean> list;

    public static class PageBean {

        public int page;
        public int total;
        public int page_size;
        public int page_total;
    }
}
