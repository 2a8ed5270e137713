/*
 * Holds a paged read-history response: the act fields, response code and info, a PageBean of
 * paging counters, and the ReadHistoryListBean rows.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class ReadHsitoryBean extends BaseBean {

    public String act;
    public String act_2;
    public PageBean page;
    public int response_code;
    public String response_info;
    public List<ReadHistoryListBean> list;

    public static class PageBean {

        public int page;
        public int page_size;
        public int page_total;
        /**
         * total is a String, unlike the int page counters above.
         */
        public String total;

    }

}
