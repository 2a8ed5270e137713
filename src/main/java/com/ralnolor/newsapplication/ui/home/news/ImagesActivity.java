/*
 * Shows a news photo atlas, selected by the "id" extra, as swipeable pages with an "n/total text"
 * caption, plus collect, share, report and danmu (scrolling comment) features. initViews sets up
 * two DanMuView layers, starts the loadDanmu and loadDetail requests, and builds the share board;
 * initData then wires the click, focus and layout listeners. loadDetail fills imageUrls and
 * imageTexts, which the pager adapter shares, and imagesBean, which later click and page handlers
 * read. Fetched comments are replayed on a background HandlerThread by danmuRunnable while the
 * volatile playing flag is true, and onResume, onStop and onDestroy switch that flag. A submitted
 * comment is shown locally at once and sent to the danmu view again after the server accepts it.
 */
package com.ralnolor.newsapplication.ui.home.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.facebook.fresco.helper.utils.DensityUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.ImagePagerAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.Constants;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.DanmuItemBean;
import com.ralnolor.newsapplication.bean.DanmuListFromServerBean;
import com.ralnolor.newsapplication.bean.DanmuSendResponseBean;
import com.ralnolor.newsapplication.bean.ImagesBean;
import com.ralnolor.newsapplication.bean.NewsItemDetailBean;
import com.ralnolor.newsapplication.bean.ShareBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.FlyAnimHelper;
import com.ralnolor.newsapplication.util.DpUtil;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.danmu.DanmuController;
import com.ralnolor.newsapplication.danmu.model.DanmakuEntity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.subscribe.SubDetaActivity;
import com.ralnolor.newsapplication.widget.MultiTouchViewPager;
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
 * One onClick method serves every view registered with "this" in initData, and it chooses the
 * action by view id.
 */
