/*
 * Response carrying only the URL of the daily task rules.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 每日任务(规则)
 */
public class DailyRuleBean extends BaseBean {

    public String url;  //链接
}
