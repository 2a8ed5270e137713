/*
 * One notice entry with the sender's avatar and name, the content, and its formatted and raw
 * times.
 */
package com.ralnolor.newsapplication.bean;

public class NewsMineNoticeBean {

    public String head_img;
    public String user_name;
    public String content;
    public String format_time;
    public String create_time;
}
