/*
 * Shows one news item's detail screen. On creation it requests the article and its comments from
 * the server, then fills the headers, the subscribe and collect state and a WebView from the
 * returned detail, and lists recommended items that open further detail screens. Fetched comments
 * are replayed as scrolling room danmaku by a runnable on a background HandlerThread. The user's
 * own comment is first shown as a broadcast danmaku and, once the server accepts it, as a room
 * danmaku. Sharing uses a Umeng share board or per-platform buttons built from the loaded detail.
 * newsDetail stays null until the detail request succeeds, and danmuRunning, set in onResume and
 * cleared in onStop and onDestroy, is the flag the background loop polls.
 */
package com.ralnolor.newsapplication.ui.home.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anbetter.danmuku.DanMuView;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.NewsRcmdAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.Constants;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.base.BaseBean;
import com.ralnolor.newsapplication.bean.DanmuItemBean;
import com.ralnolor.newsapplication.bean.DanmuListFromServerBean;
import com.ralnolor.newsapplication.bean.DanmuSendResponseBean;
import com.ralnolor.newsapplication.bean.NewsDetailBean;
import com.ralnolor.newsapplication.bean.NewsItemDetailBean;
import com.ralnolor.newsapplication.bean.NewsRcmdBean;
import com.ralnolor.newsapplication.bean.UserInfoBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.ChannelUtil;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.FlyAnimHelper;
import com.ralnolor.newsapplication.util.ScreenUtil;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.danmu.DanmuController;
import com.ralnolor.newsapplication.danmu.model.DanmakuEntity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.widget.NoScrollListView;
import com.ralnolor.newsapplication.widget.ScrollViewChange;
import com.ralnolor.newsapplication.widget.webview.ImageJsInterface;
import com.ralnolor.newsapplication.widget.webview.CustomWebViewClient;
import com.ralnolor.newsapplication.widget.zoomutils.ZoomInfo;
import com.shuyu.frescoutil.FrescoHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lib.lhh.fiv.library.FrescoImageView;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.myScrollView)
    private ScrollViewChange scrollView;
    @ViewInject(R.id.linear)
    private LinearLayout linear_content;
    @ViewInject(R.id.detail_title_tv)
    private TextView detail_title_tv;
    @ViewInject(R.id.subscribe_not_allow_layout)
    private LinearLayout subscribe_not_allow_layout;
    @ViewInject(R.id.subscribe_is_allow_layout)
    private RelativeLayout subscribe_is_allow_layout;
    @ViewInject(R.id.weibo_head_iv)
    private FrescoImageView weibo_head_iv;
    @ViewInject(R.id.weibo_name_tv)
    private TextView weibo_name_tv;
    @ViewInject(R.id.weibo_time_tv)
    private TextView weibo_time_tv;
    @ViewInject(R.id.subscribe_img_btn)
    private ImageButton subscribe_img_btn;
    @ViewInject(R.id.detail_head_iv)
    private FrescoImageView detail_head_iv;
    @ViewInject(R.id.des_tv)
    private TextView des_tv;
    @ViewInject(R.id.content_webView)
    private WebView content_webView;
    @ViewInject(R.id.collect_btn)
    private ImageView collectButton;
    @ViewInject(R.id.share_btn)
    private ImageView shareButton;
    @ViewInject(R.id.weibo_share_icon)
    private ImageButton weibo_share_icon;
    @ViewInject(R.id.wechat_share_btn)
    private ImageButton wechat_share_btn;
    @ViewInject(R.id.friend_circle_share_btn)
    private ImageButton friend_circle_share_btn;
    @ViewInject(R.id.qq_share_icon)
    private ImageButton qq_share_icon;
    @ViewInject(R.id.qq_zone_share_icon)
    private ImageButton qq_zone_share_icon;
    @ViewInject(R.id.copy_url_icon)
    private ImageButton copy_url_icon;
    @ViewInject(R.id.no_collection)
    private TextView collection_tv;

    @ViewInject(R.id.statement_tv)
    private TextView statement_tv;

    /**
     * Frame animation taken from iv_run_anim. It is started when the detail request starts and
     * stopped when that request finishes.
     */
    private AnimationDrawable mAnimationDrawable;
    @ViewInject(R.id.iv_run_anim)
    private ImageView iv_run_anim;
    @ViewInject(R.id.rv_content_news)
    private RelativeLayout rv_content_news;


    /**
     * Whole parsed detail response; it is kept so the share code can read news_detail and its
     * share_* fields.
     */
    private NewsItemDetailBean newsItemDetail;
    /**
     * The news_detail part of the response. It is null until a response with code 0 arrives, which
     * is why the click handlers that read it return early while it is null.
     */
    private NewsDetailBean newsDetail;
    private Context context;
    @ViewInject(R.id.mytoolbar_sub)
    private ImageView toolbar_sub_icon;
    /**
     * Local collect state, boxed. It is first set in fillNewsDetail together with newsDetail, so
     * the collect click, which returns while newsDetail is null, only unboxes it once it holds a
     * value.
     */
    private Boolean collected;

    /**
     * Share outcome handler. It opens progressDialog on start and closes it on result, error and
     * cancel, so the dialog does not stay up whichever way a share ends.
     */
    private UMShareListener shareResultListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        // A successful share is also reported to the server through recordShare.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(NewsDetailActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
            recordShare();
            SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(NewsDetailActivity.this, "2131230909" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(NewsDetailActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
        }
    };


    private ProgressDialog progressDialog;
    /**
     * Mirrors is_subscribed from the detail (1 means subscribed) and is then flipped locally on
     * each subscribe click.
     */
    private Boolean subscribed;
    private NewsRcmdAdapter recommendAdapter;
    /**
     * Backing list handed to NewsRcmdAdapter. loadNewsDetail refills it in place with clear and
     * addAll, so the adapter keeps the same list reference and only needs notifyDataSetChanged.
     */
    private List<NewsRcmdBean> recommendItems = new ArrayList<>();
    /**
     * Filled by initSharePlatforms with the five SHARE_MEDIA entries that the share board also
     * displays.
     */
    public ArrayList<SnsPlatform> snsPlatforms = new ArrayList<SnsPlatform>();
    private WindowManager windowManager;
    private SHARE_MEDIA shareMedia;
    private String[] shareChannels = ChannelUtil.getChannels();
    /**
     * Share payload built by prepareShareWeb once the detail is loaded; the per-platform share
     * buttons attach it as media.
     */
    private UMWeb shareWeb;
    /**
     * Share board configured once in initViews; the share layout click opens it.
     */
    private ShareAction shareAction;
    private FlyAnimHelper flyAnimHelper = new FlyAnimHelper();
    @ViewInject(R.id.weibo_creat_time)
    private TextView mCreatTimeText;
    /**
     * A single entity reused by sendComment and by postComment's success callback. It is first
     * filled as a type 0 broadcast item, then overwritten as a type 1 room item when the server
     * replies.
     */
    private DanmakuEntity danmakuEntity = new DanmakuEntity();
    private UserInfoBean userInfo;

    @ViewInject(R.id.act_comment_et_reply)
    private EditText commentEditText = null;
    /**
     * Last trimmed comment. postComment's success callback reads this field rather than its
     * parameter, so the room danmaku shows whatever the field holds when the reply arrives.
     */
    private String commentText = null;

    /**
     * Written on the main thread by onResume, onStop and onDestroy, and read by the replay loop on
     * the HandlerThread; volatile makes each write visible to that loop.
     */
    private volatile boolean danmuRunning = false;
    /**
     * Comments from loadComments. The replay thread is started only when this list is non-null and
     * non-empty, so the runnable never iterates an unset list through that path.
     */
    private List<DanmuItemBean> danmuItems;
    private DanmuListFromServerBean danmuListResponse;
    private DanmuSendResponseBean danmuSendResponse;
    /**
     * 开关
     */
    private boolean danmuEnabled;
    /**
     * 弹幕控制器
     */
    private DanmuController danmuManager;
    /**
     * 房间弹幕
     */
    private DanMuView roomDanmuView;
    /**
     * 广播弹幕
     */
    private DanMuView broadcastDanmuView;
    @ViewInject(R.id.danmu_btn)
    private ImageButton danmu_btn;
    @ViewInject(R.id.danmu_tanchukuang)
    private LinearLayout danmu_tanchukuang;
    @ViewInject(R.id.act_comment_tv_reply)
    private Button danmuSendBtn;
    @ViewInject(R.id.danmu_switch_btn)
    private ImageView iv_danmu_switch_btn;
    @ViewInject(R.id.lv_danmu_switch_btn)
    private LinearLayout danmu_switch_btn;
    @ViewInject(R.id.lv_collect_btn)
    private LinearLayout collect_btn;
    @ViewInject(R.id.lv_share_btn)
    private LinearLayout share_layout;
    @ViewInject(R.id.gundong_danmu)
    private RelativeLayout gundong_danmu;
    @ViewInject(R.id.option_rl)
    private RelativeLayout scroll_bottom_rl;
    /**
     * Set to true on the first focus of the comment box and not reset anywhere in this class.
     * After that, every layout pass swaps the input panel and the bottom bar according to keyboard
     * state.
     */
    private boolean commentFocused;
    @ViewInject(R.id.relativeLayoutid)
    private RelativeLayout rootRelativeLayout;
    /**
     * Bound to the looper of the HandlerThread created in startDanmakuThread. It stays null until
     * comments load, so onResume and onDestroy test it before use.
     */
    private Handler danmuHandler;

    /**
     * Passes the news id under "id" and the zoom info under EXTRA_ZOOM_INFO.
     * FLAG_ACTIVITY_NEW_TASK allows starting from a Context that is not an Activity.
     */
    public static void launch(Context context, String newsId, ZoomInfo zoomInfo) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", newsId);
        intent.putExtra(EXTRA_ZOOM_INFO, zoomInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ViewInject(R.id.recommend_no_scroll_lv)
    private NoScrollListView recommendListView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_detail;
    }

    /**
     * Order matters here: the DanMuViews are prepared and registered before loadComments can start
     * the replay thread, and the adapter and listeners are set in the same main-thread pass that
     * issued the requests.
     */
    @Override
    protected void initViews() {
        context = this;
        // The cast on the next line requires run_anim to be an animation-list drawable; any other
        // drawable type throws ClassCastException here.
        iv_run_anim.setImageResource(R.drawable.run_anim);
        mAnimationDrawable = ((AnimationDrawable) iv_run_anim.getDrawable());

        //开启弹幕
        danmuEnabled = true;
        //fresco图片加载控制器
        Phoenix.init(this);
        // Sizes the cover to the full screen in both the layout params and the Phoenix loader, so
        // the decoded image matches the view it fills.
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        ViewGroup.LayoutParams params = simpleDraweeView.getLayoutParams();
        params.width= ScreenUtil.getScreenWidth(this);
        params.height= ScreenUtil.getScreenHeight(this);
        Phoenix.with(simpleDraweeView).setWidth(ScreenUtil.getScreenWidth(this)).setHeight(ScreenUtil.getScreenHeight(this));

        // 弹幕控制器
        danmuManager = new DanmuController(this, this);

        // 广播发出的弹幕
        broadcastDanmuView = (DanMuView) findViewById(R.id.danmaku_container_broadcast);
        // Each DanMuView is prepared before it is added as a parent of the controller.
        broadcastDanmuView.prepare();
        danmuManager.addParent(broadcastDanmuView);

        // 显示在房间内的弹幕
        roomDanmuView = (DanMuView) findViewById(R.id.danmaku_container_room);
        roomDanmuView.prepare();

        danmuManager.addParent(roomDanmuView);

        // Both requests are asynchronous and independent, so comments may arrive before or after
        // the detail.
        loadComments();
        loadNewsDetail();
        readZoomInfo();
        showBackButton();
        initSharePlatforms();
        // Hides the bottom bar while the content scrolls down and shows it again only for an
        // upward step of more than 5 px. For example, t going from 300 to 297 (dy -3) leaves it as
        // is, while 300 to 290 (dy -10) shows it, which stops small jitter from toggling it.
        scrollView.setScrollViewChangeListener(new ScrollViewChange.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(ScrollViewChange scrollView, int l, int t, int oldl, int oldt) {
                //滑动隐藏底部层

                int dy = t - oldt;
                if(dy>0){
                    scroll_bottom_rl.setVisibility(View.INVISIBLE);
                }else if(dy<-5) {
                    scroll_bottom_rl.setVisibility(View.VISIBLE);
                }

                //大于120时显示
                if(dy>0) {
                    if (t >= DpUtil.dp2px(NewsDetailActivity.this, 120)) {
                        // The null check keeps the avatar hidden if the page is scrolled before
                        // the detail has loaded.
                        if(newsDetail != null && newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)){
                            mytoolbar_headimg.setVisibility(View.VISIBLE);
                        }else {
                            mytoolbar_headimg.setVisibility(View.GONE);
                        }
                        mytoolbar_channel.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Any step with dy 0 or less lands here, and the toolbar items are hidden
                    // again only at or above the 120 dp mark.
                    if (t <= DpUtil.dp2px(NewsDetailActivity.this, 120)) {
                        mytoolbar_headimg.setVisibility(View.INVISIBLE);
                        mytoolbar_channel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        recommendAdapter = new NewsRcmdAdapter(recommendItems, this,
                R.layout.item_left_text_right_img);
        recommendListView.setAdapter(recommendAdapter);
        recommendListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        NewsRcmdBean recommendItem = recommendItems.get(position);
                        // Types 1 to 3 open a WeiboDetailActivity and types 4 to 6 open another
                        // detail screen with this screen's zoomInfo. Any other type is ignored.
                        switch (recommendItem.type) {
                            case 1:
                            case 2:
                            case 3:
                                WeiboDetailActivity.start(NewsDetailActivity.this, recommendItem.id);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                NewsDetailActivity.launch(NewsDetailActivity.this, recommendItem.id, zoomInfo);
                                break;
                        }

                    }
                });

        // The board shows five platforms plus one custom button. That button's label and keyword
        // are umeng_sharebutton_custom, and its icon is passed as the resource id of
        // R.drawable.jubao in string form.
        shareAction = new ShareAction(this).setDisplayList(
        SHARE_MEDIA.WEIXIN,
        SHARE_MEDIA.WEIXIN_CIRCLE,
        SHARE_MEDIA.SINA,
        SHARE_MEDIA.QQ,
        SHARE_MEDIA.QZONE)
        .addButton("umeng_sharebutton_custom","umeng_sharebutton_custom",String.valueOf(R.drawable.jubao),"umeng_sharebutton_custom")

        .setShareboardclickCallback(new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Does nothing until the detail has loaded, because both branches below need data from
            // it.
            if (newsDetail == null) {
                return;
            }
            // The custom button is recognised by its show word matching the label given to
            // addButton, and it opens ReportActivity for this channel instead of sharing.
            if(snsPlatform.mShowWord.equals("umeng_sharebutton_custom")) {
                ReportActivity.start(NewsDetailActivity.this,newsDetail.channel_id);
            }else{
                // Builds a fresh UMWeb for each click from newsItemDetail.news_detail instead of
                // using shareWeb, then shares directly to the chosen platform.
                UMWeb web = new UMWeb(newsItemDetail.news_detail.share_url);//分享链接
                web.setTitle(newsItemDetail.news_detail.share_title);//标题
                web.setDescription(newsItemDetail.news_detail.share_brief);//描述
                web.setThumb(new UMImage(NewsDetailActivity.this, newsItemDetail.news_detail.share_img));//分享icon
                new ShareAction(NewsDetailActivity.this)
                        .withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(shareResultListener)
                        .share();
            }

        }
    });
    }

    /**
     * Reports a completed share under module news_share, action share. A response code of 0 only
     * refreshes the recommendation list.
     */
    private  void  recordShare(){
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("news_share", "share");
        // The id comes from the current intent. Since onNewIntent calls setIntent, requests made
        // after a new intent carry the new id.
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                   BaseBean baseBean = JsonUtils.fromJson(responseInfo.result, BaseBean.class);
                    if (baseBean.getResponse_code() == 0) {
                        recommendAdapter.notifyDataSetChanged();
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
     * Called at the end of fillNewsDetail, so newsItemDetail is already non-null when it runs.
     */
    private void prepareShareWeb() {
        shareWeb = new UMWeb(newsItemDetail.news_detail.share_url);//分享链接
        shareWeb.setTitle(newsItemDetail.news_detail.share_title);//标题
        shareWeb.setThumb(new UMImage(this, newsItemDetail.news_detail.share_img));//分享icon
        shareWeb.setDescription(newsItemDetail.news_detail.share_brief);//描述
    }

    /**
     * Key shared by launch and readZoomInfo; both must use it for the zoom info to reach the new
     * screen.
     */
    private static final String EXTRA_ZOOM_INFO = "zooninfo";
    private ZoomInfo zoomInfo;

    /**
     * Leaves zoomInfo null when the starting intent carried no zoom extra.
     */
    private void readZoomInfo() {
        zoomInfo = getIntent().getParcelableExtra(EXTRA_ZOOM_INFO);
    }

    @ViewInject(R.id.zoomView)
    private View zoomView;

    /**
     * Waits for the first pre-draw so that zoomView has its measured height, and removes the
     * listener at once so the setup runs only once. The view starts squeezed to the source height
     * and grows to full height in 500 ms. For example, a 1000 px view opened from a 250 px source
     * gives scale 4, so the initial scaleY is 0.25, with the pivot at screenY plus 125.
     */
    private void playEnterAnimation() {
        zoomView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                zoomView.getViewTreeObserver().removeOnPreDrawListener(this);
                zoomInfo.getWidth();
                int zoomHeight = zoomInfo.getHeight();
                zoomInfo.getWidth();
                // Float division; zoomHeight comes from zoomInfo and sets how far the view is
                // shrunk at the start.
                final float scale = (float) zoomView.getHeight() / zoomHeight;
                zoomView.setPivotX(0);
                zoomView.setPivotY(zoomInfo.getScreenY() + zoomInfo.getHeight() / 2);
                zoomView.setScaleY(1 / scale);

                ViewPropertyAnimator animator = zoomView.animate();
                animator.scaleY(1);
                animator.setDuration(500);
                // zoomView is visible only while the animation runs. When it ends, the view is
                // hidden and the real content is shown in its place.
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        zoomView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        zoomView.setVisibility(View.GONE);
                        linear_content.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
                // Returning true lets the frame that triggered this callback draw.
                return true;
            }
        });
    }

    /**
     * Clears the list first, so calling this again does not add the five platforms twice.
     */
    private void initSharePlatforms() {
        snsPlatforms.clear();
        snsPlatforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
    }

    @ViewInject(R.id.back_btn_fl)
    private FrameLayout backButton;

    private void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }


    @ViewInject(R.id.mytoolbar_headimg)
    private FrescoImageView mytoolbar_headimg;
    @ViewInject(R.id.mytoolbar_channel)
    private TextView mytoolbar_channel;

    /**
     * Routes most buttons to onClick. The back button gets its own listener that just finishes the
     * screen.
     */
    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collectButton.setOnClickListener(this);
        weibo_head_iv.setOnClickListener(this);
        weibo_name_tv.setOnClickListener(this);
        subscribe_img_btn.setOnClickListener(this);
        collect_btn.setOnClickListener(this);
        danmu_switch_btn.setOnClickListener(this);

        share_layout.setOnClickListener(this);
        wechat_share_btn.setOnClickListener(this);
        friend_circle_share_btn.setOnClickListener(this);
        weibo_share_icon.setOnClickListener(this);
        qq_share_icon.setOnClickListener(this);
        qq_zone_share_icon.setOnClickListener(this);
        copy_url_icon.setOnClickListener(this);

        mytoolbar_headimg.setOnClickListener(this);
        mytoolbar_channel.setOnClickListener(this);

        danmu_btn.setOnClickListener(this);
        danmuSendBtn.setOnClickListener(this);
        // Gaining focus asks the input method to show the keyboard and marks commentFocused, which
        // turns on the layout-based panel switching below.
        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(hasFocus){
                    inputMethodManager.showSoftInput(v,0);
                }
                if(hasFocus){
                    commentFocused = true;
                }
            }
        });
        // Runs on every layout pass of the root, including those caused by the keyboard opening or
        // closing. While the keyboard is up the comment panel replaces the bottom bar, and the
        // reverse happens when it closes.
        rootRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 当键盘收起或展开时，此方法将被调用
                if(commentFocused){
                    if(isKeyboardShown(commentEditText.getRootView())){
                        danmu_tanchukuang.setVisibility(View.VISIBLE);
                        scroll_bottom_rl.setVisibility(View.INVISIBLE);
                    }else {
                        danmu_tanchukuang.setVisibility(View.INVISIBLE);
                        scroll_bottom_rl.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * 可见区域底部比根视图底部高出 128dp 以上时认为软键盘已弹出
     */
    private boolean isKeyboardShown(View rootView) {
        // The threshold is converted per device: at density 3 it is 384 px. With a root bottom of
        // 2000 px and a visible bottom of 1200 px the gap is 800 px, so the keyboard counts as
        // shown, while a small gap from system bars stays below the threshold.
        final int SOFT_KEYBOARD_MIN_HEIGHT = DpUtil.dp2px(NewsDetailActivity.this,128);

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > SOFT_KEYBOARD_MIN_HEIGHT;
    }

    /**
     * Click and layout listeners are installed in initData and initViews instead.
     */
    @Override
    protected void initListeners() {

    }

    /**
     * Requests module home, action news_detail for the id in the intent with version 1.1. Only a
     * response with code 0 sets newsDetail, refills the recommendations and fills the views.
     */
    private void loadNewsDetail() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("home", "news_detail");
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("version", "1.1");
        ApiRequestManager.getInstance().post(params,
                new RequestCallBack<String>() {

                    // The running animation is shown while the request is in flight.
                    @Override
                    public void onStart() {
                        super.onStart();
                        mAnimationDrawable.start();
                        iv_run_anim.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            newsItemDetail = JsonUtils.fromJson(responseInfo.result, NewsItemDetailBean.class);
                            if (newsItemDetail.getResponse_code() == 0) {

                                newsDetail = newsItemDetail.news_detail;

                                recommendItems.clear();
                                recommendItems.addAll(newsItemDetail.recommend);
                                recommendAdapter.notifyDataSetChanged();

                                fillNewsDetail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                    }

                    // Stops the loader and reveals the content container when the request
                    // finishes, whatever the success handler did with the body.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mAnimationDrawable.stop();
                        iv_run_anim.setVisibility(View.INVISIBLE);
                        rv_content_news.setVisibility(View.VISIBLE);

                    }
                });
    }

    /**
     * Requires newsDetail to be non-null; only loadNewsDetail's success path calls it. It branches
     * on is_allow_subscribe: a matching flag shows the channel block with the subscribe button,
     * any other value shows the plain source block with the publish time.
     */
    private void fillNewsDetail() {
        if(newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)) {
            FrescoHelper.loadFrescoImageCircle(mytoolbar_headimg, newsDetail.logo,R.drawable.icon_moren,false);
        }else {
            mytoolbar_headimg.setVisibility(View.GONE);

        }
        mytoolbar_channel.setText(newsDetail.name);
        detail_title_tv.setText(newsDetail.title);
        if (newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)) {
            subscribe_not_allow_layout.setVisibility(View.GONE);
            subscribe_is_allow_layout.setVisibility(View.VISIBLE);

            FrescoHelper.loadFrescoImageCircle(weibo_head_iv, newsDetail.logo,R.drawable.icon_moren,false);
            weibo_time_tv.setText(newsDetail.brief);
            weibo_name_tv.setText(newsDetail.name);
            // Only the value 1 counts as subscribed; any other value shows the subscribe button.
            if(newsDetail.is_subscribed ==1){
                subscribe_img_btn.setImageResource(R.drawable.yidingyue);
                subscribed = true;
            }else {
                subscribe_img_btn.setImageResource(R.drawable.subscribe_btn);
                subscribed = false;
            }
        } else {
            subscribe_not_allow_layout.setVisibility(View.VISIBLE);
            subscribe_is_allow_layout.setVisibility(View.GONE);

            FrescoHelper.loadFrescoImageCircle(detail_head_iv, newsDetail.logo,R.drawable.icon_moren,false);

            des_tv.setText(newsDetail.name);
            mCreatTimeText.setText(newsDetail.public_time);

        }
        // Only 0 counts as not collected; any other value is shown as collected.
        if(newsDetail.is_collected == 0){
            collected =false;
            collectButton.setImageResource(R.drawable.collect);
            collection_tv.setText("收藏");
        }else {
            collected =true;
            collectButton.setImageResource(R.drawable.yishoucang);
            collection_tv.setText("已收藏");
        }


        // JavaScript and DOM storage are turned on for the article page. LOAD_CACHE_ELSE_NETWORK
        // uses a cached copy even if it has expired and goes to the network only when there is
        // none.
        WebSettings webSettings = content_webView.getSettings();
        webSettings.setSupportZoom(true); //设置是否支持缩放
        webSettings.setBuiltInZoomControls(true);//启用原生的缩放控件
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setAppCacheEnabled(true);//开启缓存
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);  //开启 DOM storage API
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        content_webView.loadUrl(newsDetail.content_url);
        // Exposes an ImageJsInterface to the page's scripts under the name imagelistener.
        content_webView.addJavascriptInterface(new ImageJsInterface(context), "imagelistener");
        content_webView.setWebViewClient(new CustomWebViewClient());
        // Footer disclaimer with the channel name inserted.
        statement_tv.setText("原文来自"+newsDetail.name+",由BiuBiu有料优化排版，不代表BiuBiu有料观点，如果侵犯了您的版权，请联系我们及时删除！");
        // The share payload is built last, from the same response that filled the views.
        prepareShareWeb();
    }


    /**
     * Posting danmaku, collecting and subscribing all send userType "1" to LoginActivity. The
     * handlers that read newsDetail return while it is null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发表弹幕
            case R.id.danmu_btn:
                // 如果还未登录
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                    return;
                }
                danmu_tanchukuang.setVisibility(View.VISIBLE);

                // Focusing the box triggers its focus listener, which shows the keyboard and sets
                // commentFocused. The soft input mode also asks the window to keep the keyboard
                // visible.
                commentEditText.setFocusable(true);
                commentEditText.setFocusableInTouchMode(true);
                commentEditText.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case R.id.lv_danmu_switch_btn:
                // 弹幕开关
                if(danmuEnabled){
                    iv_danmu_switch_btn.setImageResource(R.drawable.close_danmu);
                    gundong_danmu.setVisibility(View.INVISIBLE);
                }else {
                    iv_danmu_switch_btn.setImageResource(R.drawable.open_danmu);
                    gundong_danmu.setVisibility(View.VISIBLE);
                }
                danmuEnabled = !danmuEnabled;

                break;
            case R.id.lv_collect_btn:
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                    return;
                }
                if (newsDetail == null) {
                    return;
                }
                // Both branches send the same add_collection request. The state shown is chosen
                // here from the local collected flag and flipped before any reply arrives.
                if(collected){
                    // 已收藏，则取消
                    addCollection();
                    collection_tv.setText("收藏");
                    ToastUtil.show("取消收藏成功");
                    collected = !collected;
                    collectButton.setImageResource(R.drawable.collect);
                    return;
                }
                addCollection();
                collection_tv.setText("已收藏");
                ToastUtil.show("收藏成功");
                collected = !collected;
                collectButton.setImageResource(R.drawable.yishoucang);

                break;
            case R.id.lv_share_btn:

                // Opens the share board configured in initViews with no background shape behind
                // the items.
                ShareBoardConfig config = new ShareBoardConfig();
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                shareAction.open(config);
                break;
            case R.id.weibo_head_iv:
            case R.id.weibo_name_tv:
                if (newsDetail == null) {
                    return;
                }
                SubDetaActivity.start(this,newsDetail.channel_id);
                break;
            case R.id.subscribe_img_btn:
                //订阅
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                    return;
                }
                if (newsDetail == null) {
                    return;
                }
                // As with collecting, the same add_subscription request is sent either way, and
                // the icon, toast and flag flip locally at once.
                if(!subscribed){
                    addSubscription();
                    ToastUtil.show("已订阅");
                    subscribe_img_btn.setImageResource(R.drawable.yidingyue);
                }else {
                    addSubscription();
                    ToastUtil.show("已取消");
                    subscribe_img_btn.setImageResource(R.drawable.subscribe_btn);
                }
                subscribed = !subscribed;
                break;
            case R.id.wechat_share_btn:
                if (newsDetail == null) {
                    return;
                }
                // Each platform button shares newsDetail.share_title as text and shareWeb as media
                // to one fixed SHARE_MEDIA target, reporting through shareResultListener.
                new ShareAction(this).withText(newsDetail.share_title).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareResultListener).share();
                break;
            case R.id.friend_circle_share_btn:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(this).withText(newsDetail.share_title).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareResultListener).share();
                break;
            case R.id.weibo_share_icon:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(this).withText(newsDetail.share_title).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.SINA).setCallback(shareResultListener).share();
                break;
            case R.id.qq_share_icon:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(this).withText(newsDetail.share_title).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.QQ).setCallback(shareResultListener).share();
                break;
            case R.id.qq_zone_share_icon:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(this).withText(newsDetail.share_title).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.QZONE).setCallback(shareResultListener).share();
                break;
            case R.id.copy_url_icon:
                if (newsDetail == null) {
                    return;
                }
                // Uses the android.text ClipboardManager, whose setText places plain text on the
                // system clipboard.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(newsDetail.share_url);
                Toast.makeText(this, "成功复制到粘贴板~", Toast.LENGTH_SHORT).show();
                break;
            case R.id.act_comment_tv_reply:
                // 发送弹幕
                sendComment();
                break;
            case R.id.mytoolbar_headimg:
            case R.id.mytoolbar_channel:
                // The toolbar avatar and name lead to the channel page only when the channel
                // allows subscription.
                if (newsDetail != null && newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)) {
                    SubDetaActivity.start(this,newsDetail.channel_id);
                }
                break;
        }
    }

    /**
     * Posts module collection, action add_collection for the current id and user. The reply is
     * parsed as NewsItemDetailBean only to read its response code; code 0 refreshes the
     * recommendation list.
     */
    private void addCollection() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("collection", "add_collection");
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    NewsItemDetailBean createCollectionBean = JsonUtils.fromJson(responseInfo.result, NewsItemDetailBean.class);
                    if (createCollectionBean.getResponse_code() == 0) {
                        recommendAdapter.notifyDataSetChanged();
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
     * Posts module subscription, action add_subscription for newsDetail's channel_id, so callers
     * must check newsDetail first. Any non-empty body refreshes the recommendation list without
     * the response code being read.
     */
    private void addSubscription() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "add_subscription");
        params.addParam("channel_id", newsDetail.channel_id);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    recommendAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Umeng share SDK can complete shares that returned through
        // another activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the share SDK save its own state with the activity.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the intent returned by getIntent; nothing is reloaded here, so the screen
        // keeps its old content until a request is made with the new id.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Re-arms the replay loop. removeCallbacks drops any queued copy so at most one waits in
        // the queue. On the first resume the handler is still null, and startDanmakuThread posts
        // the runnable once comments arrive.
        super.onResume();
        danmuRunning = true;
        if (danmuHandler != null) {
            danmuHandler.removeCallbacks(danmuRunnable);
            danmuHandler.post(danmuRunnable);
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
        // The loop checks this flag only after a full pass over danmuItems. With 10 comments, up
        // to about 5 s of sends can still follow.
        danmuRunning = false;
    }

    /**
     * Runs on the HandlerThread and blocks it for as long as danmuRunning stays true, so a second
     * posted copy waits until this one returns. Each comment becomes a type 1 room danmaku
     * followed by a 500 ms pause.
     */
    Runnable danmuRunnable = new Runnable() {
        @Override
        public void run() {
            while (danmuRunning) {
                for (DanmuItemBean danmuItemBean: danmuItems) {
                    new Random().nextInt(2000);
                    DanmakuEntity danmakuEntity = new DanmakuEntity();
                    danmakuEntity.setType(1);
                    danmakuEntity.setId(danmuItemBean.getId());
                    danmakuEntity.setName(danmuItemBean.getName());
                    danmakuEntity.setAvatar(danmuItemBean.getHead_img());
                    // The displayed level is the server level plus one, so "4" becomes 5. A
                    // non-numeric user_level or praise_count makes parseInt throw.
                    danmakuEntity.setLevel(Integer.parseInt(danmuItemBean.getUser_level())+1);
                    danmakuEntity.setContent(danmuItemBean.getContent());
                    danmakuEntity.setPraiseCount(Integer.parseInt(danmuItemBean.getPraise_count()));
                    danmakuEntity.setPraised(danmuItemBean.is_praise);
                    addRoomDanmaku(danmakuEntity);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Requests module comment, action index for this news id. A response with code 0 stores the
     * comments and starts the replay thread when there is at least one.
     */
    private void loadComments() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("comment", "index");
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            danmuListResponse = JsonUtils.fromJson(responseInfo.result, DanmuListFromServerBean.class);
                            if(danmuListResponse.getResponse_code() == 0){

                                danmuItems = danmuListResponse.getComments();
                                if (danmuItems != null && !danmuItems.isEmpty()) {
                                    startDanmakuThread();
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 添加广播弹幕
     *
     * @param entity
     */
    private void addBroadcastDanmaku(DanmakuEntity entity) {
        // The null check skips sends after onDestroy has released and cleared the controller.
        if (danmuManager != null) {
            danmuManager.send(entity, true);
        }
    }

    /**
     * 添加房间弹幕
     *
     * @param entity
     */
    private void addRoomDanmaku(DanmakuEntity entity) {
        if (danmuManager != null) {
            danmuManager.send(entity, false);
        }
    }
    /**
     * Each call creates and starts a new HandlerThread, named with the news id, and binds
     * danmuHandler to its looper before posting the replay runnable.
     */
    private void startDanmakuThread(){
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread" + getIntent().getStringExtra("id"));
        handlerThread.start();
        danmuHandler = new Handler(handlerThread.getLooper());
        danmuHandler.post(danmuRunnable);
    }

    /**
     * 开启一个连续不断的弹幕模拟
     */
    private void startDanmakuSimulation() {
        // Sends invented comments while danmuEnabled is true, each followed by a random pause. For
        // a draw of 37 the text starts with "3737" and the thread sleeps 37 ms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (danmuEnabled) {
                    int num = new Random().nextInt(2000);
                    String commentText = "" + num + num;

                    DanmakuEntity entity = new DanmakuEntity();
                    entity.setType(1);
                    entity.setName("小A");
                    entity.setAvatar("http://avatar.example/default/100");
                    entity.setLevel(23);
                    entity.setContent(commentText + "合设计的粉红色的九分裤红烧豆腐~");
                    entity.setPraiseCount(23);

                    addRoomDanmaku(entity);

                    try {
                        Thread.sleep(num);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    commentCounter += 1;
                }
            }
        }).start();
    }
    /**
     * Counts the simulated comments sent by startDanmakuSimulation.
     */
    int commentCounter = 1;


    @Override
    protected void onDestroy() {
        // Stops both loops through their flags and drops a queued replay runnable. The controller
        // is released and then nulled, so later add*Danmaku calls from background threads do
        // nothing.
        super.onDestroy();
        danmuRunning = false;
        if (danmuHandler != null) {
            danmuHandler.removeCallbacks(danmuRunnable);
        }
        danmuEnabled = false;
        if (danmuManager != null) {
            danmuManager.release();
        }
        danmuManager = null;

        UMShareAPI.get(this).release();

        // Glide's disk cache is cleared on a separate thread after a 10 s delay, since Glide
        // requires clearDiskCache off the main thread; the memory cache is cleared here on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Glide.get(NewsDetailActivity.this).clearDiskCache();
            }
        }).start();
        Glide.get(this).clearMemory();
        CacheUtil.clearCache();
        System.gc();
    }

    /**
     * 发送评论
     */
    private void sendComment(){

        // Input is trimmed, so "  hi  " becomes "hi". Whitespace-only input is treated as empty:
        // it triggers the prompt and is left in the box.
        commentText = commentEditText.getText().toString().trim();
        if(TextUtils.isEmpty(commentText))
            ToastUtil.show("亲，请输入评论!");
        else {
            if (!TextUtils.isEmpty(commentText)) {
                // The local echo goes out first as a broadcast with the nickname prefix, for
                // example "Ann : hi", before the server has answered.
                danmakuEntity.setType(0);
                danmakuEntity.setName(App.userInfo.nickName);
                danmakuEntity.setAvatar(App.userInfo.headImg);
                danmakuEntity.setLevel(App.userInfo.userLevel);
                danmakuEntity.setContent(App.userInfo.nickName + " : " + commentText);
                danmakuEntity.setPraiseCount(0);

                addBroadcastDanmaku(danmakuEntity);
                postComment(commentText);
            }
            // The box is emptied right after sending, without waiting for the server reply.
            commentEditText.setText("");
        }
    }
    /**
     * 添加评论
     *
     * @param comment
     */
    private void postComment(final String comment) {
        // Posts module comment, action add_comment with the text and user. Code 0 turns the shared
        // danmakuEntity into a type 1 room item with the comment id from the server and the text
        // without the nickname prefix, marked as not praised.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("comment", "add_comment");
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("content", comment);

        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            danmuSendResponse = JsonUtils.fromJson(responseInfo.result, DanmuSendResponseBean.class);
                            if(danmuSendResponse.getResponse_code() == 0){

                                ToastUtil.show("恭喜您成功BiuBiu一条辣眼睛的弹幕！");
                                danmakuEntity.setType(1);
                                danmakuEntity.setId(danmuSendResponse.getInfo().getComment_id());
                                danmakuEntity.setName(App.userInfo.nickName);
                                danmakuEntity.setAvatar(App.userInfo.headImg);
                                danmakuEntity.setLevel(App.userInfo.userLevel);
                                danmakuEntity.setContent(commentText);
                                danmakuEntity.setPraiseCount(0);
                                danmakuEntity.setPraised("0");
                                addRoomDanmaku(danmakuEntity);

                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }



}
