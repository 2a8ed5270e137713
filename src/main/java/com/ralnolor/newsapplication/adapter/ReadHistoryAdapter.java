/*
 * Binds read-history entries into a list whose rows use one of ten layouts, picked from each
 * entry's item type. The constructor registers types 1 to 10 with their layouts. The base adapter
 * calls convert for each row, which hands off to bindItem. bindItem first starts a scale-up
 * animation on the row's view. It then switches on the same item type to fill that layout's text
 * views from the entry's fields and load up to three image URLs from its images list.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.ReadHistoryListBean;
import com.ralnolor.newsapplication.util.ImageUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

public class ReadHistoryAdapter extends BaseMultiItemQuickAdapter<ReadHistoryListBean, BaseViewHolder> {
    private Activity activity;

    /**
     * Passes the list to the base adapter as its data set, then maps each item type to a layout,
     * so an entry whose getItemType returns, say, 5 is inflated from item_left_text_right_img.
     * Types 2 and 5 share that layout and types 3 and 6 share item_three_imgs, so their cases in
     * bindItem use the same view ids. Types 9 and 10 use differently named layouts that hold
     * SimpleDraweeViews.
     */
    public ReadHistoryAdapter(List<ReadHistoryListBean> list, Activity activity) {
        super(list);
        this.activity = activity;
        addItemType(1, R.layout.item_weibo_noimages);
        addItemType(2, R.layout.item_left_text_right_img);
        addItemType(3, R.layout.item_three_imgs);
        addItemType(4, R.layout.item_big_img);
        addItemType(5, R.layout.item_left_text_right_img);
        addItemType(6, R.layout.item_three_imgs);
        addItemType(7, R.layout.item_video);
        addItemType(8, R.layout.images_item);
        addItemType(9, R.layout.item_left_text_right_imgs);
        addItemType(10, R.layout.item__three_imgs);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ReadHistoryListBean readHistoryListBean) {
        // Every row the base adapter binds, whether newly inflated or recycled, goes through
        // bindItem, so the animation below replays on each bind.
        bindItem(baseViewHolder, readHistoryListBean);
    }

    protected void bindItem(BaseViewHolder baseViewHolder, ReadHistoryListBean readHistoryListBean) {
        // Pop-in scale animation for each bound item
        ViewHelper.setScaleX(baseViewHolder.convertView, 0.5f);
        ViewHelper.setScaleY(baseViewHolder.convertView, 0.5f);

        // One animator per axis, both 400 ms with an overshoot interpolator, so width and height
        // grow together from 0.5, pass 1 and settle back at 1.
        ViewPropertyAnimator
                .animate(baseViewHolder.convertView)
                .scaleX(1)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(400)
                .start();
        ViewPropertyAnimator
                .animate(baseViewHolder.convertView)
                .scaleY(1)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(400)
                .start();

        // Each case writes the entry's title, name, create_time and comment_count into whichever
        // text views its layout holds, then returns. A type outside 1 to 10 reaches default, so
        // only the animation applies.
        switch (readHistoryListBean.getItemType()) {
            case 1:
                // The avatar is loaded from logo through FrescoHelper's circle loader, with
                // icon_moren and false as its further arguments. The source label below is a fixed
                // string, not a field of the entry.
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) baseViewHolder.getView(R.id.weibo_head_iv), readHistoryListBean.logo, R.drawable.icon_moren, false);
                ((TextView) baseViewHolder.getView(R.id.weibo_name_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.weino_des_tv)).setText(readHistoryListBean.create_time);
                ((TextView) baseViewHolder.getView(R.id.weibo_content_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_source)).setText("新浪微博");
                ((TextView) baseViewHolder.getView(R.id.left_readenum_tv)).setText(readHistoryListBean.comment_count);
                return;
            case 2:
                ((TextView) baseViewHolder.getView(R.id.left_title_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                ImageView imageView = (ImageView) baseViewHolder.getView(R.id.right_iv);
                // Only the first URL is shown. A non-null list is read at index 0, so it must hold
                // at least one entry. A null list leaves the right-hand image view as it was.
                if (readHistoryListBean.images != null) {
                    ImageUtils.loadImage(imageView, readHistoryListBean.images.get(0));
                    return;
                }
                return;
            case 3:
                ((TextView) baseViewHolder.getView(R.id.top_title_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ImageView imageView2 = (ImageView) baseViewHolder.getView(R.id.three_imgs_iv01);
                ImageView imageView3 = (ImageView) baseViewHolder.getView(R.id.three_imgs_iv02);
                ImageView imageView4 = (ImageView) baseViewHolder.getView(R.id.three_imgs_iv03);
                // Fills the three slots left to right with as many images as the list holds. For
                // example, two images fill iv01 and iv02 and leave iv03 untouched. A null list, or a
                // list of any size other than 1, 2 or 3, loads nothing.
                if (readHistoryListBean.images == null) {
                    return;
                } else if (readHistoryListBean.images.size() == 1) {
                    ImageUtils.loadImage(imageView2, readHistoryListBean.images.get(0));
                    return;
                } else if (readHistoryListBean.images.size() == 2) {
                    ImageUtils.loadImage(imageView2, readHistoryListBean.images.get(0));
                    ImageUtils.loadImage(imageView3, readHistoryListBean.images.get(1));
                    return;
                } else if (readHistoryListBean.images.size() == 3) {
                    ImageUtils.loadImage(imageView2, readHistoryListBean.images.get(0));
                    ImageUtils.loadImage(imageView3, readHistoryListBean.images.get(1));
                    ImageUtils.loadImage(imageView4, readHistoryListBean.images.get(2));
                    return;
                } else {
                    return;
                }
            case 4:
                ((TextView) baseViewHolder.getView(R.id.top_title_tv)).setText(readHistoryListBean.title);
                ImageView imageView5 = (ImageView) baseViewHolder.getView(R.id.img_iv);
                // Type 4 shows one large image from the first URL, under the same non-empty rule
                // as type 2. Its text fields are set after the image.
                if (readHistoryListBean.images != null) {
                    ImageUtils.loadImage(imageView5, readHistoryListBean.images.get(0));
                }
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                return;
            // Binds the same fields into the same view ids as type 2, on the same layout.
            case 5:
                ((TextView) baseViewHolder.getView(R.id.left_title_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                ImageView imageView6 = (ImageView) baseViewHolder.getView(R.id.right_iv);
                if (readHistoryListBean.images != null) {
                    ImageUtils.loadImage(imageView6, readHistoryListBean.images.get(0));
                    return;
                }
                return;
            // Same binding as type 3, including the one-to-three fill of the image slots described
            // there.
            case 6:
                ((TextView) baseViewHolder.getView(R.id.top_title_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ImageView imageView7 = (ImageView) baseViewHolder.getView(R.id.three_imgs_iv01);
                ImageView imageView8 = (ImageView) baseViewHolder.getView(R.id.three_imgs_iv02);
                ImageView imageView9 = (ImageView) baseViewHolder.getView(R.id.three_imgs_iv03);
                if (readHistoryListBean.images == null) {
                    return;
                } else if (readHistoryListBean.images.size() == 1) {
                    ImageUtils.loadImage(imageView7, readHistoryListBean.images.get(0));
                    return;
                } else if (readHistoryListBean.images.size() == 2) {
                    ImageUtils.loadImage(imageView7, readHistoryListBean.images.get(0));
                    ImageUtils.loadImage(imageView8, readHistoryListBean.images.get(1));
                    return;
                } else if (readHistoryListBean.images.size() == 3) {
                    ImageUtils.loadImage(imageView7, readHistoryListBean.images.get(0));
                    ImageUtils.loadImage(imageView8, readHistoryListBean.images.get(1));
                    ImageUtils.loadImage(imageView9, readHistoryListBean.images.get(2));
                    return;
                } else {
                    return;
                }
            // Video rows also put video_length into a duration text view. The thumbnail goes
            // through loadImage, because a SimpleDraweeView is an ImageView subclass.
            case 7:
                ((TextView) baseViewHolder.getView(R.id.video_title_tv)).setText(readHistoryListBean.title);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) baseViewHolder.getView(R.id.img_iv);
                if (readHistoryListBean.images != null) {
                    ImageUtils.loadImage(simpleDraweeView, readHistoryListBean.images.get(0));
                }
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ((TextView) baseViewHolder.getView(R.id.video_time_tv)).setText(readHistoryListBean.video_length);
                return;
            // Type 8 shows a single image from the first URL, with the same four text fields as
            // the other types.
            case 8:
                ((TextView) baseViewHolder.getView(R.id.top_title_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ImageView imageView10 = (ImageView) baseViewHolder.getView(R.id.img_iv);
                if (readHistoryListBean.images != null) {
                    ImageUtils.loadImage(imageView10, readHistoryListBean.images.get(0));
                }
                TextView textView = (TextView) baseViewHolder.getView(R.id.images_num_tv1);
                return;
            case 9:
                ((TextView) baseViewHolder.getView(R.id.left_title_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                // Unlike types 2 and 5, this layout's right image is a SimpleDraweeView, and it
                // loads through loadDraweeImage, with the same index-0 rule.
                SimpleDraweeView simpleDraweeView2 = (SimpleDraweeView) baseViewHolder.getView(R.id.right_iv);
                if (readHistoryListBean.images != null) {
                    ImageUtils.loadDraweeImage(simpleDraweeView2, readHistoryListBean.images.get(0));
                    return;
                }
                return;
            case 10:
                ((TextView) baseViewHolder.getView(R.id.top_title_tv)).setText(readHistoryListBean.title);
                ((TextView) baseViewHolder.getView(R.id.left_info_tv)).setText(readHistoryListBean.name);
                ((TextView) baseViewHolder.getView(R.id.left_time_tv)).setText(readHistoryListBean.create_time);
                ((TextView) baseViewHolder.getView(R.id.read_num_tv)).setText(readHistoryListBean.comment_count);
                SimpleDraweeView simpleDraweeView3 = (SimpleDraweeView) baseViewHolder.getView(R.id.three_imgs_iv01);
                SimpleDraweeView simpleDraweeView4 = (SimpleDraweeView) baseViewHolder.getView(R.id.three_imgs_iv02);
                SimpleDraweeView simpleDraweeView5 = (SimpleDraweeView) baseViewHolder.getView(R.id.three_imgs_iv03);
                // Same fill rule as types 3 and 6: sizes 1, 2 and 3 fill that many slots from left
                // to right, and null or any other size loads nothing. The images load through
                // loadDraweeImage.
                if (readHistoryListBean.images == null) {
                    return;
                } else if (readHistoryListBean.images.size() == 1) {
                    ImageUtils.loadDraweeImage(simpleDraweeView3, readHistoryListBean.images.get(0));
                    return;
                } else if (readHistoryListBean.images.size() == 2) {
                    ImageUtils.loadDraweeImage(simpleDraweeView3, readHistoryListBean.images.get(0));
                    ImageUtils.loadDraweeImage(simpleDraweeView4, readHistoryListBean.images.get(1));
                    return;
                } else if (readHistoryListBean.images.size() == 3) {
                    ImageUtils.loadDraweeImage(simpleDraweeView3, readHistoryListBean.images.get(0));
                    ImageUtils.loadDraweeImage(simpleDraweeView4, readHistoryListBean.images.get(1));
                    ImageUtils.loadDraweeImage(simpleDraweeView5, readHistoryListBean.images.get(2));
                    // Runs only when all three images are present. It sets the third view's
                    // background alpha to 100 out of 255, roughly 39 percent opaque.
                    // getBackground() must be non-null here, so the layout has to give
                    // three_imgs_iv03 a background.
                    simpleDraweeView5.getBackground().setAlpha(100);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
