package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 手机号(用户)登录
 */
public class PhoneLoginBean extends BaseBean {

}
