/*
 * Shows one subscription channel: a header with name, description, counts, a round logo and a
 * blurred background made from the logo, above a list of the channel's items that open a
 * type-specific detail screen when tapped. The channel id arrives in the "id" extra set by start
 * and is read again for each request. initViews sets up the list and calls loadDetail, whose
 * response fills items and the header and sets the subscribed flag. initData wires the subscribe
 * button, which flips that flag and icon at once and lets subscribe's reply set the icon again.
 */
package com.ralnolor.newsapplication.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.SubscribDetailAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.IsSubcribedBean;
import com.ralnolor.newsapplication.bean.SubDetailBean;
import com.ralnolor.newsapplication.bean.SubscribDetailItemBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.ui.home.news.ImagesActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.home.news.WeiboDetailActivity;
import com.ralnolor.newsapplication.ui.video.VideoActivity;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;
import com.ralnolor.newsapplication.widget.zoomutils.ViewZoomUtil;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import lib.lhh.fiv.library.FrescoImageView;

public class SubscribDetailActivity extends BaseActivity{

    @ViewInject(R.id.toolBar)
    private Toolbar toolbar;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;

    @ViewInject(R.id.iv_sub_icon)
    private FrescoImageView subIcon;

    @ViewInject(R.id.tv_sub_name)
    private TextView channelName;

    @ViewInject(R.id.tv_sub_desc)
    private TextView channelDesc;

    @ViewInject(R.id.tv_sub_num)
    private TextView subNum;

    @ViewInject(R.id.tv_sub_btn)
    private ImageView subButton;

    @ViewInject(R.id.subcrib_detail_rv)
    private RecyclerView recyclerView;

    @ViewInject(R.id.imageView)
    private ImageView blurBackground;

    @ViewInject(R.id.ll_user)
    private LinearLayout userLayout;

    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;

    /**
     * Page counter, set to 1 in initViews and advanced by loadMore.
     */
    private int page;

    /**
     * Local subscription state, null until a detail response arrives; the click handler treats
     * null as not subscribed through Boolean.TRUE.equals.
     */
    private Boolean subscribed;

    private SubscribDetailAdapter adapter;

    private SubDetailBean detailBean;
    /**
     * The adapter is built on this same list, so the loaders append to it in place and the adapter
     * sees the new entries.
     */
    private List<SubscribDetailItemBean> items = new ArrayList<>();

