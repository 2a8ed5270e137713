package com.ralnolor.newsapplication.bean;

/**
 * One system notice, copied from the NewsMineNoticeBean rows system_notice/index sends.
 */
public class SystemNoticeItemBean {

    public String head_img;
    public String user_name;
    public String content;
    public String format_time;

    public SystemNoticeItemBean(NewsMineNoticeBean notice) {
        head_img = notice.head_img;
        user_name = notice.user_name;
        content = notice.content;
        format_time = notice.format_time;
    }
}
