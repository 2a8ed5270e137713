/*
 * Paged response of experience entries; here the page total is a string, while page numbers and
 * sizes are ints.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class ExperienceDetailBean extends BaseBean {

    public PageBean page;
    public List<ExperienceItemBean> list;

    public static class PageBean {

        public int page;
        public String total;
        public int page_size;
        public int page_total;
    }
}
