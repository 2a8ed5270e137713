/*
 * Response listing channels as ListBean rows, each with id, logo, name and count strings.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class SubHotBean extends BaseBean {

    public String act;
    public String act_2;
    public int response_code;
    public String response_info;
    public List<ListBean> list;

    /**
     * ListBean is a non-static inner class, so each instance belongs to an enclosing SubHotBean;
     * isdy starts false.
     */
    public class ListBean {
        public String id;
        public String logo;
        public String name;
        public String count;

        public boolean isdy = false;

    }

}
