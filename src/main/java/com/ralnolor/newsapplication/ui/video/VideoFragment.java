/*
 * Shows a pull-to-refresh list of videos: pulling down posts a recommend request and puts the new
 * items on top, and pulling up posts a plain video request and appends the results. Both loaders
 * fill the one videoList the adapter was built with, then call notifyDataSetChanged unless
 * onDestroyView has cleared the adapter. A refresh places the accepted recommendations and one
 * type "14" marker item above the kept old rows, and tapping that marker runs the recommend load
 * again. Each tapped item's id is added to a read-id preference, and a type 7 item also opens
 * VideoActivity. Each recommend load's onFinish and both destroy callbacks clear Glide's memory
 * and disk caches and CacheUtil.
 */
package com.ralnolor.newsapplication.ui.video;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.VideoListAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseFragment;
import com.ralnolor.newsapplication.bean.VideoItemBean;
import com.ralnolor.newsapplication.bean.VideoListBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表页
 */

public class VideoFragment extends BaseFragment {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.video_rv)
    private RecyclerView videoRecyclerView;
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;
    @ViewInject(R.id.tv_news_top)
    private TextView topTipView;

    /**
     * Set to null in onDestroyView; both loaders' success callbacks check for null before
     * notifying it.
     */
    private VideoListAdapter adapter;
    /**
     * The backing list handed to the adapter when it is created; the loaders only clear, remove
     * from and add to it, so it must be changed in place, not reassigned.
     */
    private List<VideoListBean> videoList = new ArrayList<>();
    private View clickedView;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_video;
    }

    /**
     * The RecyclerView and adapter are set up before the first load, because the load's callbacks
     * scroll the list and notify the adapter.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        setTitle();
        initRecyclerView();
        loadRecommendVideos();
        // Pull-up appends through loadMoreVideos; pull-down reloads recommendations, which are
        // inserted at the top.
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(View view) {
                loadMoreVideos();
            }

            @Override
            public void onRefresh(View view) {
                loadRecommendVideos();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Puts the pull header's top margin back to 0 before loading again; reached from a tap on the
     * type 14 marker item.
     */
    public void resetHeaderAndReload() {
        refreshLayout.setHeaderTopMargin(0);
        loadRecommendVideos();
    }

    private void setTitle() {
        titleView.setText(getResources().getString(R.string.video));
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity());
        videoRecyclerView.setLayoutManager(linearLayoutManager);
        // Divider between rows, colour #F3F3F3, with a thickness of 5 passed through DpUtil.dp2px.
        ColorDividerDecoration decoration = new ColorDividerDecoration(Color.parseColor("#F3F3F3"), DpUtil.dp2px(getHostActivity(), 5.0F));
        videoRecyclerView.addItemDecoration(decoration);
        adapter = new VideoListAdapter(videoList, getHostActivity());
        // Forwards the adapter, the clicked row view and its position to onVideoItemClick.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onVideoItemClick(adapter, view, position);
            }
        });
        videoRecyclerView.setAdapter(adapter);

        videoRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }

        });
    }

    /**
     * Records the tapped item as read, then acts by item type; types other than 7 and 14 are only
     * recorded.
     */
    private void onVideoItemClick(BaseQuickAdapter adapter, View view, int position) {

        clickedView = view;
        VideoListBean item = (VideoListBean) adapter.getItem(position);

        // Read ids are kept in one preference string, each followed by a comma. Ids "12" then "7"
        // give "12,7,". Whole ids are matched, so "2" is not found inside "12,".
        String strReadIds = PrefUtils.getString(getActivity(), "read_ids", "");
        // The leading comma lets the first id match too: stored "12,7," becomes ",12,7,", which
        // contains ",12,". An empty store gives ",", so nothing matches and the id is appended.
        if (!("," + strReadIds).contains("," + item.id + ",")) {
            strReadIds += (item.id + ",");
            PrefUtils.putString(getActivity(), "read_ids", strReadIds);
        }

        // Type 7 opens VideoActivity with the item id; type 14, the marker row added by
        // loadRecommendVideos, reloads recommendations instead.
        switch (item.getItemType()) {

            case 7:
                VideoActivity.start(getHostActivity(), item.id);
                break;

            case 14:
                resetHeaderAndReload();
                break;

            default:
                break;
        }
    }

    /**
     * Fetches recommendations and merges them above the current list; runs on first show, on
     * pull-down and from resetHeaderAndReload.
     */
    private void loadRecommendVideos() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("video", "get_recommend_videos");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Scrolls the list back to the top when the request begins, so items later
                // inserted at index 0 are in view.
                videoRecyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body or a non-zero response_code leaves the list and the tip unchanged.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    VideoItemBean videoItemBean = JsonUtils.fromJson(responseInfo.result, VideoItemBean.class);
                    if (videoItemBean.getResponse_code() == 0) {
                        // The hide is posted before the tip is shown; it runs 2000 ms later either
                        // way, so the tip stays up for about two seconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                topTipView.setVisibility(View.GONE);
                            }
                        }, 2000);

                        topTipView.setVisibility(View.VISIBLE);

                        // The count shown is the size of the whole response list, taken before the
                        // type filter below, so it can exceed the number of rows actually added.
                        if (videoItemBean.video_list.size() == 0) {
                            topTipView.setText("没有更多内容啦~");
                        } else {
                            topTipView.setText("已为您推荐" + videoItemBean.video_list.size() + "条视频");
                        }

                        List<VideoListBean> mRecommendVideos = new ArrayList<>();
                        for (VideoListBean item : videoItemBean.video_list) {
                            // Only items whose type is below 11 are kept; if none remain, the list
                            // is not changed but the adapter is still notified.
                            if (item.getItemType() < 11) {
                                mRecommendVideos.add(item);
                            }
                        }

                        if (mRecommendVideos.size() > 0) {
                            // 添加推荐栏目：复用已有的栏目项，没有则新建
                            VideoListBean headerInVideochannels = new VideoListBean();
                            // Takes the first type 14 item already in the list; if there is none,
                            // the fresh bean created above is used.
                            for (VideoListBean item : videoList) {
                                if (item.getItemType() == 14) {
                                    headerInVideochannels = item;
                                    break;
                                }
                            }

                            // The marker is taken out before trimming, so it is not counted among
                            // the 15 kept rows and is not left in its old place.
                            if (videoList.contains(headerInVideochannels)) {
                                videoList.remove(headerInVideochannels);
                            }
                            // 只保留刷新前的前15条
                            List<VideoListBean> mTempVideos = new ArrayList<>();
                            // Worked case: with 20 old rows A1..A20, A1 to A15 are each inserted
                            // at index 0, giving A15..A1; re-adding each at index 0 below reverses
                            // them again, so videoList ends as A1..A15 in their old order.
                            if (videoList.size() > 15) {
                                for (int i = 0; i < 15; i++) {
                                    mTempVideos.add(0, videoList.get(i));
                                }
                            } else {
                                for (int i = 0; i < videoList.size(); i++) {
                                    mTempVideos.add(0, videoList.get(i));
                                }
                            }

                            videoList.clear();
                            for (int i = 0; i < mTempVideos.size(); i++) {
                                videoList.add(0, mTempVideos.get(i));
                            }

                            // The marker gets type "14" and id "id" on every refresh, whether
                            // reused or new, and sits directly above the kept old rows.
                            headerInVideochannels.type = "14";
                            headerInVideochannels.id = "id";
                            videoList.add(0, headerInVideochannels);
                            // 把新的推荐内容从尾向头插入
                            for (int i = mRecommendVideos.size() - 1; i >= 0; i--) {
                                // Walking from the last recommendation to the first while
                                // inserting at index 0 keeps the response order: with R1 and R2
                                // the list becomes R1, R2, marker, then the kept rows.
                                videoList.add(0, mRecommendVideos.get(i));
                            }
                        }
                        // onDestroyView clears the adapter while a request may still be in flight.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            // Shows a network error tip; no delayed hide is scheduled here, and the list keeps its
            // current rows.
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                topTipView.setVisibility(View.VISIBLE);
                topTipView.setText("哎呀 网络飞走了");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-down indicator, then clears the image caches and CacheUtil
                // through clearCache.
                refreshLayout.finishRefresh();
                clearCache();
            }
        });
    }

    /**
     * Fetches another batch with get_videos and appends it to the end; unlike the recommend load,
     * it adds every returned item with no type filter and shows no count tip.
     */
    private void loadMoreVideos() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("video", "get_videos");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (!TextUtils.isEmpty(responseInfo.result)) {
                    VideoItemBean videoItemBean = JsonUtils.fromJson(responseInfo.result, VideoItemBean.class);
                    if (videoItemBean.getResponse_code() == 0) {
                        // Appended in response order after all existing rows, including the marker
                        // and the older items.
                        for (VideoListBean item : videoItemBean.video_list) {
                            videoList.add(item);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            // Same kind of error tip as a failed refresh, also left visible.
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                topTipView.setVisibility(View.VISIBLE);
                topTipView.setText("哎呀 网络飞走了~");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-up indicator; no cache clearing follows a load-more request.
                refreshLayout.finishLoadMore();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Glide's disk cache is cleared on a new thread because Glide requires that call off the
        // main thread, while clearMemory below runs on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getHostActivity()).clearDiskCache();
            }
        }).start();
        Glide.get(getHostActivity()).clearMemory();
        CacheUtil.clearCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.e("=======","======onDestroyView VideoFragment=====");
        // Pending loader callbacks see null here and skip the adapter, though they still change
        // videoList.
        adapter = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getHostActivity()).clearDiskCache();
            }
        }).start();
        Glide.get(getHostActivity()).clearMemory();
        CacheUtil.clearCache();
        System.gc();
    }

    /**
     * Called from the recommend load's onFinish; the new thread calls getHostActivity when it
     * runs, not when it is started.
     */
    public void clearCache(){


        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("=======","======清理磁盘缓存 VideoFragment=====");
                Glide.get(getHostActivity()).clearDiskCache();
            }
        }).start();
        Glide.get(getHostActivity()).clearMemory();
        CacheUtil.clearCache();
        System.gc();
    }
}
