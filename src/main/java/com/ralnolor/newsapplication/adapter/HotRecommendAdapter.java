package com.ralnolor.newsapplication.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.bean.HotRcmdListBean;

import java.util.List;

/**
 * 订阅页热门推荐横向列表
 */
public class HotRecommendAdapter extends BaseQuickAdapter<HotRcmdListBean, BaseViewHolder> {

    public HotRecommendAdapter(int layoutResId, List<HotRcmdListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotRcmdListBean item) {
        // HotRcmdListBean exposes no fields, so each row shows the layout's placeholder image.
    }
}
