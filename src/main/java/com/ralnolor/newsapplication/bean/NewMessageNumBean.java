/*
 * Response carrying the count of new notices.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 获取新消息数量
 */
public class NewMessageNumBean extends BaseBean {

    public int new_notice_count;
}
