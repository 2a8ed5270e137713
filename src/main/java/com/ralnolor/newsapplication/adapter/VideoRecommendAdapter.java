/*
 * Fills each recommended-video row of the detail page with a cover, a title and a name, each
 * looked up by id in the layout the caller passes.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseListAdapter;
import com.ralnolor.newsapplication.base.ViewHolder;
import com.ralnolor.newsapplication.bean.VedioRcmdBean;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * Function : 视频详情页的推荐视频适配器
 */
public class VideoRecommendAdapter extends BaseListAdapter<VedioRcmdBean> {

    public VideoRecommendAdapter(List<VedioRcmdBean> list, Activity activity, int layoutId) {
        super(list, activity, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, VedioRcmdBean data) {
        FrescoImageView iv = (FrescoImageView) holder.getView(R.id.rcmd_video_iv);
        // Fresco loads the cover into the FrescoImageView, with tupianjiazai passed as the default
        // image.
        FrescoHelper.loadFrescoImage(iv, data.images, R.drawable.tupianjiazai, false);
        TextView title = (TextView) holder.getView(R.id.rcmd_title_tv);
        title.setText(data.title);
        TextView name = (TextView) holder.getView(R.id.rcmd_name_tv);
        name.setText(data.name);
    }
}
