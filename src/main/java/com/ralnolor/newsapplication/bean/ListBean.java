/*
 * One entry of the home screen's first list, holding news and album fields. getItemType returns
 * news_type unchanged, so the server's type number directly selects the row layout in a multi-type
 * adapter.
 */
package com.ralnolor.newsapplication.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 首页进来,服务端给的第一个整体列表的数据,用这个bean来封装映射
 */
public class ListBean implements MultiItemEntity {

    public String id;
    public String actor_singer;
    public String description;
    public String logo;
    public String name;
    public String news_id;
    public List<String> news_images;
    public String news_title;
    public int news_type;
    public String source;
    public String news_comment_count;
    public String news_create_time;
    public String new_news_count;

    @Override
    public int getItemType() {
        return news_type;
    }
}
