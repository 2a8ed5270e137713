/*
 * Binds system notice rows through BaseQuickAdapter, with one layout for every row.
 */
package com.ralnolor.newsapplication.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.SystemNoticeItemBean;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * System notice rows, shown like the user's notices: sender's head, name, content and time.
 */
public class SystemNoticeAdapter extends BaseQuickAdapter<SystemNoticeItemBean, BaseViewHolder> {


    /**
     * Takes a raw List, so element types are not checked at compile time. Each element reaches
     * convert as a SystemNoticeItemBean.
     */
    public SystemNoticeAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemNoticeItemBean item) {
        convertNotice(helper, item);
    }

    /**
     * Kept protected and separate from convert so a subclass can reuse the same binding. The head
     * image is drawn as a circle with icon_moren as the fallback, and format_time is shown as it
     * arrives.
     */
    protected void convertNotice(BaseViewHolder helper, SystemNoticeItemBean item) {
        FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.message_head_iv), item.head_img, R.drawable.icon_moren, false);
        helper.setText(R.id.message_nickname_tv, item.user_name);
        helper.setText(R.id.message_content_tv, item.content);
        helper.setText(R.id.message_time_tv, item.format_time);
    }

}
