/*
 * One sign-ranking row holding head_img, user_name and sign_count, all as strings.
 */
package com.ralnolor.newsapplication.bean;

public class SignRankingBean {
    public String head_img;
    public String user_name;
    public String sign_count;
}
