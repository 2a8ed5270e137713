/*
 * Wraps a list of NewsItemBean pages for the home screen. The list is set only through the
 * constructor, and the getter returns that same list.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

/**
 * 用于HomeFragment模块,请求新闻数据,然后封装到HomeItemBean里去
 */
public class HomeItemBean extends BaseBean {

    private List<NewsItemBean> newsItemBeen;

    public HomeItemBean(List<NewsItemBean> newsItemBeen) {
        this.newsItemBeen = newsItemBeen;
    }


    public List<NewsItemBean> getNewsItemBeen(){
        return newsItemBeen;
    }




}
