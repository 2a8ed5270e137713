/*
 * Paged list of the user's saved items, with status fields, page info whose total is a string, and
 * the entries as MyCollectListBean.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class MyCollectBean extends BaseBean {

    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public PageBean page;
    public List<MyCollectListBean> list;

    public static class PageBean {

        public int page;
        public String total;
        public int page_size;
        public int page_total;
    }

}
