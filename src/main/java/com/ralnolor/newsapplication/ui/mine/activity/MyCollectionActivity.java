/*
 * Shows the signed-in user's collected items in a paged list with pull-down refresh and pull-up
 * load-more. Three methods post the same collection query for the user in App.userInfo.
 * loadCollections runs on start-up and on each resume, with a running animation; reloadCollections
 * runs on pull-down; loadNextPage runs on pull-up and also sends a page number. On a zero response
 * code each of them writes into the shared collections list and notifies the adapter, while
 * pageIndex records which page load-more asks for next. Tapping an item opens a detail screen
 * chosen by the item's type code.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.ralnolor.newsapplication.adapter.CollectionAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.MyCollectBean;
import com.ralnolor.newsapplication.bean.MyCollectListBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.ui.home.news.ImagesActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsDetailActivity;
import com.ralnolor.newsapplication.ui.home.news.WeiboDetailActivity;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.video.VideoActivity;
import com.ralnolor.newsapplication.widget.ColorDividerDecoration;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;
import com.ralnolor.newsapplication.widget.zoomutils.ViewZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity {

    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.rv_collect)
    private RecyclerView collectionList;
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout refreshLayout;
    @ViewInject(R.id.iv_run_anim)
    private ImageView runAnimView;
    private CollectionAdapter collectionAdapter;
    /**
     * Frame animation read from runAnimView once run_anim is set on it; only loadCollections
     * starts and stops it, so refresh and load-more rely on the refresh layout's own indicators.
     */
    private AnimationDrawable runAnimation;
    /**
     * Inflated once in initViews and given to the adapter, which shows it in place of rows while
     * the list is empty; loadNextPage gives it to the adapter again when a page comes back with an
     * empty body.
     */
    private View emptyView;
    /**
     * Page number of the last page requested. Back to 1 whenever page one replaces the list, and
     * one back when a load-more fails.
     */
    private int pageIndex;
    /**
     * Container inside emptyView that loadCollections makes visible when the first page holds no
     * items.
     */
    private LinearLayout emptyLayout;
    /**
     * Items the adapter is constructed with; the request callbacks clear, fill or append to this
     * one list in place and then call notifyDataSetChanged.
     */
    private List<MyCollectListBean> collections=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycollection;
    }

    @Override
    protected void initViews() {
        // Starting at 1 means the first load-more asks for page 2.
        pageIndex=1;
        initTitle();
        loadCollections();
        // run_anim has to be set before getDrawable so the returned drawable can be cast to
        // AnimationDrawable, which requires that resource to be an animation list.
        runAnimView .setImageResource(R.drawable. run_anim);
        runAnimation=(AnimationDrawable)runAnimView.getDrawable();
        LinearLayoutManager manager=new LinearLayoutManager(this);
        collectionList.setLayoutManager(manager);
        // Light grey row divider; its three sizes are given in dp and turned into pixels for this
        // screen's density.
        ColorDividerDecoration divider=new ColorDividerDecoration(
                Color.parseColor("#EBEBEB"),
                DpUtil.dp2px( this,.2f),
                DpUtil.dp2px(this,14f),
                DpUtil.dp2px(this,14f));
        collectionList.addItemDecoration(divider);
        collectionAdapter=new CollectionAdapter(collections,this);
        // Row taps go to openItem with the adapter and the tapped row view, which openItem needs
        // for the news zoom info.
        collectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openItem(adapter,view,position);
            }
        });
        collectionList.setAdapter(collectionAdapter);
        collectionAdapter.bindToRecyclerView(collectionList);
        // Pull-up appends the next page and pull-down replaces the list with page one; each
        // request closes its own indicator in onFinish.
        refreshLayout.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(View contentView) {
                loadNextPage();
            }

            @Override
            public void onRefresh(View contentView) {
                reloadCollections();
            }
        });
        // Inflated without a parent, so layout attributes on the root of activity_no_collection
        // are not applied when inflating.
        emptyView= LayoutInflater.from(this).inflate(R.layout.activity_no_collection,null);
        collectionAdapter.setEmptyView(emptyView);
        emptyLayout = (LinearLayout) emptyView.findViewById(R.id.lv_emptyview);
        ImageView view= (ImageView) emptyView.findViewById(R.id.iv_qubiechu);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image in the empty view leads to MainActivity; FLAG_ACTIVITY_SINGLE_TOP
                // reuses an instance already on top of the task instead of stacking a new one.
                Intent intent=new Intent(MyCollectionActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }
    /**
     * Pull-to-refresh. Fetches the first page (no page parameter) and replaces the whole list when
     * the response code is 0, so the next load-more asks for page 2 again. An empty body or a
     * non-zero code leaves the list unchanged.
     */
    private void reloadCollections() {
        RequestParams2 params=new RequestParams2();
        params.setModuleAction("collection","collected_news");
        // The user is identified by type and name from App.userInfo, and every request here also
        // sends version 1.1.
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
                    MyCollectBean collectBean= JsonUtils.fromJson(responseInfo.result,MyCollectBean.class);
                    if (collectBean.getResponse_code()==0){
                        // Resetting to 1 only after a good response keeps pageIndex in step with
                        // the list that is now shown.
                        pageIndex=1;
                        collections.clear();
                        collections.addAll(collectBean.list);
                        collectionAdapter.notifyDataSetChanged();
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
                // The pull-down indicator is closed here rather than in onSuccess, whose checks
                // can skip every update.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Load-more. The page counter advances before the request is sent and steps back if the
     * request fails, so the next load-more asks for the same page. Results are appended after the
     * existing items.
     */
    private void loadNextPage() {
        // Example: after the first page, pageIndex goes from 1 to 2 and "2" is sent; if the
        // request fails, onFailure brings it back to 1.
        pageIndex++;
        String pageText=String.valueOf(pageIndex);
        RequestParams2 params=new RequestParams2();
        params.setModuleAction("collection","collected_news");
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
                    MyCollectBean collectBean= JsonUtils.fromJson(responseInfo.result,MyCollectBean.class);
                    if (collectBean.getResponse_code()==0){
                        // New items follow the existing ones in server order, so earlier rows keep
                        // their positions.
                        for (MyCollectListBean listBean:collectBean.list){
                            collections.add(listBean);
                        }
                        collectionAdapter.notifyDataSetChanged();
                    }
                }else{
                    // An empty body gives the adapter the empty view again, which it shows only
                    // while the list has no items; pageIndex stays advanced.
                    collectionAdapter.setEmptyView(emptyView);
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
                // Closes the pull-up indicator whether or not onSuccess appended any items.
                refreshLayout.finishLoadMore();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume requests page one again and replaces whatever load-more had appended; on
        // code 0 pageIndex returns to 1.
        loadCollections();
    }

    private void openItem(BaseQuickAdapter adapter, View view, int position) {
        // The adapter returns the bean at the tapped position; its type code picks the screen.
        MyCollectListBean cardBean= (MyCollectListBean) adapter.getItem(position);
        // Example: type 5 opens the news detail screen and type 9 the image screen; type codes
        // outside 1 to 10 do nothing.
        switch (cardBean.getItemType()){
            case 1:
            case 2:
            case 3:
                WeiboDetailActivity.start(this, cardBean.id);
                break;
            case 4:
            case 5:
            case 6:
                // The news screen also gets zoom info taken from the tapped row view.
                NewsDetailActivity.launch(this, cardBean.id, ViewZoomUtil.getZoomInfo(view));
                break;
            case 7:
                // Video and image screens are started from the application context, not from this
                // activity.
                VideoActivity.start(getApplicationContext(), cardBean.id);
                break;
            case 8:
            case 9:
            case 10:
                ImagesActivity.launch(getApplicationContext(), cardBean.id);
                break;
            default:
                break;
        }
    }

    private void initTitle() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.my_favorite));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only closes this screen, returning to whatever started it.
                finish();
            }
        });
    }

    /**
     * Initial and on-resume load of the first page, shown with the running animation. The page
     * replaces the list; a page with no items empties it and reveals the empty layout.
     */
    private void loadCollections() {
        RequestParams2 params=new RequestParams2();
        params.setModuleAction("collection","collected_news");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("version","1.1");
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Started in onStart so the animation covers the whole request; onFinish stops it
                // and hides the view.
                runAnimation.start();
                runAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result) ){
                    MyCollectBean collectBean= JsonUtils.fromJson(responseInfo.result,MyCollectBean.class);
                    if (collectBean.getResponse_code()==0){
                        pageIndex=1;
                        if (collectBean.list.size()==0){
                            // Clearing is needed because an earlier resume may have filled the
                            // list; without it those old rows would stay on screen.
                            collections.clear();
                            collectionAdapter.notifyDataSetChanged();
                            emptyLayout .setVisibility(View.VISIBLE);
                        }else{
                            collections.clear();
                            collections.addAll(collectBean.list);
                            collectionAdapter.notifyDataSetChanged();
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

}
