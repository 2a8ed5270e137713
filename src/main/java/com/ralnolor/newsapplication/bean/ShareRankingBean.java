/*
 * One share-ranking row holding head_img, user_name and share_count, all as strings.
 */
package com.ralnolor.newsapplication.bean;

public class ShareRankingBean {
    public String head_img;
    public String user_name;
    public String share_count;
}
