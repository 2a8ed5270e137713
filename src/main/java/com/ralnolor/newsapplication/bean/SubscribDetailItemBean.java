/*
 * One item of a channel's detail list that also acts as a BaseRecyclerViewAdapterHelper
 * MultiItemEntity. getItemType turns the string type and the is_atlas flag into the int view type
 * the adapter uses to pick a row layout.
 */
package com.ralnolor.newsapplication.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SubscribDetailItemBean implements MultiItemEntity {

    public PageBean page;
    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public String id;
    public String title;
    public String brief;
    public String source;
    public String video_length;
    public String type;
    public String create_time;
    public String logo;
    public int image_width;
    public int image_height;
    public String comment_count;
    public String is_atlas;
    public String name;
    public String actor_singer;
    public List<NewsListBean> news_list;
    public List<String> images;
    public int image_count;
    public int is_read;

    /**
     * Requires type to be a non-null decimal string. When is_atlas is exactly "1", type "5" gives
     * 9, but with is_atlas "0" or null it falls through and gives 5.
     */
    @Override
    public int getItemType() {
        // 图集类的 4/5/6 分别映射为 8/9/10
        if(type.equals("4") && "1".equals(is_atlas)){
            return 8;
        }else if(type.equals("5") && "1".equals(is_atlas)){
            return 9;
        }else if(type.equals("6") && "1".equals(is_atlas)){
            return 10;
        }
        // Every other type is parsed as it stands, so "3" gives 3 and a non-numeric value such as
        // "" throws NumberFormatException.
        return Integer.parseInt(type);
    }

    /**
     * Unlike SubscribeItemBean's PageBean, total here is an int.
     */
    public static class PageBean {

        public int total;
        public int page_size;
        public int page;
        public int page_total;
    }

    public static class NewsListBean {
    }
}
