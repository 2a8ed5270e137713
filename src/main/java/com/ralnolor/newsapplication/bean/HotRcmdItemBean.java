/*
 * Response with status fields and a list of hot recommendation entries.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class HotRcmdItemBean extends BaseBean {

    public int response_code;
    public String response_info;
    public String act;
    public String act_2;

    public List<HotRcmdListBean> list;
}
