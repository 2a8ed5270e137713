/*
 * Check-in response carrying the points earned, as a string.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 用户签到
 */
public class QianDaoBean extends BaseBean {

    public String score;//签到获得的积分
}
