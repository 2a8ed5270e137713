/*
 * Shows one feed item's detail page, with floating danmaku comments, sharing, collecting and
 * channel subscription. initViews starts two independent server requests keyed by the "id" intent
 * extra. The detail reply fills the header, web content, recommended list and share payload. The
 * comment reply starts a background HandlerThread that repeatedly feeds every comment to the
 * DanmuController. Until the detail reply arrives with response code 0, newsDetail and detailBean
 * are null, so click and share handlers test newsDetail first. The danmaku loop is gated by
 * threadRunning, which onResume sets and onStop and onDestroy clear.
 */
package com.ralnolor.newsapplication.ui.home.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.anbetter.danmuku.DanMuView;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.utils.DensityUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.NewsRcmdAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseBean;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.DanmuItemBean;
import com.ralnolor.newsapplication.bean.DanmuListFromServerBean;
import com.ralnolor.newsapplication.bean.DanmuSendResponseBean;
import com.ralnolor.newsapplication.bean.IsSubcribedBean;
import com.ralnolor.newsapplication.bean.NewsDetailBean;
import com.ralnolor.newsapplication.bean.NewsItemDetailBean;
import com.ralnolor.newsapplication.bean.NewsRcmdBean;
import com.ralnolor.newsapplication.http.Constants;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.SpanTextBuilder;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.danmu.DanmuController;
import com.ralnolor.newsapplication.danmu.model.DanmakuEntity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.widget.NoScrollListView;
import com.ralnolor.newsapplication.widget.ScrollViewChange;
import com.ralnolor.newsapplication.widget.webview.CustomWebViewClient;
import com.ralnolor.newsapplication.widget.webview.ImageJsInterface;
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

/**
 * 描述:微博详情页
 */

