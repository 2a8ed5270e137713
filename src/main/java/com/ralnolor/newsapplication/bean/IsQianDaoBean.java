/*
 * Response with status fields and is_sign, which tells whether the user has checked in.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 判断用户是否签到
 */
public class IsQianDaoBean extends BaseBean {

    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public int is_sign;
}
