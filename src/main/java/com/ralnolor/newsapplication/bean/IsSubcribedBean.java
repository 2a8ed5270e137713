/*
 * Response for one album's follow state: is_subscribed is 1 when followed and 0 when not.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 专辑是否关注(针对单个专辑)
 */
public class IsSubcribedBean extends BaseBean {

    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public int is_subscribed; //0未关注  1已关注
}
