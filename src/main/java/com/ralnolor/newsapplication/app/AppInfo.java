package com.ralnolor.newsapplication.app;

/**
 * The signed-in user (or the guest, userType "1").
 */
public class AppInfo {

    public String userName;
    //用户类型: 1 游客, 2 手机, 3 微信, 4 QQ, 5 新浪
    public String userType = "1";
    public String headImg;
    public String nickName;
    public String mood;
    public String score;
    public String point;
    public int userLevel;
    public String area;
    public String birthday;
    public String education;
    public String job;
    public String sex;
    public String password;
    public String token;
    public String sessionId;
}
