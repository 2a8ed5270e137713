/*
 * Shows the current user's system notices in a pull-to-refresh list. initViews builds a
 * SystemNoticeAdapter over the notices list, sends the first request, and sends both pull gestures
 * to the same loadSystemNotices call. A reply with response_code 0 clears notices, refills it with
 * each item wrapped in a SystemNoticeItemBean, and redraws the adapter. The animated loading image
 * runs during every request. The pull indicators are closed by a fixed 1700 ms timer, not by the
 * request callbacks.
 */
package com.ralnolor.newsapplication.ui.mine.message;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.SystemNoticeAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseFragment;
import com.ralnolor.newsapplication.bean.NewsMineNoticeBean;
import com.ralnolor.newsapplication.bean.NoticeItemBean;
import com.ralnolor.newsapplication.bean.SystemNoticeItemBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeFragment extends BaseFragment {

    @ViewInject(R.id.system_notice_rv)
    private RecyclerView recyclerView;

    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;

    @ViewInject(R.id.iv_run_anim)
    private ImageView loadingImage;

    private SystemNoticeAdapter adapter;
    private AnimationDrawable animationDrawable;
    /**
     * This list object is handed to the adapter in initViews and is only ever cleared and
     * refilled, never reassigned, so notifyDataSetChanged redraws the same data the adapter was
     * given.
     */
    private List<SystemNoticeItemBean> notices = new ArrayList<>();

    /**
     * Attaches an empty arguments Bundle; nothing here reads any arguments back.
     */
    public static SystemNoticeFragment newInstance() {
        Bundle bundle = new Bundle();
        SystemNoticeFragment fragment = new SystemNoticeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_system_notice;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SystemNoticeAdapter(R.layout.item_system_notice, notices);
        recyclerView.setAdapter(adapter);
        // bindToRecyclerView comes before setEmptyView because the layout-id form of setEmptyView
        // inflates the empty view into the bound RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.activity_no_message);

        loadSystemNotices();

        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {

            @Override
            public void onRefresh(View view) {
                loadSystemNotices();
                // The Handler is created on the UI thread, so the Runnable also runs there. After
                // 1700 ms it closes the refresh indicator, whether or not the request has
                // answered.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1700);
            }

            @Override
            public void onLoadMore(View view) {
                // Load-more sends the same request with no page number. A reply with code 0
                // therefore replaces the whole list rather than appending a further page.
                loadSystemNotices();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 1700);
            }
        });

        // The cast needs run_anim to be an animation-list drawable. The drawable is kept so the
        // request callbacks can start and stop it.
        loadingImage.setImageResource(R.drawable.run_anim);
        animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
    }

    /**
     * Posts system_notice/index for the current user. The loading image stays visible from
     * onStart until onFinish.
     */
    private void loadSystemNotices(){
        RequestParams2 requestParams2 = new RequestParams2();
        requestParams2.setModuleAction("system_notice", "index");
        // The user type and name are read from App.userInfo each time a request is built, so each
        // reload uses the current user.
        requestParams2.addParam("user_type", App.userInfo.userType);
        requestParams2.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(requestParams2, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                animationDrawable.start();
                loadingImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;

                // An empty body shows the no-message view. A non-empty body whose response_code is
                // not 0 leaves the list exactly as it was.
                if (!TextUtils.isEmpty(res)) {
                    NoticeItemBean response = JsonUtils.fromJson(responseInfo.result, NoticeItemBean.class);

                    if (response.getResponse_code() == 0) {
                        // Clearing before refilling makes each successful load a full replacement.
                        // Repeated refreshes therefore never pile up duplicate notices.
                        notices.clear();
                        for (NewsMineNoticeBean item : response.list) {
                            notices.add(new SystemNoticeItemBean(item));
                        }
                        adapter.notifyDataSetChanged();

                    }
                } else{
                    adapter.setEmptyView(R.layout.activity_no_message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request changes neither the list nor the empty view.
                super.onFailure(e, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                animationDrawable.stop();
                // INVISIBLE hides the image but keeps its space in the layout.
                loadingImage.setVisibility(View.INVISIBLE);
            }
        });
    }
}
