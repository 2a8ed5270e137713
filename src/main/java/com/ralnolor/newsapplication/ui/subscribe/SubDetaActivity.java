/*
 * Shows one subscription channel: a header with name, description, counts, a round logo and a
 * blurred copy of the logo, above a pull-to-refresh list of the channel's items that opens a
 * type-specific detail screen when tapped. The channel id travels in the "id" extra set by start
 * and is read again for every request. loadDetail fetches the first page and replaces the list,
 * and loadMore appends later pages tracked by page. Both rewrite the header and the subscribed
 * flag from each response. The subscribe button flips that flag and its icon at once, then sends
 * add_subscription and sets the icon again from the server's reply.
 */
package com.ralnolor.newsapplication.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.video.VideoActivity;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;
import com.ralnolor.newsapplication.widget.zoomutils.ViewZoomUtil;
import com.shuyu.frescoutil.FrescoHelper;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import lib.lhh.fiv.library.FrescoImageView;

public class SubDetaActivity extends BaseActivity{

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;

    @ViewInject(R.id.channel_sub_icon)
    private FrescoImageView subIcon;

    @ViewInject(R.id.channel_name)
    private TextView channelName;

    @ViewInject(R.id.channel_brief)
    private TextView channelBrief;

    @ViewInject(R.id.channel_sub_num)
    private TextView subNum;

    @ViewInject(R.id.channel_sub_btn)
    private ImageView subButton;

    @ViewInject(R.id.channel_collect)
    private RecyclerView recyclerView;

