/*
 * Response that carries the logged-in user's data in user_info.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 登录后的请求结果(登录后有值)
 */
public class LoginContentBean extends BaseBean {

    public UserInfoBean user_info;
}
