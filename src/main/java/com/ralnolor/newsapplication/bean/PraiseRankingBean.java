/*
 * One row of the praise ranking: avatar, user name and praise count.
 */
package com.ralnolor.newsapplication.bean;

public class PraiseRankingBean {

    public String head_img;
    public String user_name;
    public String praise_count;
}