public class WeiboDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key written by start() and read back through getIntent() by every request here:
     * detail, comments, share record, collection and comment posting.
     */
    private static final String NEWS_ID = "id";

    /**
     * Mirrors the server's is_collected after the detail loads; the collect button then flips it
     * locally on each tap without waiting for a reply.
     */
    private boolean collected;

    /**
     * True when the detail reply has is_subscribed == 1; the subscribe button flips it locally on
     * each tap.
     */
    private boolean subscribed;
    /**
     * Share board built in initViews and opened by the share button; its callback builds a fresh
     * UMWeb per tap.
     */
    private ShareAction shareAction;
    /**
     * Share payload used by the individual share buttons; it is null until initShareData runs
     * after a successful detail load.
     */
    private UMWeb shareWeb;
    /**
     * The news_detail part of the detail reply; null before that reply succeeds, which is what the
     * null checks in onClick and the share board guard against.
     */
    private NewsDetailBean newsDetail;
    private NewsRcmdAdapter newsAdapter;
    private ProgressDialog progressDialog;
    /**
     * Frame animation taken from runAnimView; the detail request starts it in onStart and stops it
     * in onFinish.
     */
    private AnimationDrawable animationDrawable;

    @ViewInject(R.id.weibo_recommend_no_scroll_lv) private NoScrollListView recommendListView;
    @ViewInject(R.id.statement_tv) private TextView statementText;

    @ViewInject(R.id.collect_btn) private ImageView collectIcon;
    @ViewInject(R.id.no_collection) private TextView noCollectionText;
    @ViewInject(R.id.lv_collect_btn) private LinearLayout collectBtn;
    @ViewInject(R.id.lv_danmu_switch_btn) private LinearLayout danmuSwitchBtn;
    @ViewInject(R.id.qq_share_icon) private ImageButton qqShareIcon;
    @ViewInject(R.id.lv_share_btn) private LinearLayout shareBtn;
    @ViewInject(R.id.qq_zone_share_icon) private ImageButton qqZoneShareIcon;
    @ViewInject(R.id.copy_url_icon) private ImageButton copyUrlIcon;
    @ViewInject(R.id.mytoolbar_headimg) private FrescoImageView headImage;
    @ViewInject(R.id.mytoolbar_channel) private TextView channelText;
    @ViewInject(R.id.lv_mytoolbar) private LinearLayout toolbarLayout;
    @ViewInject(R.id.weibo_head_iv) private FrescoImageView headIconView;
    @ViewInject(R.id.weibo_name_tv) private TextView nameText;
    @ViewInject(R.id.weibo_time_tv) private TextView timeText;
    @ViewInject(R.id.content_webView) private WebView webView;
    @ViewInject(R.id.subscribe_img_btn) private ImageButton subscribeBtn;


    @ViewInject(R.id.rv_content_weibo)private RelativeLayout contentLayout;
    @ViewInject(R.id.iv_run_anim)
    private ImageView runAnimView;
    /**
     * The same layout id is injected twice, once as ScrollView and once as ScrollViewChange; the
     * scroll listener needs the second type.
     */
    @ViewInject(R.id.weibo_scrollview) private ScrollView scrollView;
    @ViewInject(R.id.wechat_share_btn) private ImageButton wechatShareBtn;
    @ViewInject(R.id.friend_circle_share_btn) private ImageButton friendCircleShareBtn;
    @ViewInject(R.id.weibo_share_icon) private ImageButton weiboShareIcon;

    /**
     * Shared by reference with newsAdapter, so any change to it must be followed by
     * notifyDataSetChanged; the detail reply appends to it rather than replacing it.
     */
    private List<NewsRcmdBean> recommendList = new ArrayList<>();
    /**
     * The whole parsed detail reply; the share board and initShareData read the share fields
     * through it.
     */
    private NewsItemDetailBean detailBean;

    @ViewInject(R.id.back_btn_fl) private FrameLayout backButtonLayout;
    @ViewInject(R.id.weibo_scrollview) private ScrollViewChange scrollViewChange;

    @ViewInject(R.id.danmu_btn)private ImageButton danmuBtn;
    @ViewInject(R.id.act_comment_et_reply)
    private EditText commentEdit;
    @ViewInject(R.id.danmu_tanchukuang)private LinearLayout danmuPanel;
    @ViewInject(R.id.act_comment_tv_reply)
    private Button replyBtn;
    @ViewInject(R.id. danmu_switch_btn)  private ImageView danmuSwitchIcon;
    @ViewInject(R.id.gundong_danmu)private RelativeLayout danmuScrollLayout;
    @ViewInject(R.id.option_rl)private RelativeLayout optionLayout;
    @ViewInject(R.id.relativeLayoutid) private RelativeLayout rootLayout;

    /**
     * Holds the last trimmed comment; postComment's success callback reads this field, so a second
     * send before the first reply arrives changes what the first reply displays.
     */
    private String commentText = null;
    /**
     * Starts true in initViews. The danmu switch toggles it and onDestroy clears it; it is also
     * the loop condition of startFakeDanmakuThread.
     */
    private boolean danmuEnabled;

    private Context context; //上下文
    private DanMuView roomDanmuView; //房间弹幕
    private DanMuView broadcastDanmuView; //广播弹幕
    private DanmuController danmuController; //弹幕控制器

    /**
     * Bound to the looper of the HandlerThread made in startDanmakuThread; null until the comment
     * list arrives non-empty, hence the checks in onResume and onDestroy.
     */
    private Handler danmakuHandler;

    // 请求弹幕的数据
    private DanmuListFromServerBean danmuListBean;
    /**
     * Parsed reply of the last add_comment post; its comment id is copied onto the confirmed
     * danmaku.
     */
    private DanmuSendResponseBean sendResponseBean;
    /**
     * Comment list from the server; danmakuRunnable iterates it on the handler thread.
     */
    private List<DanmuItemBean> danmuItems;

    // 复用的弹幕实体
    private DanmakuEntity danmakuEntity = new DanmakuEntity();

    /**
     * Written on the main thread by the lifecycle methods and read by the loop on the handler
     * thread, so it is volatile to make each write visible to that loop.
     */
    private volatile boolean threadRunning = false;

    /**
     * Set to true only once the comment field gains focus; until then the global layout listener
     * leaves the danmu panel and options bar alone.
     */
    private boolean commentFocused;

    /**
     * Makes the channel name in the statement text clickable; onClick reads newsDetail.channel_id,
     * which is set before showNewsDetail attaches this span.
     */
    ClickableSpan channelSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            SubDetaActivity.start(getApplication(),newsDetail.channel_id);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super skips the default link color and underline, so only this fixed
            // color is applied.
            ds.setColor(Color.parseColor("#27A6DC"));//设置文字颜色
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weibo_detail;
    }

    /**
     * Shared callback for every share made from this page; only a successful result records the
     * share on the server.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The progress dialog shown here is closed by whichever of the other three callbacks
            // fires.
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WeiboDetailActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
            // Reports the share to the server before the dialog is closed.
            recordShare();
            SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(WeiboDetailActivity.this, "2131230909" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(WeiboDetailActivity.this,R.string.share_cancel, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Posts a news_share/share request with the intent id and the current user; on response code 0
     * it only refreshes the recommended list, and a nonzero code or empty body is ignored.
     */
    private void recordShare() {
        RequestParams2 params2 = new RequestParams2();
        params2.setModuleAction("news_share", "share");
        params2.addParam("news_id",getIntent().getStringExtra(NEWS_ID));
        params2.addParam("user_type", App.userInfo.userType);
        params2.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params2, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    BaseBean baseBean = JsonUtils.fromJson(responseInfo.result, BaseBean.class);
                    // A nonzero response_code is treated as a rejected request and dropped
                    // silently.
                    if (baseBean.getResponse_code() != 0) {
                        return;
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * The back area starts visible and simply finishes this activity; there is no result to
     * return.
     */
    private void setupBackButton() {
        backButtonLayout.setVisibility(View.VISIBLE);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeiboDetailActivity.this.finish();
            }
        });
    }

    /**
     * Order matters here: each DanMuView is prepared before it is added to the controller, and
     * both requests are fired before the scroll, list and share listeners are set.
     */
    @Override
    protected void initViews() {
        context = this;
        danmuEnabled = true;
        Phoenix.init(this);
        // Sizes the cover image view to the full display width and height, in pixels from
        // DensityUtil.
        SimpleDraweeView backgroundView = (SimpleDraweeView)findViewById(R.id.sdv_cover);
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        params.width = DensityUtil.getDisplayWidth(context);
        params.height = DensityUtil.getDisplayHeight(context);
        Phoenix.with(backgroundView)
                .setWidth(DensityUtil.getDisplayWidth(context))
                .setHeight(DensityUtil.getDisplayHeight(context));

        //初始化弹幕控制器
        danmuController = new DanmuController(this,this);

        //初始化广播弹幕容器
        broadcastDanmuView = (DanMuView) findViewById(R.id.danmaku_container_broadcast);
        //开启弹幕的的显示
        broadcastDanmuView.prepare();
        //设置弹幕控制器
        danmuController.addParent(broadcastDanmuView);

        //初始化房间弹幕容器
        roomDanmuView = (DanMuView) findViewById(R.id.danmaku_container_room);
        //开启弹幕的的显示
        roomDanmuView.prepare();
        //设置弹幕控制器
        danmuController.addParent(roomDanmuView);

        // Both calls are asynchronous and independent, so danmaku may start before or after the
        // detail page is shown.
        loadComments();
        loadNewsDetail();
        setupBackButton();

        // The cast below only works because run_anim is a frame animation resource; getDrawable
        // returns the AnimationDrawable that loadNewsDetail starts and stops.
        runAnimView.setImageResource(R.drawable.run_anim);
        animationDrawable = (AnimationDrawable) runAnimView.getDrawable();

        scrollViewChange.setScrollViewChangeListener(new ScrollViewChange.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(ScrollViewChange scrollView, int x, int y, int oldx, int oldy) {
                // A positive delta means the content moved up, with the user reading further down.
                int deltaY = y - oldy;

                // Hides the bottom options bar on any downward move, but shows it again only when
                // the move back up exceeds 5 px, so small jitters do not flicker it. For example,
                // going from 298 to 300 hides it, going from 298 to 296 changes nothing, and going
                // from 298 to 290 shows it.
                if(deltaY > 0) {
                    optionLayout.setVisibility(View.INVISIBLE);
                }else {
                    if(deltaY < -5) {
                        optionLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The toolbar avatar and channel name appear once the view is scrolled down past
                // 120 dp (360 px at density 3). They disappear when scrolling up at or above that
                // point; other positions keep their current state.
                if (deltaY > 0) {
                    if (y >= DpUtil.dp2px(WeiboDetailActivity.this, 120)) {
                        // The avatar appears only for channels whose is_allow_subscribe equals the
                        // allow flag; the null check covers scrolling before the detail has
                        // loaded.
                        if (newsDetail != null && newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)) {
                            headImage.setVisibility(View.VISIBLE);
                        } else {
                            headImage.setVisibility(View.GONE);
                        }
                        channelText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (y <= DpUtil.dp2px(WeiboDetailActivity.this, 120)) {
                        headImage.setVisibility(View.INVISIBLE);
                        channelText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // The adapter holds recommendList itself, so the detail reply can fill the list later and
        // just notify.
        newsAdapter =new NewsRcmdAdapter(recommendList
                ,this
                , R.layout.item_left_text_right_img);
        recommendListView.setAdapter(newsAdapter);

        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used directly as the index into recommendList.
                NewsRcmdBean bean = recommendList.get(i);
                Log.e("=====","===position=="+i+"======="+"id="+bean.id+"=="+"type="+bean.type);

                // Types 1 to 3 open another instance of this page with the item id, and types 4 to
                // 6 open NewsDetailActivity. Any other type does nothing.
                switch (bean.type) {
                    case 1:
                    case 2:
                    case 3:
                        //微博
                        WeiboDetailActivity.start(WeiboDetailActivity.this, bean.id);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        //新闻
                        NewsDetailActivity.launch(WeiboDetailActivity.this,bean.id,null);
                        break;
                    default:
                        break;
                }
            }
        });

        // The board lists five platforms plus one custom button whose keyword and show word are
        // both "umeng_sharebutton_custom". The callback tells the custom button apart by that show
        // word.
        shareAction = new ShareAction(this)
                .setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE )
                .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom", String.valueOf(R.drawable.jubao), "umeng_sharebutton_custom")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // newsDetail and detailBean are assigned in the same success callback, so
                        // this one check covers the detailBean reads below.
                        if (newsDetail == null) {
                            return;
                        }
                        // The custom button opens ReportActivity for the channel; every other
                        // entry shares a UMWeb built from the current share fields to the tapped
                        // platform.
                        if(snsPlatform.mShowWord.equals("umeng_sharebutton_custom")){
                            ReportActivity.start(WeiboDetailActivity.this,newsDetail.channel_id);
                        }else {
                            UMWeb web = new UMWeb(detailBean.news_detail.share_url);

                            web.setTitle(detailBean.news_detail.share_title);
                            web.setDescription(detailBean.news_detail.share_brief);
                            web.setThumb(new UMImage(getApplicationContext(), detailBean.news_detail.share_img));
                            new ShareAction(WeiboDetailActivity.this)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(shareListener).share();
                        }
                    }
                });
    }

    /**
     * Routes all button clicks to onClick and installs two listeners that together switch between
     * the bottom options bar and the danmu input panel while the keyboard is up.
     */
    @Override
    public void initData() {
        subscribeBtn.setOnClickListener(this);
        headIconView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        toolbarLayout.setOnClickListener(this);

        //底部功能
        collectBtn.setOnClickListener(this);
        danmuSwitchBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        headImage.setOnClickListener(this);
        channelText.setOnClickListener(this);

        //分享按钮
        wechatShareBtn.setOnClickListener(this);
        friendCircleShareBtn.setOnClickListener(this);
        weiboShareIcon.setOnClickListener(this);
        qqShareIcon.setOnClickListener(this);
        qqZoneShareIcon.setOnClickListener(this);
        copyUrlIcon.setOnClickListener(this);


        danmuBtn.setOnClickListener(this);
        replyBtn.setOnClickListener(this);

        //监听输入键盘是否打开
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the comment field asks for the soft keyboard and records the
                // focus, which arms the layout listener below.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v,0);
                }
                if(hasFocus) {
                    commentFocused = true;
                }
            }
        });

        //给根布局添加布局变化监听器
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(commentFocused) {
                    if(isKeyboardShown(commentEdit.getRootView())) {
                        danmuPanel.setVisibility(View.VISIBLE);
                        optionLayout.setVisibility(View.INVISIBLE);
                    }else {
                        danmuPanel.setVisibility(View.INVISIBLE);
                        optionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Treats a gap of more than 128 dp between the root view's bottom and the visible frame's
     * bottom as an open keyboard. At density 3 the threshold is 384 px, so root bottom 1920 with
     * visible bottom 1100 (gap 820) counts as shown, while a gap of 0 does not.
     */
    private boolean isKeyboardShown(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rootView.getBottom() - rect.bottom > DpUtil.dp2px(this, 128);
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Posts home/news_detail with the intent id, the user and version "1.1". onFinish hides the
     * loading animation and reveals the content layout even when the request fails or the reply is
     * rejected.
     */
    private void loadNewsDetail() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("home", "news_detail");
        params.addParam("news_id",getIntent().getStringExtra(NEWS_ID));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("version","1.1");

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                animationDrawable.start();
                runAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {

                    // Stored in the field before the code check, so detailBean can hold a rejected
                    // reply while newsDetail stays null.
                    detailBean = JsonUtils.fromJson(responseInfo.result, NewsItemDetailBean.class);
                    if (detailBean.getResponse_code() != 0) {
                        return;
                    }

                    newsDetail = detailBean.news_detail;

                    // The recommended items are appended to the shared list and then the adapter
                    // is told to redraw.
                    recommendList.addAll(detailBean.recommend);
                    newsAdapter.notifyDataSetChanged();

                    showNewsDetail(newsDetail);
                    // Must follow the assignment of detailBean above, since initShareData reads
                    // the share fields through it.
                    initShareData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                animationDrawable.stop();
                runAnimView.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds the header, subscription and collection state, statement text and web content from one
     * detail object; the caller only passes the news_detail of a reply with response code 0.
     */
    private void showNewsDetail(NewsDetailBean newsDetail) {
        // Non-subscribable channels get neither a toolbar avatar nor a subscribe button.
        if(newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)){
            FrescoHelper.loadFrescoImageCircle(headImage, newsDetail.logo, R.drawable.icon_moren, false);
            subscribeBtn.setVisibility(View.VISIBLE);
        }else {
            headImage.setVisibility(View.GONE);
            subscribeBtn.setVisibility(View.GONE);
        }

        channelText.setText(newsDetail.name);

        // Only the value 1 counts as subscribed; any other value shows the subscribe button.
        if (newsDetail.is_subscribed == 1) {
            subscribeBtn.setImageResource(R.drawable.yidingyue);
            subscribed = true;
        } else {
            subscribeBtn.setImageResource(R.drawable.subscribe_btn);
            subscribed = false;
        }

        // Only 0 counts as not collected; any other value shows the collected icon.
        if(newsDetail.is_collected == 0) {
            collected = false;
            collectIcon.setImageResource(R.drawable.collect);
        }else {
            collected = true;
            collectIcon.setImageResource(R.drawable.yishoucang);
        }

        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span would
        // draw but not respond.
        statementText.setMovementMethod(LinkMovementMethod.getInstance());
        statementText.setText(SpanTextBuilder.from("原文来自").append(newsDetail.name).setClickSpan(channelSpan).build());


        FrescoHelper.loadFrescoImageCircle(headIconView,newsDetail.logo,R.drawable.icon_moren,false);
        timeText.setText(newsDetail.brief);
        nameText.setText(newsDetail.name);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript is enabled so page scripts can call the object registered below under the
        // name "imagelistener".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
        // and goes to the network only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(newsDetail.content_url);

        webView.addJavascriptInterface(new ImageJsInterface(context),"imagelistener");

        //添加监听
        webView.setWebViewClient(new CustomWebViewClient());

        statementText.setText("原文来自"+newsDetail.name+",由ExampleNews优化排版，不代表ExampleNews观点，如果侵犯了您的版权，请联系我们及时删除！");
    }

    /**
     * Copies the share URL, title, thumbnail and brief into shareWeb, which the individual share
     * buttons send.
     */
    private void initShareData() {
        shareWeb = new UMWeb(detailBean.news_detail.share_url);
        shareWeb.setTitle(detailBean.news_detail.share_title);
        shareWeb.setThumb(new UMImage(this,detailBean.news_detail.share_img));
        shareWeb.setDescription(detailBean.news_detail.share_brief);
    }

    /**
     * Dispatches on view id. For danmu, collect and subscribe, a userType of "1" sends the user to
     * LoginActivity instead of acting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.danmu_btn:
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    // Making the field focusable and requesting focus fires its focus listener,
                    // which opens the keyboard and lets the layout listener show the danmu panel.
                    commentEdit.setFocusable(true);
                    commentEdit.setFocusableInTouchMode(true);
                    commentEdit.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;

            case R.id.lv_collect_btn:
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    // The request goes out in both states; the label, toast, icon and flag flip
                    // immediately, and the reply only refreshes the recommended list.
                    if(collected) {
                        addCollection();
                        noCollectionText.setText("收藏");
                        ToastUtil.show("已取消");
                        collectIcon.setImageResource(R.drawable.collect);
                        collected = !collected;
                    }else {
                        addCollection();
                        noCollectionText.setText("已收藏");
                        ToastUtil.show("已收藏");
                        collectIcon.setImageResource(R.drawable.yishoucang);
                        collected = !collected;
                    }
                }
                break;

            case R.id.lv_danmu_switch_btn:
                // This only hides or shows the danmaku layout; comments keep being sent to the
                // controller in the background.
                if(danmuEnabled) {
                    danmuSwitchIcon.setImageResource(R.drawable.close_danmu);
                    danmuScrollLayout.setVisibility(View.INVISIBLE);
                }else {
                    danmuSwitchIcon.setImageResource(R.drawable.open_danmu);
                    danmuScrollLayout.setVisibility(View.VISIBLE);
                }
                danmuEnabled = !danmuEnabled;
                break;

            // Opens the share board with no background shape behind its items.
            case R.id.lv_share_btn:
                ShareBoardConfig config = new ShareBoardConfig();
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                shareAction.open(config);
                break;

            case R.id.act_comment_tv_reply:
                sendComment();
                break;

            case R.id.weibo_head_iv:
            case R.id.weibo_name_tv:
                if(newsDetail != null && newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)){
                    SubDetaActivity.start(this,newsDetail.channel_id);
                }
                break;

            case R.id.mytoolbar_headimg:
            case R.id.mytoolbar_channel:
                if(newsDetail != null && newsDetail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)){
                    SubDetaActivity.start(this,newsDetail.channel_id);
                }
                break;

            // The null return leaves the whole onClick, so nothing changes before the detail has
            // loaded.
            case R.id.subscribe_img_btn:
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    if (newsDetail == null) {
                        return;
                    }
                    // As with collecting, the icon, toast and flag flip right away;
                    // addSubscription is posted in both states.
                    if(!subscribed) {
                        addSubscription();
                        ToastUtil.show("已订阅");
                        subscribeBtn.setImageResource(R.drawable.yidingyue);
                    }else {
                        addSubscription();
                        ToastUtil.show("已取消");
                        subscribeBtn.setImageResource(R.drawable.subscribe_btn);
                    }
                    subscribed = !subscribed;
                }
                break;

            // The direct share buttons send the page title as text plus shareWeb, and report
            // through shareListener.
            case R.id.wechat_share_btn:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(WeiboDetailActivity.this)
                        .withText(newsDetail.share_title)
                        .withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)
                        .share();

                break;

            case R.id.friend_circle_share_btn:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(WeiboDetailActivity.this)
                        .withText(newsDetail.share_title)
                        .withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .share();
                break;

            case R.id.weibo_share_icon:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(WeiboDetailActivity.this)
                        .withText(newsDetail.share_title)
                        .withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareListener)
                        .share();
                break;

            case R.id.qq_share_icon:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(WeiboDetailActivity.this)
                        .withText(newsDetail.share_title)
                        .withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(shareListener)
                        .share();
                break;

            case R.id.qq_zone_share_icon:
                if (newsDetail == null) {
                    return;
                }
                new ShareAction(WeiboDetailActivity.this)
                        .withText(newsDetail.share_title)
                        .withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(shareListener)
                        .share();
                break;

            case R.id.copy_url_icon:
                if (newsDetail == null) {
                    return;
                }
                // Uses the android.text ClipboardManager, whose setText replaces the clipboard
                // with the plain share URL.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(newsDetail.share_url);
                Toast.makeText(this,"成功复制到粘贴板~",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //添加收藏
    private void addCollection() {
        RequestParams2 params2 = new RequestParams2();
        params2.setModuleAction("collection", "add_collection");
        params2.addParam("news_id",getIntent().getStringExtra(NEWS_ID));
        params2.addParam("user_type",App.userInfo.userType);
        params2.addParam("user_name", App.userInfo.userName);


        ApiRequestManager.getInstance().post(params2, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {

                    NewsItemDetailBean basebean = JsonUtils.fromJson(responseInfo.result, NewsItemDetailBean.class);
                    if (basebean.getResponse_code() != 0) {
                        return;
                    } else {
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    //添加订阅
    private void addSubscription() {
        RequestParams2 params2 = new RequestParams2();
        params2.setModuleAction("subscription", "add_subscription");
        params2.addParam("user_name",App.userInfo.userName);
        params2.addParam("user_type", App.userInfo.userType);
        params2.addParam("channel_id",newsDetail.channel_id);

        ApiRequestManager.getInstance().post(params2, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {

                    IsSubcribedBean basebean = JsonUtils.fromJson(responseInfo.result, IsSubcribedBean.class);
                    if (basebean.getResponse_code() != 0) {
                        return;
                    } else {
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // This is the only request here whose failure is shown to the user.
                ToastUtil.show("网络请求失败");
            }
        });
    }

    //加载评论
    private void loadComments() {
        RequestParams2 params2 = new RequestParams2();
        params2.setModuleAction("comment", "index");
        params2.addParam("news_id",getIntent().getStringExtra(NEWS_ID));
        params2.addParam("user_type", App.userInfo.userType);
        params2.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params2, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {

                    danmuListBean = JsonUtils.fromJson(responseInfo.result, DanmuListFromServerBean.class);
                    if (danmuListBean.getResponse_code() != 0) {
                        return;
                    }else {
                        danmuItems = danmuListBean.getComments();
                        if (danmuItems != null && !danmuItems.isEmpty()) {
                            // Each successful call creates a new HandlerThread and Handler,
                            // replacing the previous danmakuHandler reference.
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
     * Differs from addDanmaku only in passing true to the controller's send. The null check
     * matters because onDestroy nulls the controller while background loops may still be calling.
     */
    private void showDanmaku(DanmakuEntity danmakuEntity) {
        if(danmuController != null) {
            danmuController.send(danmakuEntity,true);
        }
    }

    private void addDanmaku(DanmakuEntity danmakuEntity) {
        if(danmuController != null) {
            danmuController.send(danmakuEntity,false);
        }
    }

    /**
     * The runnable is posted to the new thread's looper, so its sleeping loop runs off the main
     * thread. It exits at once if threadRunning is still false, in which case onResume posts it
     * again later.
     */
    private void startDanmakuThread() {
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread" + getIntent().getStringExtra(NEWS_ID));
        handlerThread.start();

        danmakuHandler = new Handler(handlerThread.getLooper());
        danmakuHandler.post(danmakuRunnable);
    }

    /**
     * Generates test danmaku until danmuEnabled turns false. Each pass picks a number from 0 to
     * 1999, writes it twice into the text, then sleeps that many milliseconds. For example, 37
     * yields text starting "3737" and a 37 ms pause.
     */
    private void startFakeDanmakuThread() {
        //模拟接收到弹幕数据的线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(danmuEnabled) {
                    Random random = new Random();
                    int number = random.nextInt(2000);
                    String content = "" + number + number;

                    final DanmakuEntity danmakuEntity = new DanmakuEntity();
                    danmakuEntity.setType(1);
                    danmakuEntity.setName("小A");
                    danmakuEntity.setAvatar("http://avatar.example/qqapp/APP_ID/AVATAR_ID/100");
                    danmakuEntity.setLevel(23);
                    danmakuEntity.setContent(content + "合设计的粉红色的九分裤红烧豆腐~");
                    danmakuEntity.setPraiseCount(23);
                    addDanmaku(danmakuEntity);

                    try {
                        Thread.sleep(number);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    danmakuCounter ++;
                }
            }
        }).start();
    }

    /**
     * The outer loop tests threadRunning only after a full pass over danmuItems, sleeping 500 ms
     * per item. With 10 comments, stopping can take up to about 5 seconds.
     */
    Runnable danmakuRunnable =new Runnable() {
        @Override
        public void run() {

            while (threadRunning) {
                for (DanmuItemBean danmuItem : danmuItems) {
                    Log.e("====","=============线程在运行========");
                    new Random().nextInt(2000);
                    DanmakuEntity danmakuEntity = new DanmakuEntity();

                    danmakuEntity.setType(1);
                    danmakuEntity.setId(danmuItem.getId());
                    danmakuEntity.setName(danmuItem.getName());
                    danmakuEntity.setAvatar(danmuItem.getHead_img());
                    // Displayed level is the server level plus one, so "4" shows as 5. A
                    // non-numeric user_level or praise_count makes parseInt throw
                    // NumberFormatException, which is not caught here.
                    danmakuEntity.setLevel(Integer.parseInt(danmuItem.getUser_level())+1);
                    danmakuEntity.setContent(danmuItem.getContent());
                    danmakuEntity.setPraiseCount(Integer.parseInt(danmuItem.getPraise_count()));
                    danmakuEntity.setPraised(danmuItem.is_praise);

                    addDanmaku(danmakuEntity);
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
     * Incremented only by the loop in startFakeDanmakuThread.
     */
    int danmakuCounter = 1;

    /**
     * Forwards activity results to UMShareAPI, which the Umeng SDK needs to deliver share
     * callbacks for platforms that return through an activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /**
     * Stops both danmaku loops by clearing their flags. removeCallbacks only drops a queued post,
     * so a pass already running finishes first; the null controller then turns its sends into
     * no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        threadRunning = false;

        if (danmakuHandler != null) {
            danmakuHandler.removeCallbacks(danmakuRunnable);
        }
        // 关闭弹幕线程
        danmuEnabled = false;

        if (danmuController != null) {
            danmuController.release();
            Log.e("==========","==================清理弹幕===========================");
        }
        danmuController = null;

        UMShareAPI.get(this).release();

        // Glide's clearDiskCache must run off the main thread, so it runs on a new thread after a
        // 10-second sleep. clearMemory below must run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("==========", "==================清理磁盘缓存===========================");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.e("==========", "==================清理磁33333盘缓存===========================");
                Glide.get(WeiboDetailActivity.this).clearDiskCache();
            }
        }).start();
        Glide.get(this).clearMemory();
        CacheUtil.clearCache();
        System.gc();

        Log.e("==========","==================理图片缓存===========================");
    }

    /**
     * setIntent makes later getIntent() calls here read the new intent's id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * An empty or whitespace-only comment only shows a toast. Otherwise the reused danmakuEntity
     * is filled as type 0 with a "nickname : " prefix and shown locally before the server post,
     * and the field is cleared.
     */
    private void sendComment() {
        commentText = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(commentText)) {
            ToastUtil.show("亲，请输入评论!");
            return;
        } else {
            if (!TextUtils.isEmpty(commentText)) {
                danmakuEntity.setType(0);
                danmakuEntity.setName(App.userInfo.nickName);
                danmakuEntity.setAvatar(App.userInfo.headImg);
                danmakuEntity.setLevel(App.userInfo.userLevel);
                danmakuEntity.setContent(App.userInfo.nickName+" : "+commentText);
                danmakuEntity.setPraiseCount(0);

                showDanmaku(danmakuEntity);
                postComment(commentText);
            }
            commentEdit.setText("");
        }
    }

    /**
     * On response code 0, the same danmakuEntity instance is refilled as type 1 with the server's
     * comment id, the plain comment text and praised "0", then sent again.
     */
    private void postComment(String content) {
        RequestParams2 params2 = new RequestParams2();
        params2.setModuleAction("comment", "add_comment");
        params2.addParam("news_id",getIntent().getStringExtra(NEWS_ID));
        params2.addParam("content",content);
        params2.addParam("user_type", App.userInfo.userType);
        params2.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params2, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    sendResponseBean = JsonUtils.fromJson(responseInfo.result, DanmuSendResponseBean.class);
                    if (sendResponseBean.getResponse_code() != 0) {

                        return;
                    }else {

                        ToastUtil.show("恭喜您成功ExampleNews一条辣眼睛的弹幕！");

                        danmakuEntity.setType(1);
                        danmakuEntity.setId(sendResponseBean.getInfo().getComment_id());
                        danmakuEntity.setName(App.userInfo.nickName);
                        danmakuEntity.setAvatar(App.userInfo.headImg);
                        danmakuEntity.setLevel(App.userInfo.userLevel);
                        // Reads the commentText field rather than the content parameter; these
                        // differ if another comment was sent in the meantime.
                        danmakuEntity.setContent(commentText);
                        danmakuEntity.setPraiseCount(0);
                        danmakuEntity.setPraised("0");

                        addDanmaku(danmakuEntity);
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
     * 判断触摸点是否落在输入框之外
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        // Returns false for a null or non-EditText view. The strict comparisons count the border
        // itself as outside: with left 100 and width 200, x = 150 is inside, while x = 100 and x =
        // 300 are outside.
        boolean isOutside = false;
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];

            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                isOutside = false;
            } else {
                isOutside = true;
            }
        }
        return isOutside;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before posting so the runnable's loop does not exit on its first check;
        // removing first keeps only one copy queued.
        threadRunning = true;
        if (danmakuHandler != null) {
            danmakuHandler.removeCallbacks(danmakuRunnable);
            danmakuHandler.post(danmakuRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The danmaku loop ends after its current pass; onResume posts it again.
        threadRunning = false;
    }

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, WeiboDetailActivity.class);
        intent.putExtra(NEWS_ID, id);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start this
        // page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
