/*
 * Binds SubscribDetailItemBean rows into a list through BaseMultiItemQuickAdapter, choosing one of
 * ten layouts by the item's type number and filling that layout with text and images. The
 * constructor maps each type number to a layout resource. The base adapter then calls convert for
 * each row once its layout is in place, and convert hands the row to bindItem. bindItem starts a
 * scale-up animation on the row's view, then switches on the item type to set text fields and load
 * image URLs through CacheUtil. A type number outside 1 to 10 reaches the default branch, which
 * binds nothing but still animates.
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
import com.ralnolor.newsapplication.bean.SubscribDetailItemBean;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

public class SubscribDetailAdapter extends BaseMultiItemQuickAdapter<SubscribDetailItemBean, BaseViewHolder> {
    private Activity activity;

    /**
     * The base adapter calls this for each row after it has picked the layout for the item's type.
     * Passing the row to the protected bindItem keeps all binding in one method that a subclass
     * can override.
     */
    @Override
    protected void convert(BaseViewHolder helper, SubscribDetailItemBean item) {
        bindItem(helper, item);
    }
    /**
     * Several type numbers share one layout: 2 and 5 both use item_left_text_right_img, and 3 and
     * 6 both use item_three_imgs. Their cases in bindItem therefore look up the same view ids. The
     * value returned by the bean's getItemType must match one of these numbers for a registered
     * layout to be used.
     */
    public SubscribDetailAdapter(List<SubscribDetailItemBean> data, Activity activity) {
        super(data);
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

    protected void bindItem(BaseViewHolder holder, SubscribDetailItemBean item) {
        // Setting the scale to half on every bind means recycled views also replay the animation.
        // A view already at full size would otherwise animate from 1.0 to 1.0 and show no change.
        ViewHelper.setScaleX(holder.convertView, 0.5f);
        ViewHelper.setScaleY(holder.convertView, 0.5f);
        // Scale X and Y are started as two separate animations with the same 400 ms duration and
        // interpolator, so they grow in step. OvershootInterpolator briefly pushes the scale past
        // 1.0 before it settles back.
        ViewPropertyAnimator.animate(holder.convertView).scaleX(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(400).start();
        ViewPropertyAnimator.animate(holder.convertView).scaleY(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(400).start();
        // Each case reads the same bean fields (title, name, create_time, comment_count, images)
        // but writes them into ids taken from its own layout. A case may only look up ids that
        // exist in the layout registered for its type.
        switch (item.getItemType()) {
            case 1:
                //带标签的微博
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) holder.getView(R.id.weibo_head_iv),item.logo,R.drawable.icon_moren,false);
                ((TextView)holder.getView(R.id.weibo_name_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.weino_des_tv)).setText(item.create_time);
                ((TextView)holder.getView(R.id.weibo_content_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_source)).setText("新浪微博");
                ((TextView)holder.getView(R.id.left_readenum_tv)).setText(item.comment_count);
                // The source label is a fixed string in this branch, not a bean field. The row's
                // comment_count goes into the read-count view.
                break;
            case 2:
                //标题左文字右图
                ((TextView)holder.getView(R.id.left_title_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                ImageView imageView = (ImageView) holder.getView(R.id.right_iv);
                // Only the first URL in images is shown. A null images list skips the image load,
                // while the text fields are still set.
                if (item.images!=null){
                    CacheUtil.loadImage(imageView, item.images.get(0));
                }
                break;
            case 3:
                //标题下三图
                ((TextView)holder.getView(R.id.top_title_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);
                ImageView iv01 = (ImageView) holder.getView(R.id.three_imgs_iv01);
                ImageView iv02 = (ImageView) holder.getView(R.id.three_imgs_iv02);
                ImageView iv03 = (ImageView) holder.getView(R.id.three_imgs_iv03);
                // Image slots are filled according to how many URLs there are. For example, two
                // URLs load iv01 and iv02 and leave iv03 untouched. A count of zero, or more than
                // three, loads no image at all.
                if (item.images.size()==1){
                    CacheUtil.loadImage(iv01, item.images.get(0));
                }else if (item.images.size() == 2){
                    CacheUtil.loadImage(iv01, item.images.get(0));
                    CacheUtil.loadImage(iv02, item.images.get(1));
                }else if (item.images.size()==3){
                    CacheUtil.loadImage(iv01,item.images.get(0));
                    CacheUtil.loadImage(iv02,item.images.get(1));
                    CacheUtil.loadImage(iv03, item.images.get(2));
                }
                break;
            case 4:
                ((TextView)holder.getView(R.id.top_title_tv)).setText(item.title);
                // The big-image layout shows only images.get(0). The null check below means a row
                // without images still gets its title and its lower text fields.
                ImageView bigImg = (ImageView)holder.getView(R.id.img_iv);
                if (item.images!=null){
                    CacheUtil.loadImage(bigImg, item.images.get(0));
                }
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                break;
            case 5:
                //标题左文字右图
                ((TextView)holder.getView(R.id.left_title_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                // This case binds the same ids as case 2 because both types are registered with
                // item_left_text_right_img.
                ImageView imageView1 = (ImageView) holder.getView(R.id.right_iv);
                if (item.images!=null){
                    CacheUtil.loadImage(imageView1, item.images.get(0));
                }
                break;
            case 6:
                //标题下三图
                ((TextView)holder.getView(R.id.top_title_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);
                // This case binds the same layout and ids as case 3, and it fills the slots by the
                // same count rule. Exactly three URLs fill every slot.
                ImageView land_iv01 = (ImageView) holder.getView(R.id.three_imgs_iv01);
                ImageView land_iv02 = (ImageView) holder.getView(R.id.three_imgs_iv02);
                ImageView land_iv03 = (ImageView) holder.getView(R.id.three_imgs_iv03);
                if (item.images.size()==1){
                    CacheUtil.loadImage(land_iv01, item.images.get(0));
                }else if (item.images.size() == 2){
                    CacheUtil.loadImage(land_iv01, item.images.get(0));
                    CacheUtil.loadImage(land_iv02, item.images.get(1));
                }else if (item.images.size()==3){
                    CacheUtil.loadImage(land_iv01,item.images.get(0));
                    CacheUtil.loadImage(land_iv02,item.images.get(1));
                    CacheUtil.loadImage(land_iv03, item.images.get(2));
                }
                break;
            case 7:
                //视频
                ((TextView)holder.getView(R.id.video_title_tv)).setText(item.title);
                // The video thumbnail is taken from the first URL in images. The view is cast to
                // SimpleDraweeView, so the layout's img_iv must be of that type or the cast fails.
                SimpleDraweeView img_iv = (SimpleDraweeView) holder.getView(R.id.img_iv);
                if (item.images!=null){
                    CacheUtil.loadImage(img_iv, item.images.get(0));
                }
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);
                ((TextView)holder.getView(R.id.video_time_tv)).setText(item.video_length);
                break;
            case 8:
                //含组图item类型,下部有组图标识
                ((TextView)holder.getView(R.id.top_title_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);

                // Only the cover image, the first URL, is loaded into img_iv. images_num_tv1 is
                // looked up below, but no text is set on it in this method.
                ImageView img = (ImageView) holder.getView(R.id.img_iv);
                if (item.images!=null){
                    CacheUtil.loadImage(img, item.images.get(0));
                }
                TextView textView = (TextView) holder.getView(R.id.images_num_tv1);
                break;
            case 9:
                //标题左文字，右侧组图
                ((TextView)holder.getView(R.id.left_title_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                // Only the first URL is loaded into the right-hand view, even when images holds
                // several entries.
                SimpleDraweeView images_iv = (SimpleDraweeView) holder.getView(R.id.right_iv);
                if (item.images!=null){
                    CacheUtil.loadImage(images_iv, item.images.get(0));
                }
                break;
            case 10:
                //标题下三图
                ((TextView)holder.getView(R.id.top_title_tv)).setText(item.title);
                ((TextView)holder.getView(R.id.left_info_tv)).setText(item.name);
                ((TextView)holder.getView(R.id.left_time_tv)).setText(item.create_time);
                ((TextView)holder.getView(R.id.read_num_tv)).setText(item.comment_count);

                // All three slots are cast to SimpleDraweeView, so item__three_imgs must declare
                // these ids with that type.
                SimpleDraweeView iv01_1 = (SimpleDraweeView) holder.getView(R.id.three_imgs_iv01);
                SimpleDraweeView iv02_1 = (SimpleDraweeView) holder.getView(R.id.three_imgs_iv02);
                SimpleDraweeView iv03_2 = (SimpleDraweeView) holder.getView(R.id.three_imgs_iv03);
                if (item.images.size()==1){
                    CacheUtil.loadImage(iv01_1, item.images.get(0));
                }else if (item.images.size() == 2){
                    CacheUtil.loadImage(iv01_1, item.images.get(0));
                    CacheUtil.loadImage(iv02_1, item.images.get(1));
                }else if (item.images.size()==3){
                    CacheUtil.loadImage(iv01_1,item.images.get(0));
                    CacheUtil.loadImage(iv02_1,item.images.get(1));
                    CacheUtil.loadImage(iv03_2, item.images.get(2));
                    // The background alpha of the third image view is lowered to 100 out of 255,
                    // which makes that background partly transparent. This runs only in the
                    // three-image branch, after all three loads have been issued.
                    iv03_2.getBackground().setAlpha(100);
                }
                break;
            // Any type number without a case gets no binding, so the row keeps whatever its
            // inflated or recycled views already show.
            default:
                break;
        }
    }

}
