/*
 * A recommended item shown after a news article, with a numeric type and an isdy flag that starts
 * false unless it is set afterwards.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

//接收新闻之后的推荐
public class NewsRcmdBean extends BaseBean {

    public String id;
    public String title;
    public String logo;
    public String image;
    public String description;
    public String public_time;
    public int type;
    public String channel_id;
    public String name;
    public String comment_count;




    public boolean isdy=false;//是否订阅 默认给false;
}