    /**
     * Opens the page for one channel id; FLAG_ACTIVITY_NEW_TASK allows starting it from a Context
     * that is not an Activity.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, SubscribDetailActivity.class);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.subcrib_detail_activity;
    }

    @Override
    protected void initViews() {
        initTitle();
        page = 1;
        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Darker grey #848484 divider with its sizes given in dp and converted to pixels through
        // DpUtil.
        ColorDividerDecoration decoration = new ColorDividerDecoration(
                Color.parseColor("#848484"),
                DpUtil.dp2px(this, 0.2f),
                DpUtil.dp2px(this, 14.0f),
                DpUtil.dp2px(this, 14.0f)
        );
        recyclerView.addItemDecoration(decoration);
        adapter = new SubscribDetailAdapter(items, this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openItemDetail(adapter, view, position);
            }
        });
        recyclerView.setAdapter(adapter);
        // Called after the adapter is set, so the response can notify it.
        loadDetail();
    }

    /**
     * Advances page and posts the subscription_detail request. It then appends the returned items
     * and rewrites the header and the subscribed flag from the same response.
     */
    private void loadMore() {
        page++;

        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "subscription_detail");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("channel_id", getIntent().getStringExtra("id"));
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body or a nonzero response_code leaves the list and header as they
                // were; the advanced page is kept either way.
                if(!TextUtils.isEmpty(responseInfo.result)){
                    SubDetailBean detailBean = JsonUtils.fromJson(responseInfo.result, SubDetailBean.class);
                    if(detailBean.getResponse_code() == 0 ){

                        for(SubscribDetailItemBean item : detailBean.list ){
                            items.add(item);
                        }

                        channelName.setText(detailBean.channel_info.name);
                        channelDesc.setText(detailBean.channel_info.description);
                        Glide.with(getApplicationContext())
                                .load(detailBean.channel_info.logo)
                                .placeholder(R.drawable.tupianjiazai)
                                .error(R.drawable.tupianjiazai)
                                .crossFade(1000)
                                .bitmapTransform(new BlurTransformation(getApplicationContext(), 23, 1))
                                .into(blurBackground);

                        int news = detailBean.channel_info.news_count;
                        int sub = detailBean.channel_info.subscribe_count;
                        // With news_count 5 and subscribe_count 0 the line reads "5篇内容/0人订阅".
                        subNum.setText(news + "篇内容/" + sub + "人订阅");
                        FrescoHelper.loadFrescoImageCircle(subIcon, detailBean.channel_info.logo, R.drawable.icon_moren, false);
                        // Only 0 counts as not subscribed; any other value sets the subscribed
                        // icon.
                        if(detailBean.channel_info.is_subscribed == 0){
                            subscribed = false;
                            subButton.setImageResource(R.drawable.subd_dingyue);
                        }else{
                            subscribed = true;
                            subButton.setImageResource(R.drawable.subd_yidingyue);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }

        });
    }

    /**
     * Picks the screen from the tapped item's type: 1–3 open WeiboDetailActivity, 4–6
     * NewsDetailActivity with zoom info measured from the tapped view, 7 VideoActivity and 8–10
     * ImagesActivity. Types outside 1–10 are ignored.
     */
    private void openItemDetail(BaseQuickAdapter adapter, View view, int position){
        SubscribDetailItemBean bean = (SubscribDetailItemBean)adapter.getItem(position);
        switch (bean.getItemType()){
            case 1:
            case 2:
            case 3:
                WeiboDetailActivity.start(this, bean.id);
                break;

            case 4:
            case 5:
            case 6:
                NewsDetailActivity.launch(this, bean.id, ViewZoomUtil.getZoomInfo(view));
                break;

            case 7:
                VideoActivity.start(getApplicationContext() ,bean.id);
                break;

            case 8:
            case 9:
            case 10:
                ImagesActivity.launch(getApplicationContext() ,bean.id);
                break;

        }
    }

    /**
     * Shows the back button and wires it to finish, returning to the screen that started this one.
     */
    private void initTitle() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon flip before the reply arrives, and subscribe's reply then sets
                // the icon from the server's is_subscribed.
                if(Boolean.TRUE.equals(subscribed)){
                    // Both branches send the same add_subscription request; only the local flag
                    // and icon differ.
                    subscribe();
                    subscribed = false;
                    subButton.setImageResource(R.drawable.subd_dingyue);
                }else{
                    subscribe();
                    subscribed = true;
                    subButton.setImageResource(R.drawable.subd_yidingyue);
                }
            }
        });
    }

    /**
     * Sends add_subscription for this channel and lets the reply choose the icon. is_subscribed 0
     * shows the unsubscribed icon with a "已取消" toast, 1 shows the subscribed icon with "已订阅", and
     * other values change nothing. The subscribed field is left as the click handler set it.
     */
    private void subscribe() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "add_subscription");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("channel_id", getIntent().getStringExtra("id"));

        ApiRequestManager manager = ApiRequestManager.getInstance();
        manager.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if(!TextUtils.isEmpty(responseInfo.result)){
                    IsSubcribedBean bean = JsonUtils.fromJson(responseInfo.result, IsSubcribedBean.class);
                    if(bean.getResponse_code() == 0){
                        if (bean.is_subscribed == 0){
                            ToastUtil.show("已取消");
                            bean.is_subscribed = 0;
                            subButton.setImageResource(R.drawable.subd_dingyue);
                        }else if(bean.is_subscribed == 1){
                            ToastUtil.show("已订阅");
                            bean.is_subscribed = 1;
                            subButton.setImageResource(R.drawable.subd_yidingyue);
                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // On transport failure only a toast appears; the icon flipped by the click stays.
                ToastUtil.show("网络请求失败");
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Requests the channel's first page. On a zero response_code it appends the items, fills the
     * header, blurs the logo into the background view and sets subscribed, then notifies the
     * adapter once. The list is not cleared first; when called from initViews it is still empty,
     * so this first call fills it.
     */
    private void loadDetail(){
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "subscription_detail");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("channel_id", getIntent().getStringExtra("id"));
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(!TextUtils.isEmpty(responseInfo.result)){
                    SubDetailBean detailBean = JsonUtils.fromJson(responseInfo.result, SubDetailBean.class);
                    if(detailBean.getResponse_code() == 0 ){

                        for(SubscribDetailItemBean item : detailBean.list ){
                            items.add(item);
                        }

                        channelName.setText(detailBean.channel_info.name);
                        channelDesc.setText(detailBean.channel_info.description);
                        // Blurred logo fills blurBackground; the placeholder shows while loading
                        // and again if loading fails, with a 1000 ms cross-fade.
                        Glide.with(getApplicationContext())
                                .load(detailBean.channel_info.logo)
                                .placeholder(R.drawable.tupianjiazai)
                                .error(R.drawable.tupianjiazai)
                                .crossFade(1000)
                                .bitmapTransform(new BlurTransformation(getApplicationContext(), 23, 1))
                                .into(blurBackground);

                        int news = detailBean.channel_info.news_count;
                        int sub = detailBean.channel_info.subscribe_count;
                        subNum.setText(news + "篇内容/" + sub + "人订阅");
                        FrescoHelper.loadFrescoImageCircle(subIcon, detailBean.channel_info.logo, R.drawable.icon_moren, false);
                        if(detailBean.channel_info.is_subscribed == 0){
                            subscribed = false;
                            subButton.setImageResource(R.drawable.subd_dingyue);
                        }else{
                            subscribed = true;
                            subButton.setImageResource(R.drawable.subd_yidingyue);
                        }

                        adapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }
}
