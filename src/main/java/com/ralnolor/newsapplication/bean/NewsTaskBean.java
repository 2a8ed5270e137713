/*
 * Response holding the list of tasks as TasksBean entries.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class NewsTaskBean extends BaseBean {


    public List<TasksBean> tasks;
}