public class ImagesActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.images_vp)
    private MultiTouchViewPager imagesPager;
    @ViewInject(R.id.no_collection)
    private TextView collectText;
    @ViewInject(R.id.rv_down)
    private RelativeLayout bottomLayout;
    @ViewInject(R.id.back_btn)
    private ImageView backButton;
    @ViewInject(R.id.collect_btn)
    private ImageView collectButton;
    @ViewInject(R.id.share_btn)
    private ImageView shareButton;

    @ViewInject(R.id.images_toolBar)
    private RelativeLayout toolBar;
    @ViewInject(R.id.danmu_btn)
    private ImageButton danmuButton;

    @ViewInject(R.id.act_comment_tv_reply)
    private Button replyButton;

    @ViewInject(R.id.lv_toolbar_content)
    private LinearLayout toolBarContent;

    @ViewInject(R.id.danmu_tanchukuang)
    private LinearLayout danmuPopup;

    private AnimationDrawable loadingAnim;
    @ViewInject(R.id.iv_run_anim)
    private ImageView loadingIcon;

    @ViewInject(R.id.lv_collect_btn)
    private LinearLayout collectLayout;
    @ViewInject(R.id.lv_danmu_switch_btn)
    private LinearLayout danmuSwitchLayout;

    @ViewInject(R.id.danmu_switch_btn)
    private ImageView danmuSwitchIcon;
    @ViewInject(R.id.lv_share_btn)
    private LinearLayout shareLayout;

    @ViewInject(R.id.gundong_danmu)
    private RelativeLayout danmuScrollLayout;
    @ViewInject(R.id.option_rl)
    private RelativeLayout optionLayout;

    @ViewInject(R.id.relativeLayoutid)
    private RelativeLayout rootLayout;

    /**
     * Each image tap flips this value. When it is true, the bottom bar, the option row and the
     * toolbar are hidden.
     */
    private boolean toolbarHidden;
    /**
     * Starts from the server's is_collected value in loadDetail and is then flipped locally on
     * each collect tap, without waiting for the request result.
     */
    private boolean collected;
    /**
     * Set the first time the comment box gains focus and never cleared. Until it is set, the
     * global layout listener leaves the popup and the option row alone.
     */
    private boolean commentFocused;
    /**
     * Tracks whether the scrolling danmu layer is visible. initViews sets it to true, and the
     * switch button flips it after updating the icon.
     */
    private boolean danmuEnabled;

    /**
     * Stays null until loadDetail gets a response with code 0, so the share-board and channel
     * click handlers check it before reading atlas_detail.
     */
    private ImagesBean imagesBean;

    /**
     * The same list instance is handed to ImagePagerAdapter, so appending to it and calling
     * notifyDataSetChanged adds pages. onDestroy sets it to null, which makes a late detail
     * response return early.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Kept parallel to imageUrls by index: imageTexts.get(i) is the caption for page i.
     */
    private List<String> imageTexts = new ArrayList<>();

    private ImagePagerAdapter imagesAdapter;

    private DanmuController danmuController;
    private DanMuView broadcastDanmuView;
    private DanMuView roomDanmuView;

    private DanmuListFromServerBean danmuListBean;
    private DanmuSendResponseBean sendResponseBean;

    private List<DanmuItemBean> danmuItems;

    private TextView nameText;
    private TextView contentText;

    /**
     * Created only when loadDanmu returns at least one comment. It stays null otherwise, which is
     * why onResume and onDestroy check it.
     */
    private Handler danmuHandler;

    /**
     * One entity is reused for the user's own comment. submitComment fills it for the local echo,
     * and postComment overwrites the same object once the server confirms.
     */
    private DanmakuEntity pendingDanmaku = new DanmakuEntity();

    private ShareAction shareAction;

    private ProgressDialog progressDialog;

    private SHARE_MEDIA shareMedia;

    /**
     * Filled by setupSharePlatforms with the same five platforms that the share board displays.
     */
    public ArrayList<SnsPlatform> sharePlatforms = new ArrayList<>();


    //提供外部使用的跳转方法
    public static void launch(Context context, String newsId) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass any Context, not only an Activity.
        Intent intent = new Intent(context, ImagesActivity.class);
        // Every request this screen sends reads this "id" extra back as news_id.
        intent.putExtra("id", newsId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_images;
    }

    private FrescoImageView logoImage;

    @ViewInject(R.id.act_comment_et_reply)
    private EditText commentEdit = null;

    private String commentText = null;

    private SharedPreferences prefs;
    private UMWeb webShare;

    @Override
    protected void initViews() {

        loadingIcon.setImageResource(R.drawable.run_anim);
        // The run_anim resource is used as an AnimationDrawable. loadDetail's onStart and onFinish
        // start and stop it around the request.
        loadingAnim = (AnimationDrawable) loadingIcon.getDrawable();

        danmuEnabled = true;

        Phoenix.init(this);

        // 初始化图片占位图
        SimpleDraweeView coverImage = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        // The cover view's layout params are set to the full display width and height so the
        // placeholder fills the screen while images load.
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        params.width = DensityUtil.getDisplayWidth(ImagesActivity.this);
        params.height = DensityUtil.getDisplayHeight(ImagesActivity.this);
        Phoenix.with(coverImage)
                .setWidth(DensityUtil.getDisplayWidth(ImagesActivity.this))
                .setHeight(DensityUtil.getDisplayHeight(ImagesActivity.this));

        // The controller sends danmaku entities to the two DanMuView containers registered with
        // addParent below.
        danmuController = new DanmuController(this, this);

        broadcastDanmuView = (DanMuView) findViewById(R.id.danmaku_container_broadcast);
        // Each DanMuView is prepared before it is registered with the controller.
        broadcastDanmuView.prepare();
        danmuController.addParent(broadcastDanmuView);

        roomDanmuView = (DanMuView) findViewById(R.id.danmaku_container_room);
        roomDanmuView.prepare();
        danmuController.addParent(roomDanmuView);

        // Both requests start immediately and run independently, so their responses can arrive in
        // either order.
        loadDanmu();
        loadDetail();

        // The board lists five share platforms plus one custom button. The callback below tells
        // them apart by the button's label.
        shareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom", String.valueOf(R.drawable.jubao), "umeng_sharebutton_custom")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The custom button is recognised by its label, which must match the first
                        // string passed to addButton. It opens the report screen instead of
                        // sharing. Both branches read the atlas detail, so nothing happens until
                        // loadDetail has brought it.
                        if (imagesBean == null || imagesBean.atlas_detail == null) {
                            return;
                        }
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_custom")) {
                            ReportActivity.start(ImagesActivity.this, imagesBean.atlas_detail.channel_id);
                        } else {
                            // Unlike webShare from prepareShareContent, this share uses a local
                            // drawable as its thumbnail rather than the server's share_img.
                            UMWeb web = new UMWeb(imagesBean.atlas_detail.share_url);
                            web.setTitle(imagesBean.atlas_detail.share_title);//标题
                            web.setDescription(imagesBean.atlas_detail.share_brief);//描述
                            UMImage image = new UMImage(ImagesActivity.this.getApplicationContext(), R.drawable.tupianjiazai);
                            web.setThumb(image);  //缩略图
                            new ShareAction(ImagesActivity.this)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(shareCallback)
                                    .share();
                            // The share event is posted to the server right after the share is
                            // started, without waiting for the platform result in shareCallback.
                            recordShare();
                        }
                    }
                });

        // The adapter holds imageUrls, which is still empty here, so the pager shows no pages
        // until loadDetail appends to the list.
        imagesAdapter = new ImagePagerAdapter(imageUrls);
        imagesPager.setAdapter(imagesAdapter);
        logoImage = (FrescoImageView) findViewById(R.id.imageView3);
        nameText = (TextView) findViewById(R.id.images_name_tv);
        contentText = (TextView) findViewById(R.id.tv_images_cotent);

        imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The logo is loaded again on every page change, or hidden when subscribing is not
                // allowed, in the same way as in loadDetail.
                if (imagesBean.atlas_detail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)) {
                    FrescoHelper.loadFrescoImageCircle(logoImage, imagesBean.atlas_detail.logo,
                            R.drawable.icon_moren, false);
                } else {
                    logoImage.setVisibility(View.GONE);
                }
                nameText.setText(imagesBean.atlas_detail.name);
                contentText.setText((position + 1) + "/" + imageUrls.size() + " " + imageTexts.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        imagesAdapter.setImageClickListener(new ImagePagerAdapter.ImageClickListener() {
            @Override
            public void onImageClick(View view) {

                // The new value decides the visibility, so the first tap hides the bars and the
                // next tap shows them again.
                toolbarHidden = !toolbarHidden;
                if (toolbarHidden) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    optionLayout.setVisibility(View.INVISIBLE);
                    toolBar.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    optionLayout.setVisibility(View.VISIBLE);
                    toolBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reports a share of this news item for the current user. A response with code 0 only
     * refreshes the pager adapter.
     */
    private void recordShare() {
        RequestParams2 rp = new RequestParams2();
        rp.setModuleAction("news_share", "share");
        rp.addParam("news_id", getIntent().getStringExtra("id"));
        rp.addParam("user_type", App.userInfo.userType);
        rp.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                ShareBean result = JsonUtils.fromJson(responseInfo.result, ShareBean.class);
                // An empty response body returns early. A non-empty body that is not code 0 is
                // ignored.
                if (result.getResponse_code() == 0) {
                    imagesAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    private void prepareShareContent() {
        // Builds the share content from the loaded atlas detail and stores it in webShare.
        // loadDetail calls this only after imagesBean has been parsed with code 0.
        webShare = new UMWeb(imagesBean.atlas_detail.share_url);
        webShare.setTitle(imagesBean.atlas_detail.share_title);
        webShare.setThumb(new UMImage(ImagesActivity.this, imagesBean.atlas_detail.share_img));
        webShare.setDescription(imagesBean.atlas_detail.share_brief);
    }

    private void setupSharePlatforms() {
        // Clearing first means that repeated calls leave exactly five entries rather than
        // appending duplicates.
        sharePlatforms.clear();
        sharePlatforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        sharePlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        sharePlatforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
        sharePlatforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        sharePlatforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
    }

    /**
     * Fetches the atlas for the "id" extra and fills the pages, captions, collect state, logo and
     * name. The loading animation runs from onStart to onFinish.
     */
    private void loadDetail() {
        RequestParams2 rp = new RequestParams2();
        rp.setModuleAction("home", "atlas_detail");
        rp.addParam("news_id", getIntent().getStringExtra("id"));
        rp.addParam("user_type", App.userInfo.userType);
        rp.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingAnim.start();
                loadingIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // imageUrls is null once the screen is destroyed.
                if (TextUtils.isEmpty(responseInfo.result) || imageUrls == null) {
                    return;
                }
                imagesBean = JsonUtils.fromJson(responseInfo.result, ImagesBean.class);
                // Only response code 0 updates the screen. Any other code leaves the pager empty
                // and imagesBean set to the parsed error response.
                if (imagesBean.getResponse_code() == 0) {
                    // 更新图集
                    for (String imageUrl : imagesBean.atlas_detail.images) {
                        imageUrls.add(imageUrl);
                    }
                    // 更新文字
                    for (String text : imagesBean.atlas_detail.content) {
                        imageTexts.add(text);
                    }
                    imagesAdapter.notifyDataSetChanged();
                    // is_collected 0 means not collected, and any other value shows the collected
                    // icon and label.
                    if (imagesBean.atlas_detail.is_collected == 0) {
                        collected = false;
                        collectButton.setImageResource(R.drawable.collect);
                        collectText.setText("收藏");
                    } else {
                        collected = true;
                        collectButton.setImageResource(R.drawable.yishoucang);
                        collectText.setText("已收藏");
                    }
                    if (imagesBean.atlas_detail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)) {
                        FrescoHelper.loadFrescoImageCircle(logoImage, imagesBean.atlas_detail.logo,
                                R.drawable.icon_moren, false);
                    } else {
                        logoImage.setVisibility(View.GONE);
                    }
                    nameText.setText(imagesBean.atlas_detail.name);
                    // Sets the caption for the first page directly, because onPageSelected does
                    // not fire for the initial page. It requires content to have at least one
                    // entry.
                    contentText.setText("1/" + imageUrls.size() + " " + imageTexts.get(0));
                    // ScrollingMovementMethod lets a caption that is longer than the TextView be
                    // scrolled.
                    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    prepareShareContent();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the loading icon is always
                // hidden and the toolbar content shown once the request ends.
                super.onFinish();
                loadingAnim.stop();
                loadingIcon.setVisibility(View.INVISIBLE);
                toolBarContent.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagesActivity.this.finish();
            }
        });
        // The logo and the name share the same case in onClick, which opens the channel screen.
        logoImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        danmuSwitchLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        danmuButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        // Gaining focus shows the soft keyboard and sets commentFocused. Losing focus changes
        // nothing here, because the layout listener reacts to the keyboard instead.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                }
                if (hasFocus) {
                    commentFocused = true;
                }
            }
        });
        // This listener runs on every layout pass of the root. After the comment box has been
        // focused, it shows the danmu input popup while the keyboard is up and the option row
        // while it is down.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (commentFocused) {
                    if (isKeyboardShown(commentEdit.getRootView())) {
                        danmuPopup.setVisibility(View.VISIBLE);
                        optionLayout.setVisibility(View.INVISIBLE);
                    } else {
                        danmuPopup.setVisibility(View.INVISIBLE);
                        optionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The keyboard counts as shown when the window's visible frame ends more than 128 dp above the
     * root view's bottom. For example, if dp2px gives 384 px, a 900 px gap counts as shown and a
     * 100 px gap does not.
     */
    private boolean isKeyboardShown(View rootView) {
        final float softKeyboardHeight = 128.0F;
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // The gap is the part of the root view below the visible window frame, which is roughly
        // the height taken by the soft keyboard.
        int heightDiff = rootView.getBottom() - rect.bottom;
        return heightDiff > DpUtil.dp2px(ImagesActivity.this, softKeyboardHeight);
    }

    /**
     * Posts the add_collection request for this news item and user. A response with code 0 only
     * refreshes the pager adapter.
     */
    private void addCollection() {
        RequestParams2 rp = new RequestParams2();
        rp.setModuleAction("collection", "add_collection");
        rp.addParam("news_id", getIntent().getStringExtra("id"));
        rp.addParam("user_type", App.userInfo.userType);
        rp.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                NewsItemDetailBean result = JsonUtils.fromJson(responseInfo.result, NewsItemDetailBean.class);
                if (result.getResponse_code() == 0) {
                    imagesAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View view) {
        // Ids that match no case do nothing.
        switch (view.getId()) {

            case R.id.danmu_btn:
                // A userType of "1" opens LoginActivity instead of the comment input. The collect
                // button applies the same check.
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    // Shows the input popup and moves focus into the comment box, which triggers
                    // the focus listener that opens the keyboard.
                    danmuPopup.setVisibility(View.VISIBLE);
                    commentEdit.setFocusable(true);
                    commentEdit.setFocusableInTouchMode(true);
                    commentEdit.requestFocus();
                    // Asks the window to keep the soft keyboard visible while the comment box is
                    // active.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;
            case R.id.lv_danmu_switch_btn:
                // The icon and visibility are chosen from the old value, and the flag is flipped
                // afterwards. For example, when it is true, the layer is hidden and the flag
                // becomes false.
                if (danmuEnabled) {
                    danmuSwitchIcon.setImageResource(R.drawable.close_danmu);
                    danmuScrollLayout.setVisibility(View.INVISIBLE);
                } else {
                    danmuSwitchIcon.setImageResource(R.drawable.open_danmu);
                    danmuScrollLayout.setVisibility(View.VISIBLE);
                }
                danmuEnabled = !danmuEnabled;
                break;
            case R.id.lv_collect_btn:
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    // The label, toast, flag and icon change at once, before the server answers,
                    // so the UI shows the new state even if the request fails.
                    if (collected) {
                        addCollection();
                        collectText.setText("收藏");
                        ToastUtil.show("取消收藏成功");
                        collected = !collected;
                        collectButton.setImageResource(R.drawable.collect);
                    } else {
                        addCollection();
                        collectText.setText("已收藏");
                        ToastUtil.show("收藏成功");
                        collected = !collected;
                        collectButton.setImageResource(R.drawable.yishoucang);
                    }
                }
                break;
            case R.id.lv_share_btn:
                ShareBoardConfig config = new ShareBoardConfig();

                // BG_SHAPE_NONE draws the board's platform items without a background shape.
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                shareAction.open(config);

                break;
            case R.id.act_comment_tv_reply:
                submitComment();
                break;
            // Both ids fall through to the same branch, so tapping either the logo or the name
            // opens the channel.
            case R.id.imageView3:
            case R.id.images_name_tv:
                // Both the logo and the name open the channel, but only when subscribing is
                // allowed and the atlas detail has been loaded.
                if (imagesBean != null && imagesBean.atlas_detail != null
                        && imagesBean.atlas_detail.is_allow_subscribe.equals(Constants.ALLOW_SUBSCRIBE_FLAG)) {
                    SubDetaActivity.start(this, imagesBean.atlas_detail.channel_id);
                }
                break;
        }
    }

    /**
     * Every outcome except onStart closes progressDialog.
     */
    private UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ImagesActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
            SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(ImagesActivity.this, "2131230909" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(ImagesActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets the activity result so that platform authorisation and share
        // callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the share SDK save its own state together with the activity's state.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means that later getIntent calls, such as in postComment,
        // read the new "id" extra.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playing gates the danmu loop, and the runnable is posted again to restart a loop that
        // onStop ended.
        playing = true;
        if (danmuHandler != null) {
            danmuHandler.removeCallbacks(danmuRunnable);
            danmuHandler.post(danmuRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The danmu loop checks playing only before each full pass over the list, so it stops
        // after finishing the pass that is in progress.
        playing = false;
    }

    /**
     * Fetches the comment list for this news item. The replay thread starts only when the list is
     * non-empty, so danmuHandler stays null for a news item with no comments.
     */
    private void loadDanmu() {
        RequestParams2 rp = new RequestParams2();
        rp.setModuleAction("comment", "index");
        rp.addParam("news_id", getIntent().getStringExtra("id"));
        rp.addParam("user_type", App.userInfo.userType);
        rp.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                danmuListBean = JsonUtils.fromJson(responseInfo.result, DanmuListFromServerBean.class);
                if (danmuListBean.getResponse_code() == 0) {
                    danmuItems = danmuListBean.getComments();
                    if (danmuItems != null && !danmuItems.isEmpty()) {
                        startDanmuThread();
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
     * Differs from addDanmaku only in the boolean passed to DanmuController.send. Both do nothing
     * once onDestroy has set the controller to null.
     */
    private void showDanmaku(final DanmakuEntity danmaku) {
        if (danmuController != null) {
            danmuController.send(danmaku, true);
        }
    }

    private void addDanmaku(final DanmakuEntity danmaku) {
        if (danmuController != null) {
            danmuController.send(danmaku, false);
        }
    }

    private void startDanmuThread() {
        // Create a HandlerThread with a unique thread name
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread"+getIntent().getStringExtra("id"));
        // Start the Thread
        handlerThread.start();

        // Build Handler using HandlerThread's Looper
        danmuHandler = new Handler(handlerThread.getLooper());

        // The runnable is posted at once. If playing is already true from onResume, the loop
        // starts; otherwise it returns until onResume posts it again.
        danmuHandler.post(danmuRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing playing ends the loop after its current pass, and removeCallbacks drops any
        // post that has not started yet.
        playing = false;
        if (danmuHandler != null) {
            danmuHandler.removeCallbacks(danmuRunnable);
        }

        danmuEnabled = false;

        //释放资源
        if (danmuController != null) {
            danmuController.release();
        }

        // Setting this to null makes showDanmaku and addDanmaku do nothing, including calls from
        // the replay thread.
        danmuController = null;

        // loadDetail's onSuccess checks for this null, so a response that arrives after
        // destruction returns early.
        imageUrls = null;

        UMShareAPI.get(this).release();
        // Glide's disk cache must be cleared off the main thread, so a separate thread clears it
        // after a 10-second wait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Glide.get(ImagesActivity.this).clearDiskCache();
            }
        }).start();
        // Glide requires clearMemory to run on the main thread, so it is called directly here.
        Glide.get(this).clearMemory();
        CacheUtil.clearCache();
        System.gc();
    }

    private void submitComment() {
        // The text is trimmed, so a comment made only of spaces counts as empty and triggers the
        // prompt toast.
        commentText = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(commentText)) {
            ToastUtil.show("亲，请输入评论!");
            return;
        }
        if (!TextUtils.isEmpty(commentText)) {
            // This is a local echo with type 0 and the text "nickname : comment". If the server
            // accepts the comment, postComment sends the same entity again with type 1 and the
            // bare text.
            pendingDanmaku.setType(0);
            pendingDanmaku.setName(App.userInfo.nickName);
            pendingDanmaku.setAvatar(App.userInfo.headImg);
            pendingDanmaku.setLevel(App.userInfo.userLevel);
            // The local echo shows the text as "nickname : comment", for example "Ann : hi", while
            // the confirmed entity in postComment carries only "hi".
            pendingDanmaku.setContent(App.userInfo.nickName + " : " + commentText);
            pendingDanmaku.setPraiseCount(0);
            showDanmaku(pendingDanmaku);
            postComment(commentText);
        }
        // The box is cleared after an empty or a sent comment alike.
        commentEdit.setText("");
    }

    /**
     * Sends the comment text for this news item. On code 0 it shows a toast and reuses
     * pendingDanmaku with the server's comment id.
     */
    private void postComment(String text) {
        RequestParams2 rp = new RequestParams2();
        rp.setModuleAction("comment", "add_comment");
        rp.addParam("news_id", getIntent().getStringExtra("id"));
        rp.addParam("content", text);
        rp.addParam("user_type", App.userInfo.userType);
        rp.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                sendResponseBean = JsonUtils.fromJson(responseInfo.result, DanmuSendResponseBean.class);
                if (sendResponseBean.getResponse_code() == 0) {
                    ToastUtil.show("恭喜您成功BiuBiu一条辣眼睛的弹幕！");
                    pendingDanmaku.setType(1);
                    // The server's comment_id becomes the entity's id, while the local echo in
                    // submitComment set no id.
                    pendingDanmaku.setId(sendResponseBean.getInfo().getComment_id());
                    pendingDanmaku.setName(App.userInfo.nickName);
                    pendingDanmaku.setAvatar(App.userInfo.headImg);
                    pendingDanmaku.setLevel(App.userInfo.userLevel);
                    // commentText is read when the response arrives, so it holds whatever the user
                    // submitted last at that moment.
                    pendingDanmaku.setContent(commentText);
                    pendingDanmaku.setPraiseCount(0);
                    pendingDanmaku.setPraised("0");
                    addDanmaku(pendingDanmaku);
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

    private FlyAnimHelper flyAnimHelper = new FlyAnimHelper();

    /**
     * Written on the main thread and read by the loop on the HandlerThread. volatile makes each
     * write visible to the loop's next check.
     */
    private volatile boolean playing = false;

    Runnable danmuRunnable = new Runnable() {
        @Override
        public void run() {
            // This replays the whole comment list again and again, one item every 500 ms, while
            // playing is true. A 20-item list cycles about every 10 seconds. If playing is still
            // false when the runnable starts, it returns at once until onResume posts it again.
            while (playing) {
                // danmuItems is set before this thread is started, and it is replaced only by a
                // later loadDanmu response.
                for (DanmuItemBean item : danmuItems) {
                    Random random = new Random();
                    int rannum = random.nextInt(2000);
                    DanmakuEntity danmaku = new DanmakuEntity();
                    danmaku.setType(1);
                    danmaku.setId(item.getId());
                    danmaku.setName(item.getName());
                    danmaku.setAvatar(item.getHead_img());
                    // Displayed level is the server level plus one, so "3" becomes 4. Both this
                    // field and praise_count must be decimal integer strings, or parseInt throws
                    // NumberFormatException out of the runnable.
                    danmaku.setLevel(Integer.parseInt(item.getUser_level()) + 1);
                    danmaku.setContent(item.getContent());
                    danmaku.setPraiseCount(Integer.parseInt(item.getPraise_count()));
                    // The server's is_praise value is passed through unchanged as the praised
                    // state.
                    danmaku.setPraised(item.is_praise);
                    addDanmaku(danmaku);
                    try {
                        // The 500 ms sleep paces the items. Interruption is only logged, and the
                        // loop carries on with the next item.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

}
