/*
 * Paged notice list response with status fields, page info whose total is untyped, and each notice
 * as a NewsMineNoticeBean.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

/**
 * 用户通知(公告)
 */
public class NoticeItemBean extends BaseBean {

    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public PageBean page;
    public List<NewsMineNoticeBean> list;

    public static class PageBean {

        public int page;
        public Object total;
        public int page_size;
        public int page_total;
    }
}
