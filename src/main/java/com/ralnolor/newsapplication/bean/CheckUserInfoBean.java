/*
 * Response telling whether the user has saved a profile and bound a mobile number, each as a 1 or
 * 0 flag.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 用戶的中心(检查信息)
 */
public class CheckUserInfoBean extends BaseBean {

    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public int is_save_userinfo;//1已保存信息  0没有保存个人信息
    public int is_bind_mobile; //1已来绑定手机  0没有绑定手机
}
