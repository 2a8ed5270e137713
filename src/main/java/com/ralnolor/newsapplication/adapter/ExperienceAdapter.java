/*
 * Fills one list row per ExperienceItemBean with the poster's avatar, nick name, text, formatted
 * time and number, using the row layout the caller passes and the ViewHolder lookups of
 * BaseListAdapter.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseListAdapter;
import com.ralnolor.newsapplication.base.ViewHolder;
import com.ralnolor.newsapplication.bean.ExperienceItemBean;
import com.ralnolor.newsapplication.util.ImageUtils;

import java.util.List;

public class ExperienceAdapter extends BaseListAdapter<ExperienceItemBean> {
    public ExperienceAdapter(List<ExperienceItemBean> datas, Activity context, int layout) {
        super(datas, context, layout);
    }

    @Override
    public void convert(ViewHolder holder, ExperienceItemBean bean) {
        // The avatar goes through ImageUtils.loadDraweeImage because experience_icon_iv is cast to
        // SimpleDraweeView; the cast fails if the layout uses another view type.
        ImageUtils.loadDraweeImage((SimpleDraweeView) holder.getView(R.id.experience_icon_iv), bean.icon);
        ((TextView) holder.getView(R.id.experience_nick_name_tv)).setText(bean.nick_name);
        ((TextView) holder.getView(R.id.experience_content_tv)).setText(bean.content);
        ((TextView) holder.getView(R.id.experience_time_tv)).setText(bean.format_time);
        ((TextView) holder.getView(R.id.experience_number_tv)).setText(bean.number);
    }
}
