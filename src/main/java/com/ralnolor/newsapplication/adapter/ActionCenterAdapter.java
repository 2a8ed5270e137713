/*
 * Binds each ActionCenterListBean to one row of the layout passed in: the picture goes through
 * ImageUtils.loadImage, then the title, the formatted time and a state label are set.
 */
package com.ralnolor.newsapplication.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.ActionCenterListBean;
import com.ralnolor.newsapplication.util.ImageUtils;

import java.util.List;

/**
 * 活动中心适配器: each activity's image, title, time and whether it is still running.
 */
public class ActionCenterAdapter extends BaseQuickAdapter<ActionCenterListBean, BaseViewHolder> {

    public ActionCenterAdapter(int layoutResId, List<ActionCenterListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActionCenterListBean item) {
        ImageUtils.loadImage((ImageView) helper.getView(R.id.action_image_iv), item.image);
        helper.setText(R.id.action_title_tv, item.title);
        helper.setText(R.id.action_time_tv, item.format_time);
        // Only the exact string "1" in is_online shows 进行中; null, "0" or any other value shows
        // 已结束.
        helper.setText(R.id.action_state_tv, "1".equals(item.is_online) ? "进行中" : "已结束");
    }
}
