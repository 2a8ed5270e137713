/*
 * Response model for the action center list: status fields, paging info and the entries as
 * ActionCenterListBean items.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class ActionCenterBean extends BaseBean {

    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public PageBean page;
    public List<ActionCenterListBean> list;

    public static class PageBean {

        public int page;
        public Object total;
        public int page_size;
        public int page_total;
    }
}
