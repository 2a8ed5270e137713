/*
 * One video list row that is both a BaseBean response and a MultiItemEntity. It carries share,
 * collection and subscription fields, and getItemType yields only two view types.
 */
package com.ralnolor.newsapplication.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralnolor.newsapplication.base.BaseBean;

public class VideoListBean extends BaseBean implements MultiItemEntity {

    public String id;
    public String brief;
    public String source;

    public String comment_count;
    public String create_time;
    public String images;
    public int is_collected;
    public int is_subscribed;
    public String logo;
    public String video_length;
    public String type;
    public String name;
    public String title;
    public String share_brief;
    public String share_title;
    public String share_url;
    public String share_img;
    public String is_atlas;

    /**
     * type must be non-null. "14" maps to view type 14, and every other value, including "7" or
     * "", maps to 7, so no parse can fail here.
     */
    @Override
    public int getItemType() {
        if (type.equals("14")) {
            return 14;
        }else {
            return 7;
        }
    }
}
