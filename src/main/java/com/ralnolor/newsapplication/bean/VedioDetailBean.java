/*
 * Video detail response pairing one VideoDetailEntity with a list of VedioRcmdBean
 * recommendations.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class VedioDetailBean extends BaseBean {

    public VideoDetailEntity video_detail;
    public List<VedioRcmdBean> recommend;

}
