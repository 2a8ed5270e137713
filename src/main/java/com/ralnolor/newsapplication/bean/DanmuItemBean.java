/*
 * One comment as the server sends it, with every field kept as a string and read through getters.
 */
package com.ralnolor.newsapplication.bean;

/**
 * 服务端返回的一条弹幕(评论)
 */
public class DanmuItemBean {

    public String id;           //弹幕id
    public String name;         //发送者昵称
    public String head_img;     //发送者头像
    /**
     * user_level and praise_count are strings here, while DanmakuEntity holds ints, so copying
     * them into it requires parsing.
     */
    public String user_level;   //发送者等级
    public String content;      //弹幕内容
    public String praise_count; //点赞数
    public String is_praise;    //当前用户是否已赞 0未赞 1已赞

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getUser_level() {
        return user_level;
    }

    public String getContent() {
        return content;
    }

    public String getPraise_count() {
        return praise_count;
    }
}
