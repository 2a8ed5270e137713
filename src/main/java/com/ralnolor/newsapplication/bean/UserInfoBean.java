/*
 * User profile record in which every field except user_level, an int, is a String. Numeric-looking
 * values such as point, score and birthday therefore arrive as text and must be parsed before any
 * arithmetic.
 */
package com.ralnolor.newsapplication.bean;

public class UserInfoBean {

    public String id;
    public String user_name;
    public String password;
    public String create_time;
    public String last_login_time;
    public String last_login_ip;
    public String head_img;
    public String sex;
    public String mood;
    public String point;
    public String score;
    public String area;
    public String job;
    public String education;
    public String birthday;
    public String nick_name;
    public int user_level;

}
