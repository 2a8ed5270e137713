/*
 * Lists subscription channels page by page and lets the user subscribe to or unsubscribe from each
 * one. loadChannels appends each page to channelList, advances pageIndex, and keeps the id of the
 * first channel of the latest non-empty page in lastChannelId; both values go into the next
 * request. Pull-down and pull-up both call it, so either gesture adds the next page. A tap on a
 * row's child view sends add_subscription and writes the state the server reports back into that
 * row. A tap on the row itself opens SubDetaActivity for the channel.
 */
package com.ralnolor.newsapplication.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.ChannelManagerAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.ChannelItemBean;
import com.ralnolor.newsapplication.bean.IsSubcribedBean;
import com.ralnolor.newsapplication.bean.SubscribeManagerListBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;

import java.util.ArrayList;
import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * 订阅列表Activity
 */

public class SubscribeManagerActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.channel_subscribe_tv)
    private TextView channelSubscribeTv;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backBtn;
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;
    @ViewInject(R.id.chanel_manger_rv)
    private RecyclerView channelRv;
    @ViewInject(R.id.channel_head_iv)
    private FrescoImageView headImage;
    /**
     * Built over channelList; each change to that list is followed by notifyDataSetChanged.
     */
    private ChannelManagerAdapter adapter;

    /**
     * Launches with no extras; the screen loads its own data in initViews.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SubscribeManagerActivity.class);
        context.startActivity(intent);
    }
    /**
     * Next page number to request; loadChannels sends it and then adds one.
     */
    private int pageIndex;
    private List<SubscribeManagerListBean> channelList = new ArrayList<>();
    /**
     * Sent as "id" with each page request; it stays "0" until a page with items has arrived.
     */
    private String lastChannelId = "0";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_manager;
    }

    @Override
    protected void initViews() {
        // Starts from page 1 and requests the first page straight away.
        pageIndex = 1;
        initTitleBar();//设置返回按钮
        setupRecycler();
        loadChannels();
    }

    private void initTitleBar() {
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText(getResources().getString(R.string.channel_management));

    }

    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        channelRv.setLayoutManager(manager);
        // Divider of colour #848484, built with sizes of 0.2dp, 14dp and 14dp converted to pixels.
        ColorDividerDecoration decoration = new ColorDividerDecoration(Color.parseColor("#848484"),
                DpUtil.dp2px(this, 0.2f), DpUtil.dp2px(this, 14), DpUtil.dp2px(this, 14));
        channelRv.addItemDecoration(decoration);
        adapter = new ChannelManagerAdapter(R.layout.item_channel_manager, channelList);
        channelRv.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public boolean onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                // The row is read from channelList by the clicked adapter position.
                SubscribeManagerListBean bean = channelList.get(i);
                // A user whose type is "1" is sent to LoginActivity instead of toggling. userType
                // must be non-null here, since equals is called on it.
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                }else {
                    toggleSubscription(bean,i);
                }

                return false;
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                openChannelDetail(adapter, view, i);
            }
        });
        //给recyclerview设置adpater

        channelRv.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onFooterRefresh(View view) {
                // post is asynchronous, so the indicator is dismissed right after the request
                // starts, not when data arrives.
                loadChannels();
                refreshLayout.onFooterRefreshComplete();
            }

            @Override
            public void onHeaderRefresh(View view) {
                // Pull-down also requests the following page and appends it; nothing is cleared
                // first.
                loadChannels();
                refreshLayout.onHeaderRefreshComplete();
            }
        });

    }

    /**
     * Sends one add_subscription request for the channel. The is_subscribed value in the reply,
     * not the row's current state, decides what the row shows afterwards.
     */
    private void toggleSubscription(final SubscribeManagerListBean bean,final int position) {
        //订阅接口
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "add_subscription");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("channel_id", bean.id);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!TextUtils.isEmpty(info.result)) {
                    IsSubcribedBean subcribedBean = JsonUtils.fromJson(info.result, IsSubcribedBean.class);
                    if (subcribedBean.getResponse_code() == 0) {
                        // 0 marks the row unsubscribed and 1 marks it subscribed, each with a
                        // toast. Any other value leaves the row as it was, though the adapter is
                        // still refreshed.
                        if (subcribedBean.is_subscribed == 0) {
                            ToastUtil.show("已取消");
                            // Writes into the row at the position captured when it was clicked.
                            channelList.get(position).is_subscribed = 0;
                        } else if (subcribedBean.is_subscribed == 1) {
                            ToastUtil.show("已订阅");
                            channelList.get(position).is_subscribed = 1;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // On failure only a toast is shown; the row keeps its previous state.
                ToastUtil.show("网络请求失败");
            }
        });
    }

    private void openChannelDetail(BaseQuickAdapter adapter, View view, int position) {
        // The cast needs the adapter's items to be SubscribeManagerListBean, as in channelList.
        SubscribeManagerListBean bean = (SubscribeManagerListBean) adapter.getItem(position);
        SubDetaActivity.start(this, bean.id);
    }

    @Override
    public void initData() {

        // The back button in the title bar closes this screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    private void loadChannels() {
        // Post-increment: the first call sends "1" and leaves pageIndex at 2, and the next call
        // sends "2".
        String page = String.valueOf(pageIndex++);

        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "subscription_list");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("page", page);
        params.addParam("id", lastChannelId);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!TextUtils.isEmpty(info.result)) {
                    ChannelItemBean bean = JsonUtils.fromJson(info.result, ChannelItemBean.class);
                    if (bean.getResponse_code() == 0) {
                        //将集合依次添加到
                        for (SubscribeManagerListBean listBean : bean.list
                                ) {
                            // Appends to the rows already shown; nothing in this screen clears
                            // channelList.
                            channelList.add(listBean);
                        }
                        // The first channel of this page becomes the id sent with the next
                        // request; an empty page keeps the previous id.
                        if (!bean.list.isEmpty()) {
                            lastChannelId = bean.list.get(0).id;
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
