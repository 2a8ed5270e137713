/*
 * Shows the user's reading history in a paged list with pull-down refresh and pull-up load-more.
 * loadHistory fetches the first page once from initViews with a running animation, reloadHistory
 * fetches it again on pull-down, and loadNextPage adds a page number to fetch the following pages.
 * All three post the same history query for the user in App.userInfo and, on response code 0,
 * change the shared histories list before notifying the adapter. pageIndex tracks the last page
 * asked for. Tapping a row opens a screen chosen by the item's type code.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.ReadHistoryAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.ReadHistoryListBean;
import com.ralnolor.newsapplication.bean.ReadHsitoryBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.ui.home.news.ImagesActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.home.news.WeiboDetailActivity;
import com.ralnolor.newsapplication.ui.video.VideoActivity;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;
import com.ralnolor.newsapplication.widget.zoomutils.ViewZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.read_rv)
    private RecyclerView historyList;
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;
    @ViewInject(R.id.iv_run_anim)
    private ImageView runAnimView;
    /**
     * Inflated in initViews and handed to the adapter, which shows it while histories is empty.
     */
    private View emptyView;
    private ReadHistoryAdapter historyAdapter;
    /**
     * Frame animation read from runAnimView after run_anim is set; loadHistory alone starts and
     * stops it.
     */
    private AnimationDrawable runAnimation;
    /**
     * Page number of the last page requested. Starts at 1, so the first load-more asks for page 2.
     * A refresh sets it back to 1, and a failed load-more steps it back.
     */
    private int pageIndex;
    /**
     * Container inside emptyView; loadHistory reveals it when the first page has no items.
     */
    private LinearLayout emptyLayout;
    /**
     * List the adapter is constructed with; the callbacks change it in place and then notify the
     * adapter.
     */
    private List<ReadHistoryListBean> histories=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_readhistory;
    }

    @Override
    protected void initViews() {
        initTitle();
        // Set before the first request, so a load-more after it asks for page 2.
        pageIndex = 1;
        loadHistory();
        // The cast below requires run_anim to be an animation-list drawable.
        runAnimView .setImageResource(R.drawable. run_anim);
        runAnimation=(AnimationDrawable)runAnimView.getDrawable();
        LinearLayoutManager manager=new LinearLayoutManager(this);
        historyList.setLayoutManager(manager);
        // Light grey row divider; its three sizes are given in dp and converted to pixels for this
        // screen.
        ColorDividerDecoration divider=new ColorDividerDecoration(
                Color.parseColor("#EBEBEB"),
                DpUtil.dp2px( this,.2f),
                DpUtil.dp2px(this,14f),
                DpUtil.dp2px(this,14f));
        historyList.addItemDecoration(divider);
        historyAdapter=new ReadHistoryAdapter(histories,this);
        // Row taps go to openItem with the tapped row view, which it needs for the news zoom info.
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openItem(adapter,view,position);
            }
        });
        historyList.setAdapter(historyAdapter);
        historyAdapter.bindToRecyclerView(historyList);
        // Inflated with a null root, so the root's layout attributes are not applied.
        emptyView=View.inflate(this,R.layout.activity_no_readhistory,null);
        historyAdapter.setEmptyView(emptyView);
        emptyLayout = (LinearLayout) emptyView.findViewById(R.id.lv_no_readhistory);
        // Refresh replaces the list with the first page; load-more appends the next page.
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(View contentView) {
                loadNextPage();
            }

            @Override
            public void onRefresh(View contentView) {
                // Pull-to-refresh fetches the first page again and replaces the items shown.
                reloadHistory();
            }
        });


    }

    private void openItem(BaseQuickAdapter adapter, View view, int position) {
        ReadHistoryListBean cardBean= (ReadHistoryListBean) adapter.getItem(position);
        // Example: type 2 opens the Weibo detail screen and type 7 the video screen; codes outside
        // 1 to 10 do nothing.
        switch (cardBean.getItemType()){
            case 1:
            case 2:
            case 3:
                WeiboDetailActivity.start(this, cardBean.id);
                break;
            case 4:
            case 5:
            case 6:
                // The news screen also receives zoom info taken from the tapped row view.
                NewsDetailActivity.launch(this, cardBean.id, ViewZoomUtil.getZoomInfo(view));
                break;
            case 7:
                // Video and image screens are started from this activity.
                VideoActivity.start(this, cardBean.id);
                break;
            case 8:
            case 9:
            case 10:
                ImagesActivity.launch(this, cardBean.id);
                break;
            default:
                break;
        }

    }

    private void initTitle() {
        backButton.setVisibility(View.VISIBLE);
        // Title text comes from the reading_history string resource.
        titleView.setText(getString(R.string.reading_history));

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only closes this screen.
                finish();
            }
        });
    }

    private void loadHistory() {
        RequestParams2 params=new RequestParams2();
        // Sent without a page parameter, like reloadHistory; only load-more adds one.
        params.setModuleAction("history","index");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("version","1.1");
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Started in onStart so the animation covers the whole request; onFinish stops it.
                runAnimation.start();
                runAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result) ){
                    ReadHsitoryBean historyBean= JsonUtils.fromJson(responseInfo.result,ReadHsitoryBean.class);
                    if (historyBean.getResponse_code()==0){
                        if (historyBean.list.size()==0){
                            // An empty first page only reveals the empty layout; it leaves
                            // histories and pageIndex as they are.
                            emptyLayout.setVisibility(View.VISIBLE);
                        }else{
                            // Otherwise the page replaces the list; pageIndex is not touched here
                            // because initViews has already set it to 1.
                            histories.clear();
                            histories.addAll(historyBean.list);
                            historyAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                runAnimation.stop();
                // INVISIBLE hides the animation view but keeps its space in the layout.
                runAnimView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sends the same request as loadHistory, with no page parameter. On code 0 the page replaces
     * the list and the next load-more asks for page 2 again.
     */
    private void reloadHistory() {
        RequestParams2 params=new RequestParams2();
        params.setModuleAction("history","index");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("version","1.1");
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result) ){
                    ReadHsitoryBean historyBean= JsonUtils.fromJson(responseInfo.result,ReadHsitoryBean.class);
                    if (historyBean.getResponse_code()==0){
                        // Reset only after a good response, so a failed refresh leaves load-more
                        // continuing from the page it had reached.
                        pageIndex = 1;
                        histories.clear();
                        histories.addAll(historyBean.list);
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closing the pull-down indicator here covers the branches where onSuccess changes
                // nothing.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Load-more. The page counter advances before the request is sent and steps back if the
     * request fails, so the next load-more asks for the same page.
     */
    private void loadNextPage() {
        // Example: from 1, the request sends "2"; a failure steps it back to 1, so the next
        // pull-up asks for page 2 again.
        pageIndex++;
        String pageText=String.valueOf(pageIndex);
        RequestParams2 params=new RequestParams2();
        params.setModuleAction("history","index");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("page",pageText);
        params.addParam("version","1.1");
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result) ){
                    ReadHsitoryBean historyBean= JsonUtils.fromJson(responseInfo.result,ReadHsitoryBean.class);
                    if (historyBean.getResponse_code()==0){
                        // Appended after existing rows, so earlier rows keep their positions; an
                        // empty page appends nothing and pageIndex stays advanced.
                        histories.addAll(historyBean.list);
                        historyAdapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                pageIndex--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull-up indicator whether or not onSuccess appended anything.
                refreshLayout.finishLoadMore();
            }
        });
    }

}
