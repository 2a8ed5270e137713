/*
 * Fills hot-news recommendation rows from NewsRcmdBean items through the project's
 * BaseListAdapter. The base class owns the list and inflates the given layout, and convert copies
 * title, source, publish time, comment count and one image into that layout's views.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseListAdapter;
import com.ralnolor.newsapplication.base.ViewHolder;
import com.ralnolor.newsapplication.bean.NewsRcmdBean;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * Function : 新闻热点适配器
 */
public class NewsRcmdAdapter extends BaseListAdapter<NewsRcmdBean> {


    /**
     * The layout id passed here must contain every view id that convert looks up.
     */
    public NewsRcmdAdapter(List<NewsRcmdBean> list, Activity activity, int layoutId) {
        super(list, activity, layoutId);
    }

    /**
     * Called once per row; each field is written on every call, so recycled rows never keep text
     * from an earlier item.
     */
    @Override
    public void convert(ViewHolder holder, NewsRcmdBean data) {
        TextView tv1 = (TextView) holder.getView(R.id.left_title_tv);
        tv1.setText(data.title);
        TextView tv2 = (TextView) holder.getView(R.id.left_info_tv);
        tv2.setText(data.name);
        FrescoImageView iv3 = (FrescoImageView) holder.getView(R.id.right_iv);
        // The image loads through Fresco, with a loading drawable shown until it is ready.
        FrescoHelper.loadFrescoImage(iv3, data.image, R.drawable.tupianjiazai, false);
        TextView tv4 = (TextView) holder.getView(R.id.left_time_tv);
        tv4.setText(data.public_time);
        TextView tv5 = (TextView) holder.getView(R.id.read_num_tv);
        tv5.setText(data.comment_count);
    }
}
