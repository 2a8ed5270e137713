/*
 * Shows one video's detail page for the id passed in the launch Intent. It fetches the detail,
 * binds it to the player and text views, and fills a recommendation grid. It loads the comments
 * and replays them as scrolling danmaku on a HandlerThread, and lets a signed-in user post a
 * comment, collect the item, subscribe to its channel or share it through UMeng. The state read
 * most widely is videoDetail and videoDetailBean, which stay null until the detail request
 * succeeds; the click handlers that need them return early until then. The danmaku loop is
 * governed by the volatile danmuRunning flag: onResume sets it, and onStop and onDestroy clear it.
 */
package com.ralnolor.newsapplication.ui.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.ralnolor.newsapplication.adapter.VideoRecommendAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.base.BaseBean;
import com.ralnolor.newsapplication.bean.DanmuItemBean;
import com.ralnolor.newsapplication.bean.DanmuListFromServerBean;
import com.ralnolor.newsapplication.bean.DanmuSendResponseBean;
import com.ralnolor.newsapplication.bean.IsSubcribedBean;
import com.ralnolor.newsapplication.bean.NewsItemDetailBean;
import com.ralnolor.newsapplication.bean.UserInfoBean;
import com.ralnolor.newsapplication.bean.VedioDetailBean;
import com.ralnolor.newsapplication.bean.VedioRcmdBean;
import com.ralnolor.newsapplication.bean.VideoDetailEntity;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.danmu.DanmuController;
import com.ralnolor.newsapplication.danmu.model.DanmakuEntity;
import com.ralnolor.newsapplication.ui.home.news.ReportActivity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.widget.NoScrollGridview;
import com.ralnolor.newsapplication.widget.anim.ExpandAnimator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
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

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lib.lhh.fiv.library.FrescoImageView;

