/*
 * Shows one category's news in a RecyclerView, appending fetched items at the bottom and inserting
 * recommended items at the top. Both network paths write into the same newsList that the adapter
 * reads, drop items whose type is 11 or higher, and end with notifyDataSetChanged. Pulling the
 * footer runs loadNews, while pulling the header, tapping a type-14 row or receiving a
 * "newsfrag_refresh" broadcast each lead to refreshNews. The receiver is registered in
 * onActivityCreated and unregistered in onDestroyView, and every refresh clears the image caches
 * when it finishes.
 */
package com.ralnolor.newsapplication.ui.home.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.NewsMultiItemAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseFragment;
import com.ralnolor.newsapplication.bean.NewsItemBean;
import com.ralnolor.newsapplication.bean.NewsListBean;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.ui.video.VideoActivity;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;
import com.ralnolor.newsapplication.widget.zoomutils.ViewZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {
    /***
     * 下拉刷新
     */
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;
    private PopupWindow popupWindow;
    private View popView;

    @ViewInject(R.id.news_rv)
    private RecyclerView recyclerView;
    /***
     * 那一条点击进入详情页面
     */
    private View ivZoom;
    /**
     * This list is handed to the adapter by reference and is only changed in place (add, remove,
     * clear), never reassigned, so the adapter keeps reading the same instance.
     */
    private List<NewsListBean> newsList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private NewsMultiItemAdapter adapter;
    @ViewInject(R.id.tv_news_top)
    private TextView topTotalView;
    private int pageIndex;
    private Intent pendingIntent;
    private String catId;
    private Receiver receiver;

    /**
     * The argument bundle stays empty, and the category is supplied afterwards through setCatId.
     */
    public static NewsFragment newInstance() {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPageEnd in onPause under the same page name, so the statistics
        // service can time each visit.
        StatService.onPageStart(getActivity(), "首页列表");
    }

    public String getCatId() {
        return catId;
    }

    /**
     * Set this before the view is created, because initViews calls loadNews at once and sends
     * whatever catId holds at that moment.
     */
    public void setCatId(String catId) {
        this.catId = catId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_news;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The adapter has to exist before loadNews, because its success callback calls
        // adapter.notifyDataSetChanged.
        initRecyclerView();
        initExtras();
        //加载网络数据
        loadNews();
    }

    private void initRecyclerView() {
        pageIndex = 1;
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);

        ColorDividerDecoration divider = new ColorDividerDecoration
                (Color.parseColor("#EBEBEB"),
                        DpUtil.dp2px(getHostActivity(), 0.2f),
                        DpUtil.dp2px(getHostActivity(), 14.0f),
                        DpUtil.dp2px(getHostActivity(), 14.0f));
        recyclerView.addItemDecoration(divider);

        // The adapter gets newsList itself, so later in-place edits show up after a notify call.
        adapter = new NewsMultiItemAdapter(newsList, getHostActivity());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onNewsItemClick(adapter, view, position);
            }
        });

        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            /**
             * 上拉加载更多
             */
            @Override
            public void onFooterRefresh(View footerView) {

                // The request is asynchronous, so the complete call below runs before any result
                // arrives; loadNews calls onFooterRefreshComplete again in onFinish when the
                // request ends.
                loadNews();
                Log.i("====onFooterRefresh===", "==========上拉刷新========");
                refreshLayout.onFooterRefreshComplete();
            }

            /**
             * 下拉刷新推荐内容
             */
            @Override
            public void onHeaderRefresh(View headerView) {

                // As with the footer, this returns at once, and refreshNews calls
                // onHeaderRefreshComplete again in its onFinish.
                refreshNews();

                Log.i("====onHeaderRefresh===", "----下拉刷新----");
                refreshLayout.onHeaderRefreshComplete();
            }
        });
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any broadcast with this action triggers refreshFromTop through Receiver, and its extras
        // are ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("newsfrag_refresh");
        receiver = new Receiver();//动态注册广播的方式
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 从顶部刷新推荐内容
     */
    public void refreshFromTop() {
        //不用等下拉加载直接设置
        refreshLayout.setHeaderTopMargin(0);
        refreshNews();
    }

    /**
     * 加载当前栏目的新闻
     */
    private void loadNews() {
        // Posts module "home", action "get_cat_news" with no page number, so each call appends the
        // whole returned list after the current items.
        RequestParams2 params2 = new RequestParams2();
        params2.setModuleAction("home", "get_cat_news");
        params2.addParam("cat_id", getCatId());
        params2.addParam("user_type", App.userInfo.userType);
        params2.addParam("user_name", App.userInfo.userName);
        params2.addParam("version", "1.1");

        ApiRequestManager.getInstance().post(params2, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    String jsonStr = responseInfo.result;

                    NewsItemBean newsItemBean = JsonUtils.fromJson(jsonStr, NewsItemBean.class);
                    // Only response_code 0 updates the list; other codes and empty bodies leave it
                    // untouched and show no message.
                    if (newsItemBean.getResponse_code() == 0) {
                        for (NewsListBean newsValueBean : newsItemBean.news_list) {
                            // Types 11 and above are dropped, which also keeps any type-14 row
                            // from the server out; refreshNews builds that row itself.
                            if (newsValueBean.getItemType() <11) {
                                newsList.add(newsValueBean);

                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                topTotalView.setVisibility(View.VISIBLE);
                topTotalView.setText("哎呀 网络飞走了~");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the footer animation on success and on failure alike.
                refreshLayout.onFooterRefreshComplete();
            }
        });
    }

    /***
     * 点击条目进行详情页面的跳转
     */
    private void onNewsItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Kept so that types 4 to 6 can pass the tapped view's zoom info to the detail page.
        ivZoom = view;

        NewsListBean newsItem = (NewsListBean) adapter.getItem(position);

        //记录阅读过的新闻id
        String savedIds = PrefUtils.getString(getActivity(), "read_ids", "");
        // read_ids holds ids joined with trailing commas, for example "12,40,". An id is appended
        // only when the stored string does not already contain it.
        if (!savedIds.contains(newsItem.id)) {
            savedIds = savedIds + newsItem.id + ",";
            PrefUtils.putString(getActivity(), "read_ids", savedIds);
        }
        // Types 1 to 3 open a Weibo detail, 4 to 6 a news detail with zoom info, 7 the video
        // player, 8 to 10 the image gallery, and 14 refreshes from the top. Any other type only
        // marks the item as read.
        switch (newsItem.getItemType()) {//类型分发
            case 1:
            case 2:
            case 3:
                WeiboDetailActivity.start(getHostActivity(), newsItem.id);
                break;
            case 4:
            case 5:
            case 6:
                NewsDetailActivity.launch(getHostActivity(), newsItem.id, ViewZoomUtil.getZoomInfo(ivZoom));
                break;
            case 7://播放视频
                VideoActivity.start(getHostActivity(), newsItem.id);
                break;
            case 8:
            case 9:
            case 10:
                //启动到相册界面
                ImagesActivity.launch(getHostActivity(), newsItem.id);
                break;
            //点击刷新条，从顶部刷新
            case 14:
                refreshFromTop();
                break;
        }
    }

    private void initExtras() {
    }

    /**
     * 获取推荐新闻并插入到列表顶部
     */
    private void refreshNews() {

        RequestParams2 param2 = new RequestParams2();
        param2.setModuleAction("home", "get_recommend_news");
        param2.addParam("cat_id", getCatId());
        param2.addParam("version", "1.1");
        param2.addParam("user_type", App.userInfo.userType);
        param2.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(param2, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Scrolls back to the first row as soon as the request starts, so the inserted
                // items and the banner are in view.
                recyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    String jsonStr = responseInfo.result;
                    NewsItemBean newsItemBean = JsonUtils.fromJson(jsonStr, NewsItemBean.class);

                    if (newsItemBean.getResponse_code() == 0) {
                        // The Handler is bound to the calling thread's looper and hides the banner
                        // 2000 ms after it is shown below.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                topTotalView.setVisibility(View.GONE);

                            }
                        }, 2000);
                        topTotalView.setVisibility(View.VISIBLE);

                        if (newsItemBean.news_list.size() == 0) {
                            topTotalView.setText("没有更多内容啦~");
                        } else {
                            // The count uses the raw list size before filtering, so 5 returned
                            // items with 2 of type 11 or above still read as 5.
                            topTotalView.setText("已为您推荐" + newsItemBean.news_list.size() + "条内容");
                        }

                        List<NewsListBean> temList = new ArrayList<>();
                        for (NewsListBean newsValueBean : newsItemBean.news_list) {
                            if (newsValueBean.getItemType() <11) {
                                temList.add(newsValueBean);
                            }
                        }
                        // When nothing survives the filter, newsList stays as it is and no refresh
                        // row is added, but the banner still shows.
                        if (temList.size() > 0) {
                            // Used as the refresh row when none exists yet. If one exists, the
                            // first one found is removed here and reused instead.
                            NewsListBean topListBean = new NewsListBean();//type是14
                            for (NewsListBean listBean : newsList) {
                                if (listBean.getItemType() == 14) {
                                    topListBean = listBean;
                                    break;
                                }
                            }
                            if (newsList.contains(topListBean)) {
                                newsList.remove(topListBean);//删除type为14
                            }
                            //只保留原列表的前15条
                            List<NewsListBean> mTempList = new ArrayList<>();

                            // Keeps at most the first 15 old rows. For 20 rows A..T, mTempList
                            // becomes O..A after the inserts at index 0, and re-adding each at
                            // index 0 restores A..O, so the original order survives.
                            if (newsList.size() > 15) {
                                for (int i = 0; i < 15; i++) {
                                    mTempList.add(0, newsList.get(i));
                                }
                            } else {
                                for (int i = 0; i < newsList.size(); i++) {
                                    mTempList.add(0, newsList.get(i));
                                }

                            }
                            newsList.clear();
                            for (int i = 0; i < mTempList.size(); i++) {
                                newsList.add(0, mTempList.get(i));
                            }
                            //刷新标签
                            topListBean.type = "14";
                            topListBean.id = "id";
                            newsList.add(0, topListBean);

                            //新推荐的内容按顺序插入到头部
                            for (int i = temList.size() - 1; i >= 0; i--) {
                                newsList.add(0, temList.get(i));
                            }

                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                topTotalView.setVisibility(View.VISIBLE);
                topTotalView.setText("哎呀 网络飞走了");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the header animation and clears the image caches after every refresh,
                // whether it succeeded or failed.
                refreshLayout.onHeaderRefreshComplete();

                clearCaches();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "首页列表");
    }

    /**
     * Places row index at the top edge with zero offset, then switches the layout manager to stack
     * from the end.
     */
    public void scrollToPosition(LinearLayoutManager layoutManager, final int index) {
        layoutManager.scrollToPositionWithOffset(index, 0);
        layoutManager.setStackFromEnd(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("=======","======onDestroyView NewsFragment=====");

        adapter = null;
        // Undoes the registration made in onActivityCreated.
        getHostActivity().unregisterReceiver(receiver);
        //磁盘缓存需要在子线程中清理
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getHostActivity()).clearDiskCache();
            }
        }).start();

        /**
         * Glide内存清理
         */
        Glide.get(getHostActivity()).clearMemory();

        CacheUtil.clearCache();

        System.gc();
    }


    /**
     * Does the same cache clearing as onDestroyView after each top refresh. The disk cache is
     * cleared on a new thread, the memory cache and CacheUtil on the calling thread, and then a GC
     * is requested.
     */
    public void clearCaches() {
        //磁盘缓存需要在子线程中清理
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("=======","======理磁盘缓存需要在子线程中 NewsFragment=====");
                Glide.get(getHostActivity()).clearDiskCache();

            }
        }).start();

        /**
         * Glide内存清理
         */
        Glide.get(getHostActivity()).clearMemory();
        CacheUtil.clearCache();

        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /***
     * 收到刷新广播后从顶部刷新
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFromTop();
        }
    }

}
