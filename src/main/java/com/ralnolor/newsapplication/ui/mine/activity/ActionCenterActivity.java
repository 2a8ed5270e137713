/*
 * Shows a pull-to-refresh list of activities for the logged-in user. loadActions posts an
 * "activity/index" request and copies the returned list into actionList, the list the RecyclerView
 * adapter displays, then tells the adapter it changed. A running-figure animation is started when
 * a request begins and stopped when it finishes. Pull-to-refresh, load-more and the first display
 * all call the same loadActions, and tapping an item opens ActionDetailActivity with that item's
 * id and share flag.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.ActionCenterAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.ActionCenterBean;
import com.ralnolor.newsapplication.bean.ActionCenterListBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动中心
 */
public class ActionCenterActivity extends BaseActivity {
    private static final String TAG = "ActionCenterActivity";

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.iv_run_anim)
    private ImageView runAnimView; // 跑步图片
    /**
     * Taken from runAnimView's drawable in initViews; the request callbacks start and stop it.
     */
    private AnimationDrawable animDrawable; // 加载动画

    /**
     * Injected from the activity layout, then replaced in initViews by the layout inside the
     * adapter's empty view, which is the one the empty-list branch makes visible.
     */
    @ViewInject(R.id.lv_actioncenter)
    private LinearLayout emptyLayout; // 无活动 显示界面
    @ViewInject(R.id.action_center_rv)
    private RecyclerView actionRecyclerView;
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;

    private ActionCenterAdapter adapter;

    private View emptyView; //空界面
    private ActionCenterBean actionCenterBean;
    /**
     * The adapter is built on this instance, so loadActions changes it in place (clear then
     * addAll) and never assigns a new list.
     */
    private List<ActionCenterListBean> actionList = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_action_center;
    }

    @Override
    protected void initViews() {
        loadActions();
        initTitle();

        runAnimView.setImageResource(R.drawable.run_anim);
        animDrawable = (AnimationDrawable) runAnimView.getDrawable();   // 加载动画

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        actionRecyclerView.setLayoutManager(layoutManager);
        // The adapter reads actionList directly, so notifyDataSetChanged after each change to the
        // list is what refreshes the rows.
        adapter = new ActionCenterAdapter(R.layout.item_action_center, actionList);

        actionRecyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(actionRecyclerView);
        //设置空布局
        emptyView = LayoutInflater.from(this).inflate(R.layout.activity_no_action, null);
        // The adapter shows this view whenever actionList is empty, including before the first
        // answer arrives.
        adapter.setEmptyView(emptyView);
        // From here on, emptyLayout refers to the view inside emptyView, not the one injected from
        // the activity layout.
        emptyLayout = (LinearLayout) emptyView.findViewById(R.id.lv_actioncenter);
        //刷新以及加载
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onRefresh(View view) {
                //刷新 再次网络请求
                loadActions();
                // The refresh indicator is closed as soon as the request is sent, without waiting
                // for its answer.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadMore(View view) {
                //加载 再次网络请求
                loadActions();
                // Load-more repeats the same index request, and the result replaces the whole
                // list, so no second page is appended.
                refreshLayout.finishLoadMore();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes actionList, the items the adapter shows.
                ActionDetailActivity.start(ActionCenterActivity.this, actionList.get(position).id,
                        actionList.get(position).is_share);
            }
        });
    }

    /**
     * Sends the user type and user name from App.userInfo to the "activity" module's "index"
     * action; the result replaces actionList.
     */
    private void loadActions() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("activity", "index");
        params.addParam("user_type", App.userInfo.userType);  // 用户类型
        params.addParam("user_name", App.userInfo.userName);  // 用户名
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                animDrawable.start();
                runAnimView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                // An empty body or a non-zero response_code leaves the list as it was.
                if (!TextUtils.isEmpty(response.result)) {
                    actionCenterBean = JsonUtils.fromJson(response.result, ActionCenterBean.class);
                    if (actionCenterBean.getResponse_code() == 0) {
                        // An empty list drops the items of an earlier load and reveals the empty
                        // layout.
                        if (actionCenterBean.list.size() == 0) {
                            actionList.clear();
                            adapter.notifyDataSetChanged();
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            // A non-empty result replaces the old items rather than adding to
                            // them; for example 3 shown items and a 5-item answer leave 5 rows.
                            actionList.clear();
                            actionList.addAll(actionCenterBean.list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures only reach the base callback; the list and empty view stay as they
                // were.
                super.onFailure(error, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops and hides the animation that onStart started.
                animDrawable.stop();
                runAnimView.setVisibility(View.INVISIBLE);
            }
        });

    }


    private void initTitle() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.action_center));
    }

    @Override
    public void initData() {
        // 返回按钮点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
