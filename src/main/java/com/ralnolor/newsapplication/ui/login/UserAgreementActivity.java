/*
 * Shows the registration agreement by posting user/reg_agreement and loading the url it returns
 * into a WebView. initViews captures the loading icon's frame animation before calling
 * loadAgreement, so the request callbacks can start it while the request runs and stop and hide it
 * when the request ends. Nothing is shown when the body is empty or the response code is not 0.
 */
package com.ralnolor.newsapplication.ui.login;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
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
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.UserAgrementBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;

/**
 * 查看用户协议
 *
 */
public class UserAgreementActivity extends BaseActivity {

    @ViewInject(R.id.useragreement_webview)
    private WebView webView;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backLayout;

    @ViewInject(R.id.iv_run_anim)
    private ImageView loadingIcon;
    /**
     * Taken from loadingIcon in initViews and started and stopped by the request callbacks.
     */
    private AnimationDrawable loadingAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initViews() {
        initTitleBar();
        // The run_anim drawable has to be an AnimationDrawable, or the cast on the next line
        // throws ClassCastException.
        loadingIcon.setImageResource(R.drawable.run_anim);
        loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
        // Called after loadingAnimation is set, because onStart uses it as soon as the request
        // begins.
        loadAgreement();
    }

    private void initTitleBar() {
        backLayout.setVisibility(View.VISIBLE);
    }

    private void loadAgreement() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "reg_agreement");
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingAnimation.start();
                loadingIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                loadingAnimation.start();
                loadingIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    UserAgrementBean uab = JsonUtils.fromJson(responseInfo.result, UserAgrementBean.class);
                    // Only code 0 loads the page; any other code leaves the WebView empty, and
                    // onFinish still hides the loader.
                    if (uab.getResponse_code() == 0) {
                        showWebPage(uab.url);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onFinish() {
                // Stops the frames and makes the icon INVISIBLE, which keeps its layout space.
                super.onFinish();
                loadingAnimation.stop();
                loadingIcon.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showWebPage(String url) {
        // Returning true after loadUrl keeps links tapped inside the agreement page in this
        // WebView instead of passing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void initData() {
        // Back simply closes the screen; the in-page WebView history is not stepped back first.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
