/*
 * Shows the subscription home tab: a vertical list of subscribed items from the subscription index
 * endpoint and a horizontal strip of hot channels from the hot_channel endpoint. Each onResume and
 * each pull-down reloads the first index page, which replaces subscribeList, and the hot channels,
 * which replace hotList. Pull-up appends the next page through the shared page counter. Both lists
 * are changed in place and then announced to their adapters with notifyDataSetChanged. Taps on
 * index items are routed by item type to a detail screen. The title button, the add button and
 * scrolling to the end of the hot strip each open SubscribeManagerActivity.
 */
package com.ralnolor.newsapplication.ui.subscribe;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.SubHotAdapter;
import com.ralnolor.newsapplication.adapter.SubscribeItemAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseFragment;
import com.ralnolor.newsapplication.bean.SubHotBean;
import com.ralnolor.newsapplication.bean.SubscribeItemBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.ui.home.news.ImagesActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.home.news.WeiboDetailActivity;
import com.ralnolor.newsapplication.ui.video.VideoActivity;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.MyRecyclerView;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;
import com.ralnolor.newsapplication.widget.zoomutils.ViewZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页第一个tab-订阅
 */

public class SubscribeFragment extends BaseFragment {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.menu_btn)
    private ImageView menuBtn;
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;
    @ViewInject(R.id.subscribe_rv)
    private RecyclerView subscribeRv;
    @ViewInject(R.id.iv_subscrib)
    private ImageView addBtn;
    @ViewInject(R.id.hot_recommend_rv)
    private MyRecyclerView hotRv;
    @ViewInject(R.id.weibo_head_layout)
    private RelativeLayout headLayout;
    @ViewInject(R.id.iv_run_anim)
    private ImageView loadingIv;//loading

    /**
     * Built in initRecyclers over subscribeList; each load path changes that list and then calls
     * notifyDataSetChanged on this adapter.
     */
    private SubscribeItemAdapter subscribeAdapter;
    /**
     * Page number last asked of the index endpoint: the index and refresh loads set it to 1, and
     * loadMoreSubscribe raises it before sending and lowers it again if that request fails.
     */
    private int page;
    private boolean isLoading;
    private AnimationDrawable loadingAnim;
    /**
     * Last parsed hot_channel reply; loadHotChannels overwrites it each time a non-empty body
     * arrives.
     */
    private SubHotBean hotBean;
    private SubHotAdapter hotAdapter;
    /**
     * Backing data of the vertical list; each of the three add paths keeps only items whose type
     * is below 11, the range onSubscribeItemClick can open.
     */
    private List<SubscribeItemBean.ListBean> subscribeList = new ArrayList<>();
    /**
     * Backing data of the horizontal hot strip; loadHotChannels clears and refills it, and the hot
     * item click reads the channel id from it by position.
     */
    private List<SubHotBean.ListBean> hotList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.frag_subscribe;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        //设置loadding
        loadingIv.setImageResource(R.drawable.run_anim);
        // The cast needs run_anim to inflate to an AnimationDrawable; the index request's onStart
        // and onFinish start and stop this animation.
        loadingAnim = (AnimationDrawable) loadingIv.getDrawable();
        // The counter starts at 1. The index itself is first requested in onResume, while
        // initRecyclers already sends a hot channel request.
        page = 1;
        initTitleBar();
        initRecyclers();
        initOther();
        isLoading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this tab, including coming back from SubscribeManagerActivity, so
        // subscription changes made there are picked up: the hot strip goes back to its start and
        // both the index and the hot channels are reloaded.
        hotRv.smoothScrollToPosition(0);

        loadSubscribeIndex();
        loadHotChannels();
    }

    //获取订阅首页数据
    private void loadSubscribeIndex() {

        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "index");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("version","1.1");
        // onStart starts and shows the loading animation; onFinish stops and hides it again.
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingAnim.start();
                loadingIv.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // An empty body is ignored, and a response_code other than 0 also leaves the
                // current list as it is.
                if (!TextUtils.isEmpty(info.result)) {
                    Gson gson = new Gson();
                    SubscribeItemBean bean = gson.fromJson(info.result.toString(), SubscribeItemBean.class);
                    if (bean.response_code == 0) {

                        // An index load replaces the whole list instead of appending to it, and
                        // the next load-more asks for page 2 again.
                        subscribeList.clear();
                        page = 1;
                        for (SubscribeItemBean.ListBean listBean:
                                bean.list) {
                            // Types from 11 up are dropped here, so the list holds only what
                            // onSubscribeItemClick can route.
                            if (listBean.getItemType()<11){
                                        if (!subscribeList.contains(listBean.getItemType())){
                                            subscribeList.add(listBean);
                                        }
                            }
                                }
                        subscribeAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the list shown so far is kept unchanged.
                super.onFailure(e, s);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                loadingAnim.stop();
                loadingIv.setVisibility(View.INVISIBLE);
            }
        });


    }

    private void initTitleBar() {
        titleTv.setText(getResources().getString(R.string.subscribe));
        menuBtn.setImageResource(R.drawable.jiahao);
        menuBtn.setVisibility(View.VISIBLE);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The plus icon in the title bar opens the subscription manager.
               SubscribeManagerActivity.start(getHostActivity());
            }
        });
    }

    /**
     * 这个方法可以让外界调用进行刷新，
     */
    public void refreshAll() {
        //刷新全部
        refreshLayout.setHeaderTopMargin(0);

        // Reloads page 1 and the hot channels; the reload resets page.
        refreshSubscribeList();
        loadHotChannels();
    }

    private void initRecyclers() {
        LinearLayoutManager manager = new LinearLayoutManager(getHostActivity());
        subscribeRv.setLayoutManager(manager);
        // Divider of colour #EBEBEB, built with sizes of 0.2dp, 14dp and 14dp converted to pixels
        // by DpUtil.
        ColorDividerDecoration decoration = new ColorDividerDecoration(Color.parseColor("#EBEBEB"),
                DpUtil.dp2px(getHostActivity(), 0.2f), DpUtil.dp2px(getHostActivity(), 14), DpUtil.dp2px(getHostActivity(), 14));
        subscribeRv.addItemDecoration(decoration);
        // The adapter is given subscribeList itself, which the load callbacks later clear and
        // fill.
        subscribeAdapter = new SubscribeItemAdapter(subscribeList,getHostActivity());
        //添加数据

        subscribeRv.setAdapter(subscribeAdapter);
        subscribeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                onSubscribeItemClick(adapter, view, i);
            }
        });


        // Pull-up appends the next index page. Pull-down reloads the first page and also the hot
        // channels, the same pair that refreshAll runs.
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onFooterRefresh(View view) {//这是往上拉
                loadMoreSubscribe();
            }

            @Override
            public void onHeaderRefresh(View view) {//这是往下拉
                refreshSubscribeList();
                loadHotChannels();
            }
        });

        // The empty view comes from frag_no_subscribe. Injecting against it binds those annotated
        // fields whose ids are in that layout, before addBtn and hotRv are used below.
        View view = View.inflate(getActivity(), R.layout.frag_no_subscribe, null);
        ViewUtils.inject(this, view);
        subscribeAdapter.setEmptyView(view);
        // Hot channels are requested here and again in each onResume.
        loadHotChannels();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button shown with the empty view opens the subscription manager as well.
                openActivity(SubscribeManagerActivity.class);
            }
        });



        // The hot channels scroll sideways, so the scroll listener below reads dx rather than dy.
        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        hotRv.setLayoutManager(manager1);
        hotAdapter = new SubHotAdapter(R.layout.subhot_item, hotList, getHostActivity());//加载recyclerview_item的布局，加载数据，（上下文）
        hotRv.setAdapter(hotAdapter);
        hotAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            //进入订阅详情页
                SubDetaActivity.start(getHostActivity(), hotList.get(position).id);
            }
        });

        hotRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Written by onScrolled: true when the latest scroll step moved toward the end of the
            // strip.
            boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // Opens the manager only when scrolling has come to rest, the last item is
                // completely visible and the final movement was toward the end. For example, with
                // 6 hot channels the last completely visible position must be 5.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1) && isScrollingDown) {
                    openActivity(SubscribeManagerActivity.class);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // horizontal list: remember whether the last scroll moved towards the end
                if (dx > 0) {
                    isScrollingDown = true;
                } else {
                    isScrollingDown = false;
                }
            }
        });
    }

    //刷新
    private void refreshSubscribeList() {

        // Same request as loadSubscribeIndex, with no page parameter. It scrolls the list to the
        // top when it starts and ends the pull-down header when it finishes, instead of showing
        // the loading animation.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "index");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("version","1.1");

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                subscribeRv.smoothScrollToPosition(0);//让它滚动到0位置

            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                    Gson gson = new Gson();
                    // An empty body parses to null and changes nothing.
                    SubscribeItemBean bean = gson.fromJson(info.result, SubscribeItemBean.class);
                    if (bean != null && bean.response_code == 0) {

                        subscribeList.clear();
                        page = 1;
                        for (SubscribeItemBean.ListBean listBean:
                                bean.list) {
                            if (listBean.getItemType()<11){
                                if (!subscribeList.contains(listBean.getItemType())){
                                    subscribeList.add(listBean);
                                }

                            }
                        }
                        subscribeAdapter.notifyDataSetChanged();
                    }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull-down header once the request ends.
                refreshLayout.onHeaderRefreshComplete();
            }
        });


    }

    //加载更多实际上还是连接上一段
    private void loadMoreSubscribe() {
        // The counter is stepped back on failure, so the next load-more asks for the same page.
        page = page + 1 ;

        // For example, after a first-page load page is 1, so this request sends "2"; if it fails,
        // page falls back to 1.
        String pageString = String.valueOf(page);
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "index");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("page", pageString);
        params.addParam("version","1.1");
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                    Gson gson = new Gson();
                    SubscribeItemBean bean = gson.fromJson(info.result, SubscribeItemBean.class);
                    if (bean != null && bean.response_code == 0) {

                        // Appends after the items already shown instead of replacing them.
                        for (SubscribeItemBean.ListBean listBean:
                                bean.list) {
                            //当超出10的时候忽略掉
                            if (listBean.getItemType()<11){
                                subscribeList.add(listBean);

                            }
                        }
                        subscribeAdapter.notifyDataSetChanged();
                    }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                page = page - 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull-up footer once the request ends.
                refreshLayout.onFooterRefreshComplete();
            }
        });
    }

    private void loadHotChannels() {


        RequestParams2 params = new RequestParams2();
        // hot_channel is asked without a version or page parameter, and each successful reply
        // replaces hotList as a whole.
        params.setModuleAction("subscription", "hot_channel");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Returns the hot strip to its first item before the new data arrives.
                hotRv.smoothScrollToPosition(0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!TextUtils.isEmpty(info.result)) {
                    hotBean = JsonUtils.fromJson(info.result, SubHotBean.class);
                    // A response_code other than 0 keeps the old hotList, although hotBean already
                    // holds the new reply.
                    if (hotBean.response_code == 0) {

                        hotList.clear();

                        for (SubHotBean.ListBean listBean:
                                hotBean.list) {
                            hotList.add(listBean);
                        }
                        hotAdapter.notifyDataSetChanged();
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
     * Types 1 to 3 open WeiboDetailActivity, 7 opens VideoActivity, 8 to 10 open ImagesActivity,
     * and 4 to 6 open NewsDetailActivity, which also receives zoom info taken from the tapped
     * view. Any other type, such as 0, does nothing.
     */
    private void onSubscribeItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The cast needs the adapter's items to be SubscribeItemBean.ListBean, which holds while
        // it is built over subscribeList.
        SubscribeItemBean.ListBean listBean = (SubscribeItemBean.ListBean) adapter.getItem(position);
        switch (listBean.getItemType()){
            case 1:
            case 2:
            case 3:
                WeiboDetailActivity.start(getHostActivity(),listBean.news_id);

                break;
            case 7:
                VideoActivity.start(getHostActivity(),listBean.news_id);

                break;
            case 8:

            case 9:
            case 10:
                //图集详情
                ImagesActivity.launch(getHostActivity(),listBean.news_id);
                break;
            case 4:

            case 5:
            case 6:
                //进入第4-6类型的详情页
                NewsDetailActivity.launch(getHostActivity(),listBean.news_id, ViewZoomUtil.getZoomInfo(view));
                break;
        }
    }

    private void initOther() {

    }
}