public class VideoActivity extends BaseActivity implements OnClickListener {
    /**
     * Opens this screen for a video id stored under the "id" extra, which every request in this
     * class later reads back through getIntent. FLAG_ACTIVITY_NEW_TASK is needed because the
     * context may be a non-Activity context, such as the application.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Loading indicator; it shows only while the detail request is in flight.
     */
    @ViewInject(R.id.iv_run_anim)
    private ImageView mIvRunAnim;
    /**
     * Content container, made visible in the detail request's onFinish whether the request
     * succeeded or failed.
     */
    @ViewInject(R.id.rv_vedio_content)
    private RelativeLayout rv_vedio_content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initViews() {
        // The danmaku layer starts enabled, so the first tap on the switch button turns it off.
        danmuEnabled = true;
        Phoenix.init(this);
        SimpleDraweeView coverImage = (SimpleDraweeView) findViewById(R.id.sdv_cover);

        // Sizes the cover view to the full display width and height by mutating its existing
        // layout params in place.
        ViewGroup.LayoutParams para = coverImage.getLayoutParams();
        para.width = DensityUtil.getDisplayWidth(this);
        para.height = DensityUtil.getDisplayHeight(this);
        Phoenix.with(coverImage).setWidth(DensityUtil.getDisplayWidth(this)).setHeight(DensityUtil.getDisplayHeight(this));
        // 实例化弹幕控制器
        danmakuController = new DanmuController(this, this);
        // 直播广播弹幕
        danmakuBroadcastView = (DanMuView) findViewById(R.id.danmaku_container_broadcast);
        // Each DanMuView is prepared before being handed to the controller, which sends entities
        // into every parent added to it.
        danmakuBroadcastView.prepare();
        danmakuController.addParent(danmakuBroadcastView);
        // 房间弹幕
        danmakuRoomView = (DanMuView) findViewById(R.id.danmaku_container_room);
        danmakuRoomView.prepare();
        danmakuController.addParent(danmakuRoomView);

        // The comments and detail requests are both started here, and their callbacks run
        // independently; the danmaku loop starts only if comments arrive, whatever happens to the
        // detail request.
        loadComments();

        loadVideoDetail();

        // Autoplay is allowed only on Wi-Fi; bindVideoDetail reads this flag when it decides
        // whether to press the player's start button.
        autoPlay = isWifiConnected(this);

        videoPlayer.backButton.setVisibility(View.GONE);
        videoPlayer.tinyBackImageView.setVisibility(View.GONE);

        mIvRunAnim.setImageResource(R.drawable.run_anim);
        mRunAnim = (AnimationDrawable) mIvRunAnim.getDrawable();

        // Gives initial focus to this container rather than the comment field, whose focus
        // listener would show the keyboard and set isEdtGetFocus.
        layout_focus.requestFocus();

        // The sensor manager is kept so that onResume can register the player's auto-fullscreen
        // listener for the accelerometer and onPause can unregister it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        autoFullscreenListener = new JCVideoPlayer.JCAutoFullscreenListener();

        recommendAdapter = new VideoRecommendAdapter(recommendList, this, R.layout.item_video_recomd);
        noscroll_gv.setAdapter(recommendAdapter);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A positive offset means the content moved up (a scroll down), which hides the
                // bottom option bar. It reappears only on an upward scroll of more than 5 px:
                // going from 100 to 97 gives -3 and changes nothing, while 100 to 90 gives -10 and
                // shows it.
                int offset = scrollY - oldScrollY;

                if (offset > 0) {
                    optionRL.setVisibility(View.INVISIBLE);
                } else if (offset < -5) {
                    optionRL.setVisibility(View.VISIBLE);
                }
            }
        });
        noscroll_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped recommendation as another VideoActivity with that item's id.
                VedioRcmdBean to = recommendList.get(position);
                VideoActivity.start(VideoActivity.this, to.id);

            }
        });

        //设置分享内容和版块
        mShareAction = new ShareAction(VideoActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                        , SHARE_MEDIA.SINA, SHARE_MEDIA.QQ
                        , SHARE_MEDIA.QZONE)
                .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom",
                        String.valueOf(R.drawable.jubao), "umeng_sharebutton_custom")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The custom board button is recognized by its keyword string, and picking
                        // it opens the report screen for this item's id instead of sharing.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_custom")) {//判断点击的是否为自定义图标
                            String newsId = getIntent().getStringExtra("id");
                            ReportActivity.start(VideoActivity.this, newsId);
                        } else {
                            // This branch needs the video detail, which is set only after a detail
                            // request succeeds; before that the pick does nothing.
                            if (videoDetail == null) {
                                return;
                            }
                            // Builds the web card from the detail's share fields and shares it
                            // straight to the picked platform, with shareCallback handling the
                            // result.
                            UMWeb web = new UMWeb(videoDetailBean.video_detail.share_url);
                            web.setTitle(videoDetailBean.video_detail.share_title);
                            web.setDescription(videoDetailBean.video_detail.share_brief);
                            web.setThumb(new UMImage(VideoActivity.this.getApplicationContext(),
                                    videoDetailBean.video_detail.share_img));
                            new ShareAction(VideoActivity.this).withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(shareCallback).share();
                        }
                    }
                });
    }

    /**
     * 向服务器提交分享记录
     */
    private void recordShare() {
        // Posts a share record for the current item with the user's type and name. On a
        // response_code of 0 it only refreshes the recommendation adapter; a failure falls through
        // to the base callback.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("news_share", "share");
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result) == false) {
                    BaseBean bean = JsonUtils.fromJson(responseInfo.result, BaseBean.class);
                    if (bean.getResponse_code() == 0) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    private void initShareContent() {
        // Prepares the web card that the per-platform share buttons in onClick reuse. It
        // dereferences videoDetailBean, so it is called only after a successful detail response.
        webMedia = new UMWeb(videoDetailBean.video_detail.share_url);
        webMedia.setTitle(videoDetailBean.video_detail.share_title);
        webMedia.setThumb(new UMImage(this, videoDetailBean.video_detail.share_img));
        webMedia.setDescription(videoDetailBean.video_detail.share_brief);
    }

    private void loadVideoDetail() {
        // Requests the video detail for the Intent id. onStart shows the spinner, onSuccess stores
        // and binds the result, and onFinish hides the spinner and reveals the content after
        // either outcome.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("video", "video_detail");
        params.addParam("video_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // start loading anim
                mRunAnim.start();
                mIvRunAnim.setVisibility(View.VISIBLE);// 显示加载图标
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result) == false) {
                    // The bean is stored even when its response_code is non-zero, but videoDetail
                    // is set only on 0, so the null guards elsewhere still block actions after an
                    // error response.
                    videoDetailBean = JsonUtils.fromJson(responseInfo.result, VedioDetailBean.class);
                    if (videoDetailBean.getResponse_code() == 0) {
                        videoDetail = videoDetailBean.video_detail;
                        bindVideoDetail();
                        // Recommendations are appended to the existing list rather than replacing
                        // it.
                        for (VedioRcmdBean to : videoDetailBean.recommend) {
                            recommendList.add(to);
                        }
                        recommendAdapter.notifyDataSetChanged();

                        initShareContent();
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
                // stop loading anim
                mRunAnim.stop();
                mIvRunAnim.setVisibility(View.INVISIBLE);// 隐藏加载图标
                // Runs after success or failure, so the content area becomes visible even when
                // nothing was bound.
                rv_vedio_content.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindVideoDetail() {
        // Binds one fetched detail into the views and the player; it requires videoDetail and
        // videoDetailBean to be non-null.
        detail_title_tv.setText(videoDetail.title);
        des_tv.setText(videoDetail.name);
        tv_time_design.setText(videoDetail.video_length);
        tv_intro.setText(videoDetail.title
                + "\n\n"
                + videoDetail.public_time
                + "发布"
                + "\n\n"
                + "原文来自" + videoDetail.name + ",由BiuBiu有料优化排版,不代表BiuBiu有料观点,如果侵犯了您的版权,请联系我们及时删除!");
        FrescoHelper.loadFrescoImageCircle(head_fiv, videoDetail.logo, R.drawable.tupianjiazai, false);
        name_tv.setText(videoDetail.name);
        // Gives the player its URL with mode 0 and an empty title; the thumbnail loads separately
        // through Glide into the player's own thumb view.
        videoPlayer.setUp(videoDetail.video_url, 0, "");

        Glide.with(this).load(videoDetail.image).into(videoPlayer.thumbImageView);

        if (autoPlay) {
            // Starts playback by simulating a tap on the player's start button, so it follows the
            // player's normal start path.
            videoPlayer.startButton.performClick();
        }

        // 关注与否
        if (videoDetailBean.video_detail.is_subscribed == 0) {
            //未关注
            subscribed = false;
            subscribe_img_btn.setImageResource(R.drawable.subscribe_btn);
        } else {
            subscribed = true;
            //已关注
            subscribe_img_btn.setImageResource(R.drawable.yidingyue);
        }

        // 收藏与否
        if (videoDetailBean.video_detail.is_collected == 0) {
            //未收藏
            collected = false;
            //收藏
            collect_btn.setImageResource(R.drawable.collect);
            no_collection.setText("收藏");
        } else {
            //已收藏
            collected = true;
            collect_btn.setImageResource(R.drawable.yishoucang);

            no_collection.setText("已收藏");
        }

        // The uploader block shows only when is_allow_subscribe is exactly the string "1".
        if (!videoDetail.is_allow_subscribe.equals("1")) {
            upzhu_layout_id.setVisibility(View.GONE);//消失
        } else {
            upzhu_layout_id.setVisibility(View.VISIBLE);
        }
        // 先测量折叠高度，再测量展开高度，最后恢复为折叠高度
        tv_intro.setMaxLines(0);
        tv_intro.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                tv_intro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                collapsedHeight = tv_intro.getHeight();
                tv_intro.setMaxLines(Integer.MAX_VALUE);
                tv_intro.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        tv_intro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        expandedHeight = tv_intro.getHeight();
                        ViewGroup.LayoutParams para = tv_intro.getLayoutParams();
                        para.height = collapsedHeight;
                        tv_intro.setLayoutParams(para);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        // Wires the click handlers; every view listed here is dispatched through onClick by its
        // id.
        back_btn_video.setVisibility(View.VISIBLE);
        back_btn_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        head_fiv.setOnClickListener(this);
        name_tv.setOnClickListener(this);
        subscribe_img_btn.setOnClickListener(this);
        iv_icon_arrow.setOnClickListener(this);

        lv_collect_btn.setOnClickListener(this);
        lv_danmu_switch_btn.setOnClickListener(this);
        lv_share_btn.setOnClickListener(this);
        //分享
        wechat_share_btn.setOnClickListener(this);
        friend_circle_share_btn.setOnClickListener(this);
        weibo_share_icon.setOnClickListener(this);
        qq_share_icon.setOnClickListener(this);
        qq_zone_share_icon.setOnClickListener(this);
        copy_url_icon.setOnClickListener(this);

        danmu_btn.setOnClickListener(this);
        act_comment_tv_reply.setOnClickListener(this);
        // When the comment field gains focus, the keyboard is requested and isEdtGetFocus is set.
        // The layout listener below ignores every layout change until this has happened once.
        act_comment_et_reply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                }
                if (hasFocus) {
                    //软键盘是否弹出的一个标记
                    isEdtGetFocus = true;
                }
            }
        });
        // Runs on every layout of the root view. After the field has had focus, a shown keyboard
        // brings up the danmaku input panel and hides the option bar, and a hidden keyboard does
        // the reverse.
        rootRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //界面布局变化回调
            @Override
            public void onGlobalLayout() {
                if (!isEdtGetFocus) return;
                if (isKeyboardShown(act_comment_et_reply.getRootView())) {
                    //show danmu

                    danmuPanel.setVisibility(View.VISIBLE);
                    optionRL.setVisibility(View.INVISIBLE);
                } else {
                    //hide danmu
                    danmuPanel.setVisibility(View.INVISIBLE);
                    optionRL.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * @param rootView
     * @return false is not show; else keyboardshow
     */
    private boolean isKeyboardShown(View rootView) {
        // Treats the keyboard as shown when the window's visible frame ends more than 128 dp
        // (converted by DpUtil) above the root view's bottom. At density 3 the threshold is 384
        // px, so an 800 px gap counts as shown and a 60 px gap does not.
        final float SOFT_KEY_BOARD_MIN_HEIGHT = 128L;

        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > DpUtil.dp2px(this, SOFT_KEY_BOARD_MIN_HEIGHT);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; when it reports that it handled the press, the
        // activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Any exception from releasing the videos is
        // swallowed, so pausing always completes.
        sensorManager.unregisterListener(autoFullscreenListener);
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.danmu_btn:    //弹出弹幕输入框
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                    return;
                }
                // Shows the input panel and forces focus and the soft keyboard onto the comment
                // field; this triggers the focus and layout listeners set up in initData.
                danmuPanel.setVisibility(View.VISIBLE);

                act_comment_et_reply.setFocusable(true);
                act_comment_et_reply.setFocusableInTouchMode(true);
                act_comment_et_reply.requestFocus();
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case R.id.lv_danmu_switch_btn:
                // Toggles only the visibility of the scrolling danmaku layer and the switch icon.
                // The comment replay loop keeps running, because it depends on danmuRunning, not
                // on danmuEnabled.
                if (danmuEnabled) {
                    danmu_switch_btn.setImageResource(R.drawable.close_danmu);
                    gundong_danmu.setVisibility(View.GONE);
                } else {
                    danmu_switch_btn.setImageResource(R.drawable.open_danmu);
                    gundong_danmu.setVisibility(View.VISIBLE);
                }
                danmuEnabled = !danmuEnabled;
                break;
            case R.id.lv_collect_btn:
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                    return;
                }

                // The label, toast, flag and icon are flipped right away, before the server
                // answers; both branches send the same add_collection request.
                if (collected) {
                    addCollection();

                    no_collection.setText("收藏");
                    ToastUtil.show("取消收藏成功");
                    collected = !collected;
                    collect_btn.setImageResource(R.drawable.collect);
                } else {
                    addCollection();

                    no_collection.setText("已收藏");
                    ToastUtil.show("收藏成功");
                    collected = !collected;
                    collect_btn.setImageResource(R.drawable.yishoucang);
                }
                break;
            case R.id.lv_share_btn:

                // Opens the UMeng share board configured in initViews, with no background shape
                // behind its items.
                ShareBoardConfig config = new ShareBoardConfig();
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                mShareAction.open(config);

                break;
            case R.id.subscribe_img_btn:
                // 订阅
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                    return;
                }
                // addSubscription reads videoDetail.channel_id, so the subscribe action needs the
                // detail to be loaded.
                if (videoDetail == null) {
                    return;
                }
                // As with collecting, the UI state flips immediately and both branches send
                // add_subscription.
                if (!subscribed) {
                    addSubscription();
                    ToastUtil.show("已订阅");
                    subscribed = !subscribed;
                    subscribe_img_btn.setImageResource(R.drawable.yidingyue);
                } else {
                    addSubscription();
                    ToastUtil.show("已取消");
                    subscribed = !subscribed;
                    subscribe_img_btn.setImageResource(R.drawable.subscribe_btn);
                }

                break;
            case R.id.wechat_share_btn:
                // 微信分享
                if (videoDetail == null) {
                    return;
                }
                // The platform buttons share the webMedia card prepared in initShareContent, with
                // the share title as text; they differ only in the SHARE_MEDIA target.
                new ShareAction(this).withText(videoDetailBean.video_detail.share_title)
                        .withMedia(webMedia)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareCallback).share();
                break;
            case R.id.friend_circle_share_btn:
                // 朋友圈分享
                if (videoDetail == null) {
                    return;
                }
                new ShareAction(this).withText(videoDetailBean.video_detail.share_title)
                        .withMedia(webMedia)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareCallback).share();
                break;
            case R.id.weibo_share_icon:
                // 微博分享
                if (videoDetail == null) {
                    return;
                }
                new ShareAction(this).withText(videoDetailBean.video_detail.share_title)
                        .withMedia(webMedia)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareCallback).share();
                break;
            case R.id.qq_share_icon:
                // QQ分享
                if (videoDetail == null) {
                    return;
                }
                new ShareAction(this).withText(videoDetailBean.video_detail.share_title)
                        .withMedia(webMedia)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(shareCallback).share();
                break;
            case R.id.qq_zone_share_icon:
                // QQ空间分享
                if (videoDetail == null) {
                    return;
                }
                new ShareAction(this).withText(videoDetailBean.video_detail.share_title)
                        .withMedia(webMedia)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(shareCallback).share();
                break;
            case R.id.copy_url_icon:
                if (videoDetail == null) {
                    return;
                }
                // Puts the share URL, not the video URL, on the clipboard.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(videoDetailBean.video_detail.share_url);
                Toast.makeText(this, "成功复制到粘贴板~", Toast.LENGTH_SHORT).show();
                break;
            case R.id.act_comment_tv_reply://发送弹幕
                sendComment();
                break;
            case R.id.iv_icon_arrow:
                // The animating flag, set and cleared by AnimationStateListener on the arrow
                // rotation, blocks a second toggle while a 350 ms animation is running.
                if (!animating) {
                    ExpandAnimator anim;
                    if (expanded) {
                        // Animates the intro view's height between the two heights measured in
                        // bindVideoDetail, going from expanded to collapsed or back depending on
                        // the current state.
                        anim = new ExpandAnimator(tv_intro, expandedHeight, collapsedHeight);
                    } else {
                        anim = new ExpandAnimator(tv_intro, collapsedHeight, expandedHeight);
                    }
                    anim.setDuration(350);
                    anim.setListener(new ExpandAnimator.ExpandListener() {

                        @Override
                        public void onUpdate(int animatedValue) {
                            // On every animation update the recommendation grid is scrolled by the
                            // full expanded-minus-collapsed difference, whatever the animated
                            // value.
                            noscroll_gv.scrollBy(0, expandedHeight - collapsedHeight);
                        }
                    });
                    anim.start();
                    // expanded flips when the animation starts, not when it ends.
                    expanded = !expanded;

                    // The arrow rotates 180 degrees each toggle, so two toggles return it to its
                    // starting angle.
                    ViewPropertyAnimator.animate(iv_icon_arrow).rotationBy(180).setDuration(350).setListener(new AnimationStateListener()).start();
                }
                break;
            // Tapping the avatar or the name opens the channel's detail screen for
            // videoDetail.channel_id.
            case R.id.head_fiv:
            case R.id.name_tv:
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                    break;
                }
                if (videoDetail == null) {
                    return;
                }
                SubDetaActivity.start(this, videoDetail.channel_id);
                break;
        }
    }

    private void addCollection() {
        // Posts add_collection for the Intent id. This same request is sent when collecting and
        // when uncollecting, and a response_code of 0 only refreshes the adapter.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("collection", "add_collection");
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result) == false) {
                    NewsItemDetailBean newsBean = JsonUtils.fromJson(responseInfo.result, NewsItemDetailBean.class);
                    if (newsBean.getResponse_code() == 0) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    private void addSubscription() {
        // Posts add_subscription for the current channel. It needs videoDetail to be non-null,
        // which the onClick guard ensures.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("subscription", "add_subscription");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("channel_id", videoDetail.channel_id);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result) == false) {
                    IsSubcribedBean isSubcribedBean = JsonUtils.fromJson(responseInfo.result, IsSubcribedBean.class);
                    if (isSubcribedBean.getResponse_code() == 0) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    /**
     * Counts Wi-Fi as connected only when it is enabled and reports a non-zero IP address; a
     * missing WifiInfo leaves the address at 0, which counts as not connected.
     */
    public static boolean isWifiConnected(Context context) {
        boolean connected = false;
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int wifi = 0;
        if (wifiInfo != null)
            wifi = wifiInfo.getIpAddress();

        if (wifiMgr.isWifiEnabled() && wifi != 0) {
            Log.i(VideoActivity.class.getSimpleName(), "**** WIFI is on");
            connected = true;
        } else {
            Log.i(VideoActivity.class.getSimpleName(), "**** WIFI is off");
        }
        return connected;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that later getIntent calls, such as those in the requests
        // and in reporting, read the new "id" extra.
        setIntent(intent);
    }

    /**
     * Tracks the arrow rotation so the expand toggle in onClick ignores taps until the rotation
     * ends.
     */
    class AnimationStateListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loop that onStop ended is posted again once the comments have started it.
        danmuRunning = true;
        if (danmuHandler != null) {
            danmuHandler.removeCallbacks(danmuRunnable);
            danmuHandler.post(danmuRunnable);
        }
        // Registers the player's auto-fullscreen listener on the accelerometer; this relies on
        // sensorManager having been set in initViews.
        Sensor accelerometerSensor = sensorManager.
                getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(autoFullscreenListener, accelerometerSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private JCVideoPlayer.JCAutoFullscreenListener autoFullscreenListener;


    @Override
    protected void onStop() {
        super.onStop();
        // Setting the flag makes the running loop stop after its current pass over the comments,
        // and the handler thread stays free for the next post from onResume.
        danmuRunning = false;
    }

    private void loadComments() {
        // Fetches the comments for the Intent id. Only a response_code of 0 with a non-empty list
        // starts the replay thread; an empty or failed result leaves danmuHandler null.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("comment", "index");
        params.addParam("news_id", getIntent().getStringExtra("id"));
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result) == false) {
                    danmuListBean = JsonUtils.fromJson(responseInfo.result, DanmuListFromServerBean.class);
                    if (danmuListBean.getResponse_code() == 0) {
                        danmuItems = danmuListBean.getComments();

                        if (danmuItems != null && !danmuItems.isEmpty()) {
                            startDanmuThread();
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

            }
        });
    }

    /**
     * Share callbacks shared by the share board and the platform buttons. Only onResult records
     * the share on the server.
     */
    private UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功的回调
            Toast.makeText(VideoActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
            recordShare();
            SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            //分享失败的回调
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(VideoActivity.this, "2131230909" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消的回调
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(VideoActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Recommendation items fed to the grid adapter; the detail response appends to this list.
     */
    List<VedioRcmdBean> recommendList = new ArrayList<VedioRcmdBean>();
    private VideoRecommendAdapter recommendAdapter;

    private SensorManager sensorManager;

    /**
     * Controls only whether the scrolling danmaku layer is visible, plus the startFakeDanmu loop;
     * onDestroy clears it.
     */
    private boolean danmuEnabled;//是否显示弹幕
    private boolean subscribed;//是否已经订阅
    private boolean collected;//是否已经收藏
    /**
     * Intro state for the expand toggle; collapsedHeight and expandedHeight are filled by the two
     * layout passes in bindVideoDetail.
     */
    private boolean expanded = false;
    private boolean animating = false;

    private int collapsedHeight;
    private int expandedHeight;
    private ProgressDialog progressDialog;
    /**
     * Share card built once the detail loads, then reused by the platform share buttons.
     */
    private UMWeb webMedia;
    private ShareAction mShareAction;
    private SHARE_MEDIA share_media;

    private AnimationDrawable mRunAnim;
    private UserInfoBean userInfoBean;
    /**
     * Whole detail response, and its video_detail part. The latter stays null until a response
     * with code 0, and it is what the click handlers check.
     */
    private VedioDetailBean videoDetailBean;
    private boolean autoPlay;
    private VideoDetailEntity videoDetail;
    private DanmuController danmakuController;
    private DanMuView danmakuRoomView;
    private DanMuView danmakuBroadcastView;//广播弹幕view
    private DanmuListFromServerBean danmuListBean;
    private DanmuSendResponseBean danmuSendResponseBean;
    @ViewInject(R.id.detail_title_tv)
    private TextView detail_title_tv;
    @ViewInject(R.id.iv_icon_arrow)
    private FrameLayout iv_icon_arrow;
    @ViewInject(R.id.tv_des)
    private TextView tv_intro;
    @ViewInject(R.id.danmu_btn)
    private ImageButton danmu_btn;
    @ViewInject(R.id.danmu_tanchukuang)
    private LinearLayout danmuPanel;
    @ViewInject(R.id.act_comment_tv_reply)
    private Button act_comment_tv_reply;
    @ViewInject(R.id.danmu_switch_btn)
    private ImageView danmu_switch_btn;
    /**
     * Comments replayed by danmuRunnable; the list is set once from the comments response.
     */
    private List<DanmuItemBean> danmuItems;
    @ViewInject(R.id.gundong_danmu)
    private RelativeLayout gundong_danmu;
    @ViewInject(R.id.option_rl)
    private RelativeLayout optionRL;
    @ViewInject(R.id.relativeLayoutid)
    private RelativeLayout rootRelativeLayout;
    /**
     * Set the first time the comment field gains focus, and never cleared here.
     */
    private boolean isEdtGetFocus;//判断是否输入聊天时，弹出了软键盘

    private static final int REQUEST_PERMISSION = 1;
    @ViewInject(R.id.player)
    private JCVideoPlayerStandard videoPlayer;
    @ViewInject(R.id.noscroll_gv)
    private NoScrollGridview noscroll_gv;
    @ViewInject(R.id.rv_vedio_focus)
    private RelativeLayout layout_focus;
    @ViewInject(R.id.upzhu_layout_id)
    private RelativeLayout upzhu_layout_id;
    @ViewInject(R.id.no_collection)
    private TextView no_collection;
    @ViewInject(R.id.collect_btn)
    private ImageView collect_btn;
    @ViewInject(R.id.video_scrollview)
    private ScrollView scrollView;
    @ViewInject(R.id.des_tv)
    private TextView des_tv;
    @ViewInject(R.id.tv_time_design)
    private TextView tv_time_design;
    @ViewInject(R.id.head_fiv)
    private FrescoImageView head_fiv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.tv_info)
    private TextView tv_info;

    @ViewInject(R.id.subscribe_img_btn)
    private ImageButton subscribe_img_btn;
    @ViewInject(R.id.back_btn_video)
    private ImageView back_btn_video;
    @ViewInject(R.id.wechat_share_btn)
    private ImageButton wechat_share_btn;
    @ViewInject(R.id.friend_circle_share_btn)
    private ImageButton friend_circle_share_btn;
    @ViewInject(R.id.weibo_share_icon)
    private ImageButton weibo_share_icon;
    @ViewInject(R.id.qq_share_icon)
    private ImageButton qq_share_icon;
    @ViewInject(R.id.qq_zone_share_icon)
    private ImageButton qq_zone_share_icon;
    @ViewInject(R.id.copy_url_icon)
    private ImageButton copy_url_icon;
    @ViewInject(R.id.lv_collect_btn)
    private LinearLayout lv_collect_btn;
    @ViewInject(R.id.lv_danmu_switch_btn)
    private LinearLayout lv_danmu_switch_btn;
    @ViewInject(R.id.lv_share_btn)
    private LinearLayout lv_share_btn;

    @ViewInject(R.id.act_comment_et_reply)//输入弹幕的文字EditText
    private EditText act_comment_et_reply = null;
    private String mComment = null;
    /**
     * volatile because the main thread writes it in onResume, onStop and onDestroy while the
     * handler thread's loop reads it.
     */
    private volatile boolean danmuRunning = false;

    /**
     * Single entity reused by sendComment and postComment on the main thread; the replay loop
     * builds its own entities instead.
     */
    private DanmakuEntity danmakuEntity = new DanmakuEntity();


    /**
     * Both send helpers do nothing once onDestroy has nulled the controller; the boolean chooses
     * highlighted or normal display.
     */
    private void showDanmakuHighlight(DanmakuEntity entity) {
        if (danmakuController != null) {
            danmakuController.send(entity, true);
        }
    }

    private void showDanmakuNormal(DanmakuEntity entity) {
        if (danmakuController != null) {
            danmakuController.send(entity, false);
        }
    }

    /**
     * Starts a thread that emits generated entries while danmuEnabled stays true, each followed by
     * a random pause of 0 to 1999 ms. The content prefix repeats that number twice, so a pause of
     * 734 gives "734734".
     */
    private void startFakeDanmu() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (danmuEnabled) {
                    int sleepTime = new Random().nextInt(2000);
                    String s = "" + sleepTime + sleepTime;
                    DanmakuEntity entity = new DanmakuEntity();
                    entity.setType(1);
                    entity.setName("小A");//发件人昵称
                    entity.setAvatar("http://avatar.example/head/100");//发件人头像
                    entity.setLevel(23);//发件人等级
                    entity.setContent(s + "合设计的粉红色的九分裤红烧豆腐~");

                    entity.setPraiseCount(23);//点赞次数
                    showDanmakuNormal(entity);
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    danmuCounter++;
                }
            }
        }).start();
    }

    /**
     * Incremented only by the startFakeDanmu loop.
     */
    int danmuCounter = 1;
    Runnable danmuRunnable = new Runnable() {
        @Override
        public void run() {
            // Replays the whole comment list again and again, one entry every 500 ms, until
            // danmuRunning is false; the flag is checked only between full passes.
            while (danmuRunning) {
                // This loop runs on the HandlerThread, not the main thread, so each comment gets
                // its own entity rather than the one sendComment and postComment fill in.
                for (DanmuItemBean danmuItemBean : danmuItems) {
                    int sleepTime = new Random().nextInt(2000);
                    DanmakuEntity danmakuEntity = new DanmakuEntity();
                    danmakuEntity.setType(1);
                    danmakuEntity.setId(danmuItemBean.getId());
                    danmakuEntity.setName(danmuItemBean.getName());//发件人昵称
                    danmakuEntity.setAvatar(danmuItemBean.getHead_img());//发件人头像
                    // Integer.parseInt throws NumberFormatException on non-numeric text, so
                    // user_level and praise_count must be numeric strings. The displayed level is
                    // the server level plus one.
                    danmakuEntity.setLevel(Integer.parseInt(danmuItemBean.getUser_level()) + 1);//发件人等级

                    danmakuEntity.setContent(danmuItemBean.getContent());

                    danmakuEntity.setPraiseCount(Integer.parseInt(danmuItemBean.getPraise_count()));//点赞次数
                    danmakuEntity.setPraised(danmuItemBean.is_praise);//是否已赞
                    showDanmakuNormal(danmakuEntity);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Handler danmuHandler;

    /**
     * Each call creates and starts a new HandlerThread named after the item id and posts the
     * replay loop to it; danmuHandler keeps the latest handler so onResume and onDestroy can reach
     * it.
     */
    private void startDanmuThread() {
        String sId = getIntent().getStringExtra("id");
        HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread" + sId);
        mHandlerThread.start();
        danmuHandler = new Handler(mHandlerThread.getLooper());
        // 在子线程中循环播放弹幕
        danmuHandler.post(danmuRunnable);
    }

    private void sendComment() {
        // Trimmed text is kept in mComment, which postComment's success callback reads back later.
        mComment = act_comment_et_reply.getText().toString().trim();
        if (TextUtils.isEmpty(mComment)) {
            ToastUtil.show("亲，请输入评论!");
        } else {
            if (!TextUtils.isEmpty(mComment)) {
                // Type 0 is used for the local echo, and its content is prefixed with the sender's
                // nickname.
                danmakuEntity.setType(0);
                danmakuEntity.setName(App.userInfo.nickName);//发件人昵称
                danmakuEntity.setAvatar(App.userInfo.headImg);//发件人头像
                danmakuEntity.setLevel(App.userInfo.userLevel);//发件人等级
                danmakuEntity.setContent(App.userInfo.nickName + " : " +mComment);
                danmakuEntity.setPraiseCount(0);//点赞次数
                // The local highlight shows only when more than one comment was loaded: with 2 it
                // shows, with 0 or 1 it is skipped. The comment is posted to the server either
                // way.
                if (danmuListBean != null && danmuListBean.getComments() != null
                        && danmuListBean.getComments().size() > 1) {
                    showDanmakuHighlight(danmakuEntity);
                }
                //向服务器发送评论
                postComment(mComment);
            }
            // The field is cleared in both branches, so sending blank text only shows the toast.
            act_comment_et_reply.setText("");
        }
    }


    private void postComment(String content) {
        // Posts the comment for the Intent id. On a response_code of 0 it shows it again as a
        // normal entry, typed 1, carrying the server's comment id, with no nickname prefix.
        RequestParams2 params2 = new RequestParams2();
        // 设置请求的action
        params2.setModuleAction("comment", "add_comment");
        // 设置栏目参数
        params2.addParam("news_id", getIntent().getStringExtra("id"));
        params2.addParam("content", content);
        params2.addParam("user_type", App.userInfo.userType);
        params2.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params2, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result) == false) {
                    danmuSendResponseBean = JsonUtils.fromJson(responseInfo.result, DanmuSendResponseBean.class);
                    if (danmuSendResponseBean.getResponse_code() == 0) {
                        ToastUtil.show("恭喜您成功BiuBiu一条辣眼睛的弹幕！");
                        //显示自己发的弹幕
                        danmakuEntity.setType(1);
                        danmakuEntity.setId(danmuSendResponseBean.getInfo().getComment_id());
                        danmakuEntity.setName(App.userInfo.nickName);//发件人昵称
                        danmakuEntity.setAvatar(App.userInfo.headImg);//发件人头像
                        danmakuEntity.setLevel(App.userInfo.userLevel);//发件人等级
                        // Reads the mComment field at response time, not the content argument.
                        danmakuEntity.setContent(mComment);
                        danmakuEntity.setPraiseCount(0);//点赞次数
                        danmakuEntity.setPraised("0");
                        showDanmakuNormal(danmakuEntity);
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
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so it can complete shares that returned through another
        // app's activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        UMShareAPI.get(this).onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the replay loop and drops any queued run. Clearing danmuEnabled also ends the
        // startFakeDanmu loop, and nulling the controller turns the send helpers into no-ops for
        // any thread still running.
        danmuRunning = false;
        if (danmuHandler != null) {
            danmuHandler.removeCallbacks(danmuRunnable);
        }
        danmuEnabled = false;
        if (danmakuController != null) {
            danmakuController.release();
        }
        danmakuController = null;
        UMShareAPI.get(this).release();
        // Glide's disk cache must be cleared off the main thread, so a background thread waits 10
        // seconds and then clears it. Memory clearing, by contrast, runs here on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 延迟10秒后清除磁盘缓存
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Glide.get(VideoActivity.this).clearDiskCache();
            }
        }).start();
        Glide.get(this).clearMemory();
        CacheUtil.clearCache();
        System.gc();
    }
}
