/*
 * Binds a mixed news feed into a list whose row layout depends on each NewsListBean's item type.
 * The constructor maps type codes to layouts, the base adapter inflates the layout registered for
 * a row's type, and convert passes each row to bindNewsItem. bindNewsItem plays a scale-in
 * animation and then fills that layout's views in one switch branch per type. All branches other
 * than type 1 share the same source, time and comment-count view ids and differ mainly in how many
 * images they load. A read-ids string from preferences decides whether text is drawn gray or
 * black.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.NewsListBean;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * 功能：新闻内容适配器
 * 
 */
public class NewsMultiItemAdapter extends BaseMultiItemQuickAdapter {
	/**
	 * Host activity given by the caller and stored for the adapter's lifetime.
	 */
	private Activity activity;

	/**
	 * Entry point from the base adapter for every bound row; the cast means the data list may hold
	 * only NewsListBean items, or binding throws ClassCastException.
	 */
	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		bindNewsItem(helper, (NewsListBean) item);
	}

	/**
	 * The data list becomes the adapter's backing list, and every bean's getItemType result must
	 * be one of the codes registered below to get a layout.
	 */
	public NewsMultiItemAdapter(List<NewsListBean> data, Activity activity) {
		super(data);
		this.activity = activity;
		// Type codes map to layouts; several codes reuse one layout (2 and 5, 3 and 6), so their
		// branches look up the same view ids.
		addItemType(1, R.layout.item_weibo_noimages);// 微博
		addItemType(2, R.layout.item_left_text_right_img);// 左侧文字右侧一图（单图）
		addItemType(3, R.layout.item_three_imgs);// 三图（多图）
		addItemType(4, R.layout.item_big_img);// 顶部文字底部大图（单图）
		addItemType(5, R.layout.item_left_text_right_img);// 左侧文字右侧一图（单图）
		addItemType(6, R.layout.item_three_imgs);// 多图
		addItemType(7, R.layout.item_video);// 视频 （单图）
		addItemType(8, R.layout.images_item);// 图集 (多图)
		addItemType(9, R.layout.item_left_text_right_imgs);// 左侧文字右侧一图（单图）
		addItemType(10, R.layout.item__three_imgs);// 多图
		// Code 14 gets a layout but has no branch in bindNewsItem, so such rows only get the
		// animation and keep the layout's default contents.
		addItemType(14, R.layout.old_look);
	}

	/**
	 * Runs on every bind, including when a recycled row is rebound, so each step must reset any
	 * view state an earlier item may have left behind.
	 */
	protected void bindNewsItem(BaseViewHolder helper, NewsListBean bean) {
		// 动画效果
		ViewHelper.setScaleX(helper.convertView, 0.5f);
		ViewHelper.setScaleY(helper.convertView, 0.5f);
		ViewPropertyAnimator.animate(helper.convertView).scaleX(1.0f)
				.setInterpolator(new OvershootInterpolator()).setDuration(400)
				.start();
		ViewPropertyAnimator.animate(helper.convertView).scaleY(1.0f)
				.setInterpolator(new OvershootInterpolator()).setDuration(400)
				.start();

		// The read-ids string is fetched once per bind; each branch checks read state with a plain
		// substring test of bean.id against this whole string, and an empty default means no row
		// counts as read.
		String ids = PrefUtils.getString(mContext, "read_ids",
				"");
		// Branches differ in title view id and image handling; any type code without a case falls
		// through with nothing bound.
		switch (bean.getItemType()) {
		case 1://微博
			// The Weibo row shows the author's logo cropped to a circle, with a default icon as
			// placeholder.
			FrescoHelper.loadFrescoImageCircle(
					(FrescoImageView) helper.getView(R.id.weibo_head_iv),
					bean.logo, R.drawable.icon_moren, false);
			TextView tv01 = (TextView) helper.getView(R.id.weibo_name_tv);
			tv01.setText(bean.name);
			TextView tv03 = (TextView) helper.getView(R.id.weino_des_tv);
			tv03.setText(bean.create_time);
			TextView tv02 = (TextView) helper.getView(R.id.weibo_content_tv);
			tv02.setText(bean.title);
			// A read post grays both the content and the author name, while an unread post only
			// sets the content back to black.
			if (ids.contains(bean.id)) {
				tv02.setTextColor(Color.GRAY);
				tv01.setTextColor(Color.GRAY);
			} else {
				tv02.setTextColor(Color.BLACK);
			}
			TextView weibo_source = (TextView) helper
					.getView(R.id.left_source);
			// The source label is a fixed string here, not taken from the bean.
			weibo_source.setText("新浪微博");
			TextView weibo_read = (TextView) helper
					.getView(R.id.left_readenum_tv);
			weibo_read.setText(bean.comment_count);
			break;
		case 2:
			TextView tv_2 = (TextView) helper.getView(R.id.left_title_tv);
			if (ids.contains(bean.id)) {
				tv_2.setTextColor(Color.GRAY);
			} else {
				tv_2.setTextColor(Color.BLACK);
			}
			tv_2.setText(bean.title);
			TextView tv_2_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_2_2.setText(bean.name);
			TextView tv_2_3 = (TextView) helper.getView(R.id.read_num_tv);
			tv_2_3.setText(bean.comment_count);
			TextView tv_2_4 = (TextView) helper.getView(R.id.left_time_tv);
			tv_2_4.setText(bean.create_time);
			SimpleDraweeView iv2 = (SimpleDraweeView) helper
					.getView(R.id.right_iv);
			// Only the first URL is used; the image is skipped when the list is null.
			if (bean.images != null) {
				CacheUtil.loadImage(iv2, bean.images.get(0));// 加载图片
			}
			break;
		case 3:
			TextView tv_3 = (TextView) helper.getView(R.id.top_title_tv);
			if (ids.contains(bean.id)) {
				tv_3.setTextColor(Color.GRAY);
			} else {
				tv_3.setTextColor(Color.BLACK);
			}
			tv_3.setText(bean.title);
			// Types 3, 6 and 10 share the three-slot layout, but only 3 and 6 drive the overlay
			// and extra-image counter.
			TextView tv_imgNum = (TextView) helper.getView(R.id.tv_imagsNum);
			ImageView zheZhao = (ImageView) helper.getView(R.id.weibo_zhezhao);
			// An overlay and counter appear only past three images; for example, five images show
			// the overlay with "+ 2".
			if (bean.images.size() > 3) {
				zheZhao.setVisibility(View.VISIBLE);
				tv_imgNum.setVisibility(View.VISIBLE);
				int num = bean.images.size() - 3;
				tv_imgNum.setText("+ " + num);
			} else {
				// Hiding both views on three or fewer images clears what a recycled row may still
				// show from an earlier item with more.
				zheZhao.setVisibility(View.GONE);
				tv_imgNum.setVisibility(View.GONE);
			}
			TextView tv_3_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_3_2.setText(bean.name);
			TextView tv_3_3 = (TextView) helper.getView(R.id.left_time_tv);
			tv_3_3.setText(bean.create_time);
			TextView tv_3_4 = (TextView) helper.getView(R.id.read_num_tv);
			tv_3_4.setText(bean.comment_count);
			// The three slots are looked up in layout order and filled by the size checks below.
			SimpleDraweeView iv3_1 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv01);
			SimpleDraweeView iv3_2 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv02);
			SimpleDraweeView iv3_3 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv03);
			// The slots are filled in list order, one URL per slot; images beyond three only add to
			// the counter.
			if (bean.images.size() == 1) {
				CacheUtil.loadImage(iv3_1, bean.images.get(0));
			} else if (bean.images.size() == 2) {
				CacheUtil.loadImage(iv3_1, bean.images.get(0));
				CacheUtil.loadImage(iv3_2, bean.images.get(1));
			} else if (bean.images.size() >= 3) {
				CacheUtil.loadImage(iv3_1, bean.images.get(0));
				CacheUtil.loadImage(iv3_2, bean.images.get(1));
				CacheUtil.loadImage(iv3_3, bean.images.get(2));
				// With three or more images, the third slot's background alpha is set to 100 out
				// of 255, about 39% opaque.
				iv3_3.getBackground().setAlpha(100);
			}
			break;
		case 4:
			TextView tv_4 = (TextView) helper.getView(R.id.top_title_tv);
			if (ids.contains(bean.id)) {
				tv_4.setTextColor(Color.GRAY);
			} else {
				tv_4.setTextColor(Color.BLACK);
			}
			tv_4.setText(bean.title);
			SimpleDraweeView iv4_1 = (SimpleDraweeView) helper
					.getView(R.id.img_iv);
			// Big-image row: the first image spans the layout under the title.
			if (bean.images != null) {
				CacheUtil.loadImage(iv4_1, bean.images.get(0));// 加载图片
			}
			TextView tv_4_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_4_2.setText(bean.name);
			TextView tv_4_3 = (TextView) helper.getView(R.id.read_num_tv);
			tv_4_3.setText(bean.comment_count);
			TextView tv_4_4 = (TextView) helper.getView(R.id.left_time_tv);
			tv_4_4.setText(bean.create_time);
			break;
		case 5:
			TextView tv_5 = (TextView) helper.getView(R.id.left_title_tv);
			if (ids.contains(bean.id)) {
				tv_5.setTextColor(Color.GRAY);
			} else {
				tv_5.setTextColor(Color.BLACK);
			}
			tv_5.setText(bean.title);
			TextView tv_5_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_5_2.setText(bean.name);
			TextView tv_5_3 = (TextView) helper.getView(R.id.read_num_tv);
			tv_5_3.setText(bean.comment_count);
			TextView tv_5_4 = (TextView) helper.getView(R.id.left_time_tv);
			tv_5_4.setText(bean.create_time);
			SimpleDraweeView iv5 = (SimpleDraweeView) helper
					.getView(R.id.right_iv);
			if (bean.images != null) {
				CacheUtil.loadImage(iv5, bean.images.get(0));// 加载图片
			}
			break;
		case 6:
			TextView tv_6 = (TextView) helper.getView(R.id.top_title_tv);
			if (ids.contains(bean.id)) {
				tv_6.setTextColor(Color.GRAY);
			} else {
				tv_6.setTextColor(Color.BLACK);
			}
			tv_6.setText(bean.title);
			// Same overlay-and-counter logic as type 3: seven images give "+ 4", three or fewer
			// hide both views.
			TextView tv_Num6 = (TextView) helper.getView(R.id.tv_imagsNum);
			ImageView zhezhao6 = (ImageView) helper.getView(R.id.weibo_zhezhao);
			if (bean.images.size() > 3) {
				zhezhao6.setVisibility(View.VISIBLE);
				tv_Num6.setVisibility(View.VISIBLE);
				int num6 = bean.images.size() - 3;
				tv_Num6.setText("+ " + num6);
			} else {
				zhezhao6.setVisibility(View.GONE);
				tv_Num6.setVisibility(View.GONE);
			}
			TextView tv_6_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_6_2.setText(bean.name);
			TextView tv_6_3 = (TextView) helper.getView(R.id.left_time_tv);
			tv_6_3.setText(bean.create_time);
			TextView tv_6_4 = (TextView) helper.getView(R.id.read_num_tv);
			tv_6_4.setText(bean.comment_count);
			SimpleDraweeView iv6_1 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv01);
			SimpleDraweeView iv6_2 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv02);
			SimpleDraweeView iv6_3 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv03);
			// Same slot filling as type 3, one URL per slot in list order.
			if (bean.images.size() == 1) {
				CacheUtil.loadImage(iv6_1, bean.images.get(0));
			} else if (bean.images.size() == 2) {
				CacheUtil.loadImage(iv6_1, bean.images.get(0));
				CacheUtil.loadImage(iv6_2, bean.images.get(1));
			} else if (bean.images.size() >= 3) {
				CacheUtil.loadImage(iv6_1, bean.images.get(0));
				CacheUtil.loadImage(iv6_2, bean.images.get(1));
				CacheUtil.loadImage(iv6_3, bean.images.get(2));
				// Same partial background alpha as type 3 with three or more images.
				iv6_3.getBackground().setAlpha(100);
			}
			break;
		case 7:
			TextView tv_7 = (TextView) helper.getView(R.id.video_title_tv);
			if (ids.contains(bean.id)) {
				tv_7.setTextColor(Color.GRAY);
			} else {
				tv_7.setTextColor(Color.BLACK);
			}
			tv_7.setText(bean.title);
			SimpleDraweeView iv7 = (SimpleDraweeView) helper
					.getView(R.id.img_iv);
			// Video row: the first image is the cover, and video_length below goes into the
			// duration label.
			if (bean.images != null) {
				CacheUtil.loadImage(iv7, bean.images.get(0));// 加载图片
			}
			TextView tv_7_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_7_2.setText(bean.name);
			TextView tv_7_3 = (TextView) helper.getView(R.id.left_time_tv);
			tv_7_3.setText(bean.create_time);
			TextView tv_7_4 = (TextView) helper.getView(R.id.read_num_tv);
			tv_7_4.setText(bean.comment_count);
			TextView tv_7_5 = (TextView) helper.getView(R.id.video_time_tv);
			tv_7_5.setText(bean.video_length);
			break;
		case 8:
			TextView tv_8 = (TextView) helper.getView(R.id.top_title_tv);
			if (ids.contains(bean.id)) {
				tv_8.setTextColor(Color.GRAY);
			} else {
				tv_8.setTextColor(Color.BLACK);
			}
			tv_8.setText(bean.title);
			TextView tv_8_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_8_2.setText(bean.name);
			TextView tv_8_3 = (TextView) helper.getView(R.id.left_time_tv);
			tv_8_3.setText(bean.create_time);
			TextView tv_8_4 = (TextView) helper.getView(R.id.read_num_tv);
			tv_8_4.setText(bean.comment_count);
			// The gallery row loads only its cover image and is looked up as a plain ImageView,
			// not a SimpleDraweeView.
			ImageView iv8 = (ImageView) helper.getView(R.id.img_iv);
			if (bean.images != null) {
				CacheUtil.loadImage(iv8, bean.images.get(0));// 加载图片
			}
			// The image-count label is set INVISIBLE, so it is not shown but still takes its space
			// in the layout.
			TextView tv_img_num = (TextView) helper.getView(R.id.images_num_tv1);
			tv_img_num.setVisibility(View.INVISIBLE);
			break;

		// Type 9 uses its own layout yet binds the same ids and first-image logic as types 2 and
		// 5.
		case 9:
			TextView tv_9 = (TextView) helper.getView(R.id.left_title_tv);
			if (ids.contains(bean.id)) {
				tv_9.setTextColor(Color.GRAY);
			} else {
				tv_9.setTextColor(Color.BLACK);
			}
			tv_9.setText(bean.title);
			TextView tv_9_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_9_2.setText(bean.name);
			TextView tv_9_3 = (TextView) helper.getView(R.id.read_num_tv);
			tv_9_3.setText(bean.comment_count);
			TextView tv_9_4 = (TextView) helper.getView(R.id.left_time_tv);
			tv_9_4.setText(bean.create_time);
			SimpleDraweeView iv9 = (SimpleDraweeView) helper
					.getView(R.id.right_iv);
			if (bean.images != null) {
				CacheUtil.loadImage(iv9, bean.images.get(0));// 加载图片
			}
			break;
		// Type 10 fills the three image slots like types 3 and 6 but never changes the overlay or
		// counter views.
		case 10:
			TextView tv_10 = (TextView) helper.getView(R.id.top_title_tv);
			if (ids.contains(bean.id)) {
				tv_10.setTextColor(Color.GRAY);
			} else {
				tv_10.setTextColor(Color.BLACK);
			}
			tv_10.setText(bean.title);
			TextView tv_10_2 = (TextView) helper.getView(R.id.left_info_tv);
			tv_10_2.setText(bean.name);
			TextView tv_10_3 = (TextView) helper.getView(R.id.left_time_tv);
			tv_10_3.setText(bean.create_time);
			TextView tv_10_4 = (TextView) helper.getView(R.id.read_num_tv);
			tv_10_4.setText(bean.comment_count);
			SimpleDraweeView iv10_1 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv01);
			SimpleDraweeView iv10_2 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv02);
			SimpleDraweeView iv10_3 = (SimpleDraweeView) helper
					.getView(R.id.three_imgs_iv03);
			// One to three URLs fill the slots in order; an empty list loads none.
			if (bean.images.size() == 1) {
				CacheUtil.loadImage(iv10_1, bean.images.get(0));
			} else if (bean.images.size() == 2) {
				CacheUtil.loadImage(iv10_1, bean.images.get(0));
				CacheUtil.loadImage(iv10_2, bean.images.get(1));
			} else if (bean.images.size() >= 3) {
				CacheUtil.loadImage(iv10_1, bean.images.get(0));
				CacheUtil.loadImage(iv10_2, bean.images.get(1));
				CacheUtil.loadImage(iv10_3, bean.images.get(2));
				// Same partial background alpha as type 3 with three or more images.
				iv10_3.getBackground().setAlpha(100);
			}
			break;

		}

	}

}
