/*
 * One experience record with its time, number, level icon, nickname and content.
 */
package com.ralnolor.newsapplication.bean;

public class ExperienceItemBean {

    public String id;
    public String format_time;
    public String number;
    public String icon;//用户等级图标
    public String nick_name;
    public String content;
}
