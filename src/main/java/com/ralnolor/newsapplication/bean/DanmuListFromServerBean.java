/*
 * Holds the list of danmu comments returned by the server, as a public field that also has a plain
 * getter and setter.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

/**
 *    用于接收服务端请求的弹幕数据
 */
public class DanmuListFromServerBean extends BaseBean {

    public List<DanmuItemBean> comments;  //多个弹幕数据

    public List<DanmuItemBean> getComments() {
        return comments;
    }

    public void setComments(List<DanmuItemBean> comments) {
        this.comments = comments;
    }
}
