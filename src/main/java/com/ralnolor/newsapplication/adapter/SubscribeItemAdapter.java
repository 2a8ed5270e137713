/*
 * Binds a mixed list of subscription feed entries into a RecyclerView, choosing one of eleven row
 * layouts from each entry's item type. The constructor registers the type-to-layout map. convert
 * then plays a grow-in animation on the row and fills the views of the layout that type uses. Rows
 * of types 1 to 10 show a source header whose tap opens SubDetaActivity for the entry's id, plus
 * title, time, comment count, an update count and up to three images loaded through CacheUtil.
 * Type 11 hosts a horizontal list whose adapter and ten placeholder entries are built once and
 * shared by every such row.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.HotRcmdListBean;
import com.ralnolor.newsapplication.bean.SubscribeItemBean;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.ArrayList;
import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

public class SubscribeItemAdapter extends BaseMultiItemQuickAdapter<SubscribeItemBean.ListBean, BaseViewHolder> {

    /**
     * Placeholder entries for the hot-recommend strip. They are built on the first type-11 bind
     * and reused after that.
     */
    private List<HotRcmdListBean> hotRcmdList;
    /**
     * Holds the layout manager most recently created for a type-11 row. Each new row list gets a
     * fresh one, so this field points only at the latest.
     */
    LinearLayoutManager layoutManager;

    /**
     * A single inner adapter shared by every type-11 row, so all of them display the same
     * hotRcmdList.
     */
    private HotRecommendAdapter hotRcmdAdapter;

    /**
     * Launch context used when a row header is tapped to open the detail screen.
     */
    private Activity activity;

    /**
     * Registers each item type with its layout; the value from an entry's getItemType picks both
     * the layout and the switch branch in convert. Types 2 and 5 share the left-text right-image
     * layout, and types 3 and 6 share the three-image layout, so each pair fills the same view
     * ids.
     */
    public SubscribeItemAdapter(List<SubscribeItemBean.ListBean> data, Activity context) {
        super(data);
        activity = context;
        addItemType(1, R.layout.item_subscribe_weibo_noimage);
        addItemType(2, R.layout.item_subscribe_left_text_right_img);
        addItemType(3, R.layout.item_subscribe_three_images);
        addItemType(4, R.layout.item_subscribe_big_img);
        addItemType(5, R.layout.item_subscribe_left_text_right_img);
        addItemType(6, R.layout.item_subscribe_three_images);
        addItemType(7, R.layout.item_subscribe_video);
        addItemType(8, R.layout.item_subscribe_images);
        addItemType(9, R.layout.item_subscribe_small_images);
        addItemType(10, R.layout.item_subscribe_three_images2);
        addItemType(11, R.layout.item_subscribe_hot_recommend);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SubscribeItemBean.ListBean item) {
        //动画
        ViewHelper.setScaleX(helper.convertView, 0.5f);
        ViewHelper.setScaleY(helper.convertView, 0.5f);
        // Each bind starts the row at half size and animates both axes back to full size over 400
        // ms. The overshoot interpolator makes the row briefly grow past full size before
        // settling, and a recycled row replays this every time it is bound again.
        ViewPropertyAnimator.animate(helper.convertView).scaleX(1).setInterpolator(new OvershootInterpolator()).setDuration(400).start();
        ViewPropertyAnimator.animate(helper.convertView).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(400).start();
        // Any type outside 1 to 11 matches no case here, so such a row gets only the animation and
        // nothing else is bound.
        switch (item.getItemType()) {
            case 1:
                // Type 1 uses its own header id, weibo_head_layout, rather than the rv_sub_head id
                // that the other branches share.
                RelativeLayout headLayout = helper.getView(R.id.weibo_head_layout);
                headLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.weibo_head_iv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.weibo_name_tv, item.name);
                helper.setText(R.id.weino_des_tv, item.news_create_time);
                helper.setText(R.id.weibo_content_tv, item.news_title);
                // The read-count slot shows a fixed label instead of a number, and the comment
                // count goes into the time slot.
                helper.setText(R.id.left_read_num_tv, "新浪微博");
                helper.setText(R.id.left_time_tv, item.news_comment_count);
                TextView tv = helper.getView(R.id.subscribe_num_tv);
                // A missing update count shows as 0; otherwise the raw value is prefixed, so a
                // count of 3 reads as 3条更新. Every branch through type 10 applies the same rule.
                if (item.new_news_count == null) {
                    tv.setText( 0 + "条更新");
                } else {
                    tv.setText( item.new_news_count + "条更新");
                }
                break;
            case 2:
                // Types 2 through 10 attach their tap-to-detail handler to the shared rv_sub_head
                // header.
                RelativeLayout layout = helper.getView(R.id.rv_sub_head);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.left_title_tv, item.news_title);
                helper.setText(R.id.subscribe_name_tv, item.name);
                helper.setText(R.id.read_num_tv, item.news_comment_count);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                TextView tvs = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null) {
                    tvs.setText(  0 + "条更新");
                } else {
                    tvs.setText( item.new_news_count + "条更新");
                }
                // The right image is taken from the first entry of news_images.
                CacheUtil.loadImage((ImageView) helper.getView(R.id.right_iv), item.news_images.get(0));

                break;
            case 3:
                RelativeLayout layout3 = helper.getView(R.id.rv_sub_head);
                layout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.top_title_tv, item.news_title);
                helper.setText(R.id.subscribe_name_tv, item.name);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                // The source name fills both the header and the info line at the bottom.
                helper.setText(R.id.left_info_tv, item.name);
                helper.setText(R.id.readd_num_tvv, item.news_comment_count);
                TextView tvss = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null) {
                    tvss.setText( 0 + "条更新");
                } else {
                    tvss.setText(item.new_news_count + "条更新");
                }
                ImageView iv01 = helper.getView(R.id.three_imgs_iv01);
                ImageView iv02 = helper.getView(R.id.three_imgs_iv02);
                ImageView iv03 = helper.getView(R.id.three_imgs_iv03);
                // Images map to slots in order. One image fills slot 1, two fill slots 1 and 2,
                // and three or more fill all three, with five images loading entries 0 to 2 and
                // ignoring the rest. An empty list loads nothing, and slots past the list size get
                // no load call.
                if (item.news_images.size() == 1){
                    CacheUtil.loadImage(iv01,item.news_images.get(0));
                }else if (item.news_images.size() == 2){
                    CacheUtil.loadImage(iv01,item.news_images.get(0));
                    CacheUtil.loadImage(iv02,item.news_images.get(1));
                }else if (item.news_images.size() >= 3){
                    CacheUtil.loadImage(iv01,item.news_images.get(0));
                    CacheUtil.loadImage(iv02,item.news_images.get(1));
                    CacheUtil.loadImage(iv03,item.news_images.get(2));
                }


                break;
            case 4:
                RelativeLayout layout4 = helper.getView(R.id.rv_sub_head);
                layout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.top_title_tv, item.news_title);
                CacheUtil.loadImage((ImageView) helper.getView(R.id.img_iv), item.news_images.get(0));
                helper.setText(R.id.subscribe_name_tv, item.name);
                helper.setText(R.id.left_info_tv, item.name);
                helper.setText(R.id.read_num_tv, item.news_comment_count);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                TextView tvsss = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null){

                    // Writes the literal 0条更新, which is the same text the other branches build
                    // from 0.
                    tvsss.setText( "0条更新");
                }else {
                    tvsss.setText(item.new_news_count + "条更新");
                }

                break;
            // Type 5 binds exactly as type 2 does, on the same layout.
            case 5:
                RelativeLayout layout5 = helper.getView(R.id.rv_sub_head);
                layout5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.left_title_tv, item.news_title);
                helper.setText(R.id.subscribe_name_tv, item.name);
                helper.setText(R.id.read_num_tv, item.news_comment_count);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                TextView tvsss5 = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null){

                    tvsss5.setText("0条更新");
                }else {
                    tvsss5.setText(item.new_news_count + "条更新");
                }
                CacheUtil.loadImage((ImageView) helper.getView(R.id.right_iv), item.news_images.get(0));

                break;
            // Type 6 repeats type 3's binding on the same three-image layout.
            case 6:
                RelativeLayout layout6 = helper.getView(R.id.rv_sub_head);
                layout6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.top_title_tv, item.news_title);
                helper.setText(R.id.subscribe_name_tv, item.name);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                helper.setText(R.id.left_info_tv, item.name);
                helper.setText(R.id.readd_num_tvv, item.news_comment_count);
                TextView tvsss6 = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null){
                   tvsss6.setText("0条更新");

                }else {
                    tvsss6.setText(item.new_news_count + "条更新");
                }
                ImageView iv061 = helper.getView(R.id.three_imgs_iv01);
                ImageView iv062 = helper.getView(R.id.three_imgs_iv02);
                ImageView iv063 = helper.getView(R.id.three_imgs_iv03);
                if (item.news_images.size() == 1){
                    CacheUtil.loadImage(iv061,item.news_images.get(0));
                }else if (item.news_images.size() == 2){
                    CacheUtil.loadImage(iv061,item.news_images.get(0));
                    CacheUtil.loadImage(iv062,item.news_images.get(1));
                }else if (item.news_images.size() >= 3){
                    CacheUtil.loadImage(iv061,item.news_images.get(0));
                    CacheUtil.loadImage(iv062,item.news_images.get(1));
                    CacheUtil.loadImage(iv063,item.news_images.get(2));
                }
                break;
            case 7:
                RelativeLayout layout7 = helper.getView(R.id.rv_sub_head);
                layout7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.subscribe_name_tv, item.name);
                TextView tvms = helper.getView(R.id.video_time_tv);
                // A missing video length clears the duration label, so no text from an earlier
                // bind of this view stays behind.
                if (item.video_length == null) {
                    tvms.setText("");
                } else {
                   tvms.setText( item.video_length);
                }
                TextView tvsss7 = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null){
                    tvsss7.setText("0条更新");
                }else {
                    tvsss7.setText(item.new_news_count + "条更新");
                }

                helper.setText(R.id.video_title_tv, item.news_title);
                SimpleDraweeView imageView = helper.getView(R.id.img_iv);
                // A null or empty list loads no image.
                if(item.news_images != null && !item.news_images.isEmpty()){
                    CacheUtil.loadImage(imageView,item.news_images.get(0));
                }
                helper.setText(R.id.left_info_tv, item.name);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                helper.setText(R.id.read_num_tv, item.news_comment_count);
                break;
            case 8:
                RelativeLayout layout8 = helper.getView(R.id.rv_sub_head);
                layout8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.subscribe_name_tv, item.name);
                TextView tvsss8 = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null){
                    tvsss8.setText("0条更新");
                }else {
                    tvsss8.setText(item.new_news_count + "条更新");
                }
                helper.setText(R.id.top_title_tv, item.news_title);
                helper.setText(R.id.left_info_tv, item.name);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                helper.setText(R.id.read_num_tv, item.news_comment_count);
                // Type 8 loads only the first image, into the single large image slot.
                CacheUtil.loadImage( (ImageView) helper.getView(R.id.img_iv),item.news_images.get(0));
                break;
            case 9:
                RelativeLayout layout9 = helper.getView(R.id.rv_sub_head);
                layout9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.subscribe_name_tv, item.name);
                TextView tvsss9 = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null){
                    tvsss9.setText("0条更新");
                }else {
                    tvsss9.setText(item.new_news_count + "条更新");
                }
                helper.setText(R.id.left_title_tv, item.news_title);
                helper.setText(R.id.left_info_tv, item.name);
                helper.setText(R.id.read_num_tv, item.news_comment_count);
                helper.setText(R.id.left_time_tv, item.news_create_time);
               // Type 9 loads just the first image into the right slot when the list has one.
               SimpleDraweeView imageView9 = helper.getView(R.id.right_iv);
                if(item.news_images != null && !item.news_images.isEmpty()){
                    CacheUtil.loadImage(imageView9,item.news_images.get(0));
                }
                break;
            case 10:
                RelativeLayout layout10 = helper.getView(R.id.rv_sub_head);
                layout10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubDetaActivity.start(activity,item.id);
                    }
                });
                FrescoHelper.loadFrescoImageCircle((FrescoImageView) helper.getView(R.id.subscribe_head_fiv), item.logo, R.drawable.icon_moren, false);
                helper.setText(R.id.subscribe_name_tv, item.name);
                TextView tvsss10 = helper.getView(R.id.subscribe_num_tv);
                if (item.new_news_count == null){
                    tvsss10.setText("0条更新");
                }else {
                    tvsss10.setText(item.new_news_count + "条更新");
                }
                helper.setText(R.id.top_title_tv, item.news_title);
                helper.setText(R.id.left_info_tv, item.name);
                helper.setText(R.id.left_time_tv, item.news_create_time);
                helper.setText(R.id.readd_num_tvv, item.news_comment_count);
               SimpleDraweeView iv101 = helper.getView(R.id.three_imgs_iv01);
               SimpleDraweeView iv102 = helper.getView(R.id.three_imgs_iv02);
               SimpleDraweeView iv103 = helper.getView(R.id.three_imgs_iv03);
                // As for types 3 and 6, three or more images fill all three slots.
                if (item.news_images.size() == 1){
                    CacheUtil.loadImage(iv101,item.news_images.get(0));
                }else if (item.news_images.size() == 2){
                    CacheUtil.loadImage(iv101,item.news_images.get(0));
                    CacheUtil.loadImage(iv102,item.news_images.get(1));
                }else if (item.news_images.size() >= 3){
                    CacheUtil.loadImage(iv101,item.news_images.get(0));
                    CacheUtil.loadImage(iv102,item.news_images.get(1));
                    CacheUtil.loadImage(iv103,item.news_images.get(2));
                    // Only with three or more images is the third slot's background alpha set, to
                    // 100 out of 255.
                    iv103.getBackground().setAlpha(100);
                }
                break;
            case 11:
                RecyclerView recommendRv = helper.getView(R.id.hot_recommend_rv);
                // Each type-11 row's list gets its own layout manager on its first bind; a layout
                // manager can be attached to one RecyclerView only.
                if (recommendRv.getLayoutManager() == null) {
                    // mContext comes from the base adapter. HORIZONTAL with reverseLayout false
                    // lays the recommended items out from left to right.
                    layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    recommendRv.setLayoutManager(layoutManager);
                }

                if (hotRcmdList == null) {
                    hotRcmdList = createHotRecommendList();
                }
                // The inner adapter is created on the first type-11 bind and attached to each
                // type-11 row's list that has none yet.
                if (hotRcmdAdapter == null) {
                    hotRcmdAdapter = new HotRecommendAdapter(R.layout.item_hot_recommend, hotRcmdList);
                }
                if (recommendRv.getAdapter() == null) {
                    recommendRv.setAdapter(hotRcmdAdapter);
                }
                break;
        }
    }
    /**
     * Builds ten default-constructed HotRcmdListBean entries. They carry no data from the feed, so
     * the strip shows ten items holding the bean's default values.
     */
    private List<HotRcmdListBean> createHotRecommendList() {
        List<HotRcmdListBean> rcmds = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            rcmds.add(new HotRcmdListBean());
        }
        return rcmds;
    }
}
