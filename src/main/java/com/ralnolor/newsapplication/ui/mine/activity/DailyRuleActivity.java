/*
 * Shows the daily-task rules page. initViews sets up the title bar and sends a "daily_task/rule"
 * request; on response_code 0 the parsed DailyRuleBean supplies a url, which is loaded into a
 * WebView with zoom and JavaScript turned on. initData makes the back button finish the activity.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.DailyRuleBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;

/**
 * 每日任务规则
 */
public class DailyRuleActivity extends BaseActivity {

    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.webview_dailyrule)
    private WebView webView;

    /**
     * Set from the rule response; the WebView client below reads its url on every navigation, so
     * it has to stay assigned while the page is shown.
     */
    private DailyRuleBean dailyRuleBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_rule;
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.new_task_rule));

        // The WebView stays blank until this request succeeds.
        loadRules();
    }

    /**
     * Sends the user type and user name from App.userInfo to the "daily_task" module's "rule"
     * action.
     */
    private void loadRules() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("daily_task", "rule");
        params.addParam("user_type", App.userInfo.userType);  // 用户类型
        params.addParam("user_name", App.userInfo.userName);  // 用户名
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (!TextUtils.isEmpty(response.result)) {
                    dailyRuleBean = JsonUtils.fromJson(response.result, DailyRuleBean.class);
                    // WebView settings and client are applied only once a response with code 0
                    // arrives, just before the rule url is loaded.
                    if (dailyRuleBean.getResponse_code() == 0) {
                        // 请求成功
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setSupportZoom(true);
                        webSettings.setBuiltInZoomControls(true);
                        webSettings.setJavaScriptEnabled(true);

                        // Every link the page tries to open reloads dailyRuleBean.url instead of
                        // the clicked address and returns true, so the WebView stays on the rule
                        // page.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(dailyRuleBean.url);
                                return true;
                            }
                        });
                        webView.loadUrl(dailyRuleBean.url);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure leaves the WebView empty, with nothing shown to the user.
                super.onFailure(e, s);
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
    }

    @Override
    protected void initListeners() {

    }
}
