/*
 * Shows the current user's notices as a paged, pull-to-refresh list. initViews sets up a
 * NoticeAdapter over notices and makes the first request through loadNotices. Pull-down goes to
 * refreshNotices and pull-up to loadMoreNotices. All three send user_notice/index: loadNotices and
 * loadMoreNotices append the reply's items, while refreshNotices replaces them. pageIndex decides
 * which page the next pull-up asks for. Only the first load shows the animated loading image; the
 * two pull paths close the pull indicator in onFinish instead.
 */
package com.ralnolor.newsapplication.ui.mine.message;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.NoticeAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseFragment;
import com.ralnolor.newsapplication.bean.NewsMineNoticeBean;
import com.ralnolor.newsapplication.bean.NoticeItemBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;

import java.util.ArrayList;
import java.util.List;

public class UserNoticeFragment extends BaseFragment {

    @ViewInject(R.id.user_notice_rv)
    private RecyclerView recyclerView;

    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;

    @ViewInject(R.id.iv_run_anim)
    private ImageView loadingImage;

    private NoticeAdapter adapter;
    private View placeholderView;

    private AnimationDrawable animationDrawable;

    /**
     * This is the last page number requested. It is set to 1 in initViews and by a refresh, is
     * increased by loadMoreNotices and steps back when that request fails.
     */
    private int pageIndex;

    /**
     * This list is given to the adapter and only changed in place through add and clear. Every
     * change is followed by notifyDataSetChanged.
     */
    private List<NewsMineNoticeBean> notices = new ArrayList<>();

    public static UserNoticeFragment newInstance() {
        Bundle bundle = new Bundle();
        UserNoticeFragment fragment = new UserNoticeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_user_notice;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Set before the first request, so a pull-up straight after the initial load asks for page
        // 2.
        pageIndex = 1;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NoticeAdapter(R.layout.item_user_notice, notices);
        recyclerView.setAdapter(adapter);
        // bindToRecyclerView ties the adapter to this RecyclerView, which the layout-id form of
        // setEmptyView used in the callbacks needs.
        adapter.bindToRecyclerView(recyclerView);

        loadNotices();

        // Unlike the system-notice tab, each gesture has its own method, and the indicator is
        // closed when the request finishes rather than on a timer.
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {

            @Override
            public void onRefresh(View view) {
                refreshNotices();
            }

            @Override
            public void onLoadMore(View view) {
                loadMoreNotices();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                onItemClicked(adapter, view, i);
            }
        });

        loadingImage.setImageResource(R.drawable.run_anim);
        // The cast needs run_anim to be an animation-list drawable. Only loadNotices starts and
        // stops it.
        animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
    }

    /**
     * Requests the page after pageIndex and appends it. Page 1 comes from loadNotices, which sends
     * no page, so the first call here sends "2" and the next "3". The index advances before the
     * request and steps back if the request fails.
     */
    private void loadMoreNotices(){
        pageIndex += 1;
        String pageText = String.valueOf(pageIndex);

        RequestParams2 requestParams2 = new RequestParams2();

        requestParams2.setModuleAction("user_notice", "index");
        requestParams2.addParam("user_type", App.userInfo.userType);
        requestParams2.addParam("user_name", App.userInfo.userName);
        // The page is sent as text. With pageIndex at 2 before this call, the index becomes 3 and
        // "3" is sent.
        requestParams2.addParam("page", pageText);

        ApiRequestManager.getInstance().post(requestParams2, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;

                if (!TextUtils.isEmpty(res)) {
                    NoticeItemBean response = JsonUtils.fromJson(responseInfo.result, NoticeItemBean.class);

                    if (response.getResponse_code() == 0) {
                        // Items go after those already shown. Nothing filters duplicates, so the
                        // list's order follows the order of the page requests.
                        for (NewsMineNoticeBean item : response.list) {
                            notices.add(item);
                        }

                        adapter.notifyDataSetChanged();

                    }
                } else{
                    // An empty body sets the no-message empty view. The notices already in the
                    // list stay, and pageIndex keeps its advanced value.
                    adapter.setEmptyView(R.layout.activity_no_message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // Steps back only on failure: if the request for page 3 fails, pageIndex goes from
                // 3 to 2, and the next pull-up asks for page 3 again.
                pageIndex -= 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull-up indicator, which the gesture left open.
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Sends the same request as loadNotices, without a page parameter. The result replaces
     * notices, and the next load-more asks for page 2 again.
     */
    private void refreshNotices(){
        RequestParams2 requestParams2 = new RequestParams2();

        requestParams2.setModuleAction("user_notice", "index");
        requestParams2.addParam("user_type", App.userInfo.userType);
        // No page parameter is added, so the reply is the same first page that loadNotices gets.
        requestParams2.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(requestParams2, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;

                if (!TextUtils.isEmpty(res)) {
                    NoticeItemBean response = JsonUtils.fromJson(responseInfo.result, NoticeItemBean.class);

                    if (response.getResponse_code() == 0) {
                        // pageIndex is reset only after a successful reply with code 0. A failed
                        // or empty refresh leaves paging where it was.
                        pageIndex = 1;
                        // Clearing before refilling makes the refresh a full replacement of
                        // whatever pages had been appended.
                        notices.clear();
                        for (NewsMineNoticeBean item : response.list) {
                            notices.add(item);
                        }

                        adapter.notifyDataSetChanged();

                    }
                } else{
                    adapter.setEmptyView(R.layout.activity_no_message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull-down indicator that the refresh gesture left open.
                refreshLayout.finishRefresh();
            }
        });
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int i){

    }

    /**
     * Fetches the first page with no page parameter and appends its items to notices without
     * clearing first. It is called once from initViews, and its request is the only one that runs
     * the loading animation.
     */
    private void loadNotices(){
        RequestParams2 requestParams2 = new RequestParams2();

        requestParams2.setModuleAction("user_notice", "index");
        requestParams2.addParam("user_type", App.userInfo.userType);
        requestParams2.addParam("user_name",App.userInfo.userName);

        ApiRequestManager.getInstance().post(requestParams2, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The animation starts and the image is shown when the request begins, so the user
                // sees progress before any list is drawn.
                animationDrawable.start();
                loadingImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;

                if (!TextUtils.isEmpty(res)) {
                    NoticeItemBean response = JsonUtils.fromJson(responseInfo.result, NoticeItemBean.class);

                    if (response.getResponse_code() == 0) {
                        for (NewsMineNoticeBean item : response.list) {
                            notices.add(item);
                        }

                        adapter.notifyDataSetChanged();

                    }
                } else{
                    // An empty body shows the no-message layout in place of the list.
                    adapter.setEmptyView(R.layout.activity_no_message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed first load leaves the list empty. Nothing retries it, but a later
                // pull-down sends the same request through refreshNotices.
                super.onFailure(e, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                animationDrawable.stop();
                // INVISIBLE hides the loading image but keeps its layout space. The next
                // loadNotices call would make it visible again.
                loadingImage.setVisibility(View.INVISIBLE);
            }
        });
    }
}