    @ViewInject(R.id.channel_pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;

    @ViewInject(R.id.channel_run_anim)
    private ImageView runAnim;

    /**
     * Frame animation taken from runAnim's drawable right after run_anim is set in initViews.
     */
    private AnimationDrawable animDrawable;

    /**
     * Last page number requested: 1 after initViews or a successful loadDetail, raised by loadMore
     * and lowered again when that request fails at the transport level.
     */
    private int page;

    /**
     * Local subscription state, null until a detail response arrives; the click handler treats
     * null like false by testing with Boolean.TRUE.equals.
     */
    private Boolean subscribed;

    private LinearLayout headerLayout;
    private View contentView;

    private SubscribDetailAdapter adapter;

    /**
     * The adapter receives this same list, so the loaders change it in place and then call
     * notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<SubscribDetailItemBean> items = new ArrayList<>();

    /**
     * Opens the page for one channel id; FLAG_ACTIVITY_NEW_TASK lets a Context that is not an
     * Activity, such as the application context, start it.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, SubDetaActivity.class);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_deta_activity;
    }

    @Override
    protected void initViews() {
        page = 1;
        initTitle();

        // The response comes back through a callback on a later pass of the main thread, so the
        // adapter created below already exists when the response is applied.
        loadDetail();

        // After run_anim is set, a later Glide load into this same runAnim view replaces what it
        // shows, while animDrawable keeps the reference taken here.
        runAnim.setImageResource(R.drawable.run_anim);
        animDrawable = (AnimationDrawable)runAnim.getDrawable();

        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Light grey #EBEBEB divider whose three sizes are given in dp and converted to pixels by
        // DpUtil, so they scale with screen density.
        ColorDividerDecoration decoration = new ColorDividerDecoration(
                Color.parseColor("#EBEBEB"),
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
        adapter.bindToRecyclerView(recyclerView);

        //下拉刷新和上拉加载
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(View view) {
                // finishLoadMore runs right after the request is sent, so the footer closes before
                // the page arrives; the request's onFinish calls it again.
                loadMore();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(View view) {
                // A pull-down reloads page one, and the refresh indicator is closed as soon as the
                // request is sent rather than when it returns.
                loadDetail();
                refreshLayout.finishRefresh();
            }
        });

    }

    /**
     * Fetches the next page, appends its items and rewrites the header from the same response.
     * page is advanced before the request and stepped back when it fails, so the next attempt asks
     * for the same page again.
     */
    private void loadMore() {
        page++;
        // Sent as text: page is 1 after initViews, so the first load-more asks for "2" and the
        // next for "3".
        String pageText = String.valueOf(page);

        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "subscription_detail");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("page", pageText);
        params.addParam("channel_id", getIntent().getStringExtra("id"));
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body or a nonzero response_code leaves the list, header and page as
                // they are, so the advanced page is kept; page is stepped back only in onFailure.
                if(!TextUtils.isEmpty(responseInfo.result)){
                    SubDetailBean detailBean = JsonUtils.fromJson(responseInfo.result, SubDetailBean.class);
                    if(detailBean.getResponse_code() == 0 ){

                        // New items go after the ones already shown, keeping earlier pages in
                        // place.
                        for(SubscribDetailItemBean item : detailBean.list ){
                            items.add(item);
                        }

                        channelName.setText(detailBean.channel_info.name);
                        channelBrief.setText(detailBean.channel_info.description);
                        // Loads the logo blurred into runAnim, shows the same placeholder while
                        // loading and on error, and fades it in over 1000 ms.
                        Glide.with(getApplicationContext())
                                .load(detailBean.channel_info.logo)
                                .placeholder(R.drawable.tupianjiazai)
                                .error(R.drawable.tupianjiazai)
                                .crossFade(1000)
                                .bitmapTransform(new BlurTransformation(getApplicationContext(), 23, 1))
                                .into(runAnim);

                        int news = detailBean.channel_info.news_count;
                        int sub = detailBean.channel_info.subscribe_count;
                        // With news_count 12 and subscribe_count 340 the line reads
                        // "12篇内容/340人订阅".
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

                        // One full refresh after the appends and header updates, so the list
                        // redraws once per page.
                        adapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                page--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Picks the screen from the tapped item's type: 1–3 open WeiboDetailActivity, 4–6
     * NewsDetailActivity with zoom info measured from the tapped view, 7 VideoActivity and 8–10
     * ImagesActivity. Types outside 1–10 do nothing.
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

    private void initTitle() {
        backButton.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.my_channel));
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user type of "1" is sent to LoginActivity instead, and the flag and icon are
                // left untouched.
                if(App.userInfo.userType.equals("1")){
                    openActivity(LoginActivity.class);
                    return;
                }

                // The flag and icon flip before the server answers. subscribe's reply then sets
                // the icon again from the returned is_subscribed; if the request fails, the
                // flipped icon stays.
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

    @Override
    protected void initListeners() {

    }

    /**
     * Loads the first page, replaces the list and refreshes the header. It resets page, so
     * load-more after a refresh asks for page 2 again.
     */
    private void loadDetail(){
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "subscription_detail");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        // Same parameters as loadMore minus page.
        params.addParam("channel_id", getIntent().getStringExtra("id"));
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(!TextUtils.isEmpty(responseInfo.result)){
                    SubDetailBean detailBean = JsonUtils.fromJson(responseInfo.result, SubDetailBean.class);
                    if(detailBean.getResponse_code() == 0 ){

                        // Clearing happens only after a good response, so the old items stay on
                        // screen when a refresh fails or returns an error code; clearing before
                        // appending keeps page one from being added twice.
                        items.clear();
                        page = 1;
                        for(SubscribDetailItemBean item : detailBean.list ){
                            items.add(item);
                        }

                        channelName.setText(detailBean.channel_info.name);
                        channelBrief.setText(detailBean.channel_info.description);
                        Glide.with(getApplicationContext())
                                .load(detailBean.channel_info.logo)
                                .placeholder(R.drawable.tupianjiazai)
                                .error(R.drawable.tupianjiazai)
                                .crossFade(1000)
                                .bitmapTransform(new BlurTransformation(getApplicationContext(), 23, 1))
                                .into(runAnim);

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

    /**
     * Sends add_subscription for this channel and lets the reply choose the icon. is_subscribed 0
     * shows the unsubscribed icon with a "已取消" toast, 1 shows the subscribed icon with "已订阅", and
     * other values change nothing. The subscribed field is not touched here; the click handler has
     * already flipped it.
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
                // Transport failures only show a toast; the icon and flag keep the state set by
                // the click.
                ToastUtil.show("网络请求失败");
            }
        });
    }

}
