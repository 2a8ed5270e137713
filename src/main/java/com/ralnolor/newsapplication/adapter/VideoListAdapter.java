/*
 * Binds the video feed. Type 7 rows get a title, cover, source name, time, comment count and
 * length, and type 14 rows keep their layout as it is. Titles of items whose id appears in the
 * read_ids preference string are drawn gray.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.VideoListBean;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.PrefUtils;

import java.util.List;

/**
 * 视频列表适配器: type 7 is a video card, type 14 the "last seen here" refresh bar.
 */
public class VideoListAdapter extends BaseMultiItemQuickAdapter<VideoListBean, BaseViewHolder> {
	public VideoListAdapter(List<VideoListBean> data, Activity activity) {
		super(data);
		addItemType(7, R.layout.item_video);// 视频
		addItemType(14, R.layout.old_look);// 上次看到这里
	}

	@Override
	protected void convert(BaseViewHolder helper, VideoListBean bean) {
		// The refresh bar has no fields to bind, so anything other than a video card returns here.
		if (bean.getItemType() != 7) {
			return;
		}
		String ids = PrefUtils.getString(mContext, "read_ids", "");
		TextView title = helper.getView(R.id.video_title_tv);
		title.setTextColor(ids.contains(bean.id) ? Color.GRAY : Color.BLACK);
		title.setText(bean.title);
		// CacheUtil loads with Fresco if img_iv is a SimpleDraweeView and with Glide otherwise.
		CacheUtil.loadImage((ImageView) helper.getView(R.id.img_iv), bean.images);
		helper.setText(R.id.left_info_tv, bean.name);
		helper.setText(R.id.left_time_tv, bean.create_time);
		helper.setText(R.id.read_num_tv, bean.comment_count);
		helper.setText(R.id.video_time_tv, bean.video_length);
	}
}
