/*
 * One page of the news list: paging info with an untyped total, and the entries as NewsListBean
 * rows.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

/**
 * 用于map映射新闻列表
 */
public class NewsItemBean extends BaseBean {

    public PageBean page;
    public List<NewsListBean> news_list;

    public static class PageBean {

        public int page;
        public Object total;
        public int page_size;
        public int page_total;
    }


}
