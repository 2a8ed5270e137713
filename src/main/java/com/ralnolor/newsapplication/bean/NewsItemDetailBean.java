/*
 * News detail response holding the article in news_detail and related items in recommend.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class NewsItemDetailBean extends BaseBean {



    public NewsDetailBean news_detail;

    public List<NewsRcmdBean> recommend;


}
