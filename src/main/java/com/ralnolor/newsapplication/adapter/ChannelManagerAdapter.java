package com.ralnolor.newsapplication.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.SubscribeManagerListBean;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * Rows of the channel management list: logo, name, description and a subscribe button. The button
 * is registered as a child view, so a tap on it reaches the OnItemChildClickListener.
 */
public class ChannelManagerAdapter extends BaseQuickAdapter<SubscribeManagerListBean, BaseViewHolder> {

    public ChannelManagerAdapter(int layoutResId, List<SubscribeManagerListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubscribeManagerListBean item) {
        FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.channel_logo_iv), item.logo, R.drawable.icon_moren, false);
        ((TextView) helper.getView(R.id.channel_name_tv)).setText(item.name);
        ((TextView) helper.getView(R.id.channel_desc_tv)).setText(item.description);
        // Any non-zero is_subscribed counts as subscribed, as on the channel page.
        ((ImageView) helper.getView(R.id.channel_sub_btn)).setImageResource(
                item.is_subscribed == 0 ? R.drawable.subd_dingyue : R.drawable.subd_yidingyue);
        helper.addOnClickListener(R.id.channel_sub_btn);
    }
}
