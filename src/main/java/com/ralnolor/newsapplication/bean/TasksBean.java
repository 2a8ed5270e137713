/*
 * Task progress record: progress and total_progress, score, name, and two int flags.
 */
package com.ralnolor.newsapplication.bean;

public class TasksBean {

    public int is_bind_mobile;
    public int progress;
    public String name;
    public int is_save_user_info;
    public int score;
    public int total_progress;
}
