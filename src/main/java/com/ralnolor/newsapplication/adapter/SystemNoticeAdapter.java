package com.ralnolor.newsapplication.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.bean.SystemNoticeItemBean;

import java.util.List;

/**
 * Binds nothing unless a subclass overrides convertNotice; convert only forwards to it.
 */
public class SystemNoticeAdapter extends BaseQuickAdapter<SystemNoticeItemBean> {


    public SystemNoticeAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemNoticeItemBean item) {
        convertNotice(helper, item);
    }

    protected void convertNotice(BaseViewHolder helper, SystemNoticeItemBean item) {
    }

}
