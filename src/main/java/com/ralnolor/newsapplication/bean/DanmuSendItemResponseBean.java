/*
 * Data returned after sending a danmu: the new comment's id and the sender's level and avatar.
 * Each is a public field that is also reachable through a getter and setter, so either access path
 * reads the same value.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

//请求发送弹幕接口返回的弹幕内容(响应的数据)
public class DanmuSendItemResponseBean extends BaseBean{



    public String comment_id; //弹幕id
    public String user_level;//弹幕用户级别
    public String head_img; //用户头像

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getUser_level() {
        return user_level;
    }

    public void setUser_level(String user_level) {
        this.user_level = user_level;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

}
