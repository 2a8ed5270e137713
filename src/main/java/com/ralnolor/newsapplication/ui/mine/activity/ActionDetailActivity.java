/*
 * Shows one activity's detail page in a WebView and lets the user share it. start passes the
 * activity id and share flag as extras; initViews sends the "activity/detail" request, which on
 * success loads the returned content_url into the WebView and keeps the parsed detail in
 * detailBean. The share button appears only when the flag is "1", and opens a share board whose
 * clicks read detailBean: a custom copy button puts share_url on the clipboard, and any other
 * platform gets a web share built from the detail's share url, title, brief and image.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.ActionDetailBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;

/**
 * 活动详情
 */
public class ActionDetailActivity extends BaseActivity {
    private static final String TAG = "ActionDetailActivity";

    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.tv_save)
    private TextView shareButton;
    @ViewInject(R.id.iv_run_anim)
    private ImageView runAnimView;//  运动动画
    @ViewInject(R.id.action_detail_webview)
    private WebView webView;

    private AnimationDrawable animDrawable; // 加载动画
    private ActionDetailBean detailBean;
    /**
     * Built by initShareContent from the detail's share fields once the detail has loaded.
     */
    private UMWeb umWeb;
    private ShareAction shareAction;
    private UMShareListener shareListener; // 分享监听
    private ProgressDialog progressDialog;
    private SHARE_MEDIA shareMedia; // 分享平台

    /**
     * Filled by initSnsPlatforms with the same five platforms the share board displays.
     */
    public ArrayList<SnsPlatform> snsPlatforms = new ArrayList<>();

    /**
     * Puts the id and share flag in the "id" and "is_share" extras, which loadDetail and initViews
     * read back.
     */
    public static void start(Context context, String id, String isShare) {
        Intent intent = new Intent(context, ActionDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("is_share", isShare);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action_detail;
    }

    @Override
    protected void initViews() {
        loadDetail();
        initSnsPlatforms();
        backButton.setVisibility(View.VISIBLE);
        runAnimView.setImageResource(R.drawable.run_anim);
        animDrawable = (AnimationDrawable) runAnimView.getDrawable();   // 加载动画

        // Only the exact string "1" shows the share button; null or any other value leaves it as
        // the layout defines it.
        String is_share = getIntent().getStringExtra("is_share");
        if (is_share != null && is_share.equals("1")) { // 是否有资格分享
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setText("分享");
        }
        // The board lists five platforms plus a custom button whose show word is the first
        // argument to addButton, and the click callback compares against that word to tell the
        // copy button from a platform.
        shareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("umeng_sharebutton_copyur", "umeng_sharebutton_copyur", "umeng_sharebutton_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Nothing to share until the detail request has answered with a detail.
                        if (detailBean == null || detailBean.detail == null) {
                            return;
                        }
                        // Matches the show word given to addButton above, so both strings have to
                        // change together.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyur")) {

                            //获取剪贴板管理器：
                            String data = detailBean.detail.share_url;
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(data);
                            ToastUtil.show("成功复制到粘贴板啦~");
                        } else {
                            /** 分享网页 */
                            UMWeb web = new UMWeb(detailBean.detail.share_url);
                            web.setTitle(detailBean.detail.share_title);//标题
                            web.setDescription(detailBean.detail.share_brief);//描述
                            web.setThumb(new UMImage(ActionDetailActivity.this, detailBean.detail.share_img));
                            new ShareAction(ActionDetailActivity.this)
                                    .withMedia(web).setPlatform(share_media)
                                    .setCallback(shareListener)
                                    .share();
                        }
                    }
                });
    }

    /**
     * Sends the user type, user name and the "id" extra to the "activity" module's "detail"
     * action.
     */
    private void loadDetail() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("activity", "detail");
        params.addParam("user_type", App.userInfo.userType);  // 用户类型
        params.addParam("user_name", App.userInfo.userName);  // 用户名
        params.addParam("id", getIntent().getStringExtra("id"));
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                animDrawable.start();
                runAnimView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (!TextUtils.isEmpty(response.result)) {
                    detailBean = JsonUtils.fromJson(response.result, ActionDetailBean.class);
                    // Only response_code 0 loads the page; detailBean is stored before this check,
                    // so a non-zero answer still replaces it.
                    if (detailBean.getResponse_code() == 0) {
                        // 详情页内容
                        loadContent(detailBean.detail.content_url);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                // A failure shows a toast, and the WebView stays unloaded.
                ToastUtil.show("网络飞走啦~");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                animDrawable.stop();
                runAnimView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void initData() {
        // 返回按钮点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share board configured in initViews, with no background shape behind
                // the menu items.
                ShareBoardConfig config = new ShareBoardConfig();
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                shareAction.open(config);
            }
        });
    }

    /**
     * Called from onSuccess with detailBean.detail.content_url and loads that same field from
     * detailBean, so detailBean must already hold a detail.
     */
    private void loadContent(final String url) {
        // 加载活动详情
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        // Returning true after view.loadUrl keeps every link the user follows inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(detailBean.detail.content_url);
        // Fills umWeb from the same detail whose page was just loaded.
        initShareContent();
    }

    private void initShareContent() {
        //设置分享内容
        umWeb = new UMWeb(detailBean.detail.share_url);
        umWeb.setTitle(detailBean.detail.share_title);
        umWeb.setThumb(new UMImage(this, detailBean.detail.share_img));
        umWeb.setDescription(detailBean.detail.share_brief);

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Clearing first keeps the list at five entries even if this runs more than once.
     */
    private void initSnsPlatforms() {
        snsPlatforms.clear();
        snsPlatforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        snsPlatforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
    }
}
