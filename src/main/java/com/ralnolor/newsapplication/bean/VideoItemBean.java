/*
 * A reply holding a page of the video feed as VideoListBean items.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

/**
 * 视频列表
 */
public class VideoItemBean extends BaseBean {

    public List<VideoListBean> video_list;
}
