/*
 * Lists the user's notice messages, one NewsMineNoticeBean per row, on a single fixed layout.
 * convert casts each item and passes it to bindNoticeItem, which sets a circular avatar, the user
 * name, the message content and the preformatted time.
 */
package com.ralnolor.newsapplication.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.NewsMineNoticeBean;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * Function :我的消息适配器
 * 
 */
public class NoticeAdapter extends BaseQuickAdapter {
	/**
	 * The cast means every item in the data list must be a NewsMineNoticeBean.
	 */
	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		bindNoticeItem(helper, (NewsMineNoticeBean) item);
	}

	/**
	 * The raw List type allows any element, so only the cast in convert enforces the element type.
	 */
	public NoticeAdapter(int layoutResId, List data) {
		super(layoutResId, data);
	}

	protected void bindNoticeItem(BaseViewHolder helper, NewsMineNoticeBean data) {
		FrescoImageView head_Iv = (FrescoImageView) helper.getView(R.id.message_head_iv);
		// The avatar is cropped to a circle, with a default icon as placeholder.
		FrescoHelper.loadFrescoImageCircle(head_Iv, data.head_img, R.drawable.icon_moren, false);
		TextView name = (TextView) helper.getView(R.id.message_nickname_tv);
		name.setText(data.user_name);
		TextView content = (TextView) helper.getView(R.id.message_content_tv);
		content.setText(data.content);
		TextView create_time = (TextView) helper.getView(R.id.message_time_tv);
		create_time.setText(data.format_time);
	}

}
