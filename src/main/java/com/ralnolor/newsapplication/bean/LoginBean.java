/*
 * Login response whose nested UserInfoBean holds the account profile, login details, score and
 * point as strings. user_level is the only field declared as an int.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class LoginBean extends BaseBean {

    public UserInfoBean user_info;

    public static class UserInfoBean {

        public String id;
        public String user_name;
        public String nick_name;
        public String password;
        public String head_img;
        public String mood;
        public String birthday;
        public String sex;
        public String user_type;
        public String education;
        public String create_time;
        public String last_login_time;
        public String last_login_ip;
        public String area;
        public String job;
        public String score;
        public String point;
        public int user_level;
    }
}
