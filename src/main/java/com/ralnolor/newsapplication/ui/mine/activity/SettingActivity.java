/*
 * Settings screen that shows the current cache size, lets the user clear the cache, opens the
 * about page and either starts login or logs out. initViews fills the views from the cache size
 * and App.userInfo.userType. initData then attaches every click handler, and initListeners is left
 * empty. Logging out replaces the global App.userInfo with a fresh AppInfo, writes null under the
 * "login" preference and closes the screen.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.app.AppInfo;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.widget.CacheManager;

/**
 * 描述:设置界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * These view fields are filled through the xUtils ViewInject annotation, so they must be bound
     * before initViews or initData touch them.
     */
    @ViewInject(R.id.title)
    private TextView titleText;
    @ViewInject(R.id.clear_cache)
    private TextView cacheSizeText;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;//返回
    @ViewInject(R.id.rv_change_pwd)
    private RelativeLayout changePwdLayout;
    @ViewInject(R.id.rv_clear)
    private RelativeLayout clearCacheLayout;
    @ViewInject(R.id.rv_about_us)
    private RelativeLayout aboutUsLayout;
    @ViewInject(R.id.login_but)
    private Button loginButton;
    private String userName;
    /**
     * Stays null when CacheManager.getTotalCacheSize throws, which makes initViews fall back to
     * the plain "清理" label.
     */
    private String cacheSize;
    private static final String TAG = "SettingActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        initTitleBar();
        try {
            cacheSize = CacheManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "initView: " + cacheSize + "-------------------这里是缓存大小");
        // A null size means the lookup failed, so the row shows a text label instead of a size.
        if (cacheSize != null) {
            cacheSizeText.setText(cacheSize);
        } else {
            cacheSizeText.setText("清理");
        }
        // userType must be non-null here. "1" gets the login label and any other value gets the
        // logout label. The click handler picks its action by comparing against these exact
        // strings.
        if (App.userInfo.userType.equals("1")) {

            loginButton.setText("登录");
        } else {
            loginButton.setText("退出");
        }

        // Only userType "2" gets a usable change-password row. For other types it is made
        // INVISIBLE, which keeps its space in the layout, and made unclickable.
        if (App.userInfo.userType.equals("2")) {
            changePwdLayout.setVisibility(View.VISIBLE);
            changePwdLayout.setClickable(true);
            changePwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(ChangePwdActivity.class);
                }
            });
        } else {
            changePwdLayout.setClickable(false);
            changePwdLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initTitleBar() {
        titleText.setText(getResources().getString(R.string.settings));
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is read before clearing so the toast can tell whether anything was
                // there. For example, a second tap after a clear still shows "0M" and gets the
                // "nothing left" message.
                String shownSize = cacheSizeText.getText().toString();
                CacheManager.clearAllCache(getApplicationContext());
                // The label is set directly to "0M" rather than measured again after clearing.
                cacheSizeText.setText("0M");
                if (shownSize.equals("0M")) {
                    ToastUtil.show("已经没有缓存啦");
                } else {
                    ToastUtil.show("清除成功");
                }
            }
        });
        //关于我们
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(AboutUsActivity.class);
            }
        });
        //登录/退出
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action follows the button's current label, which initViews set from
                // userType, not userType itself.
                if (loginButton.getText().toString().trim().equals("登录")) {
                    openActivity(LoginActivity.class);

                } else {
                    // Logout keeps the device id as the new user name, resets userType to "1" and
                    // empties the token, session and profile fields.
                    userName = App.getDeviceUuid();
                    App.userInfo = new AppInfo();
                    App.userInfo.userName = userName;
                    App.userInfo.userType = "1";
                    App.userInfo.token = "";
                    App.userInfo.sessionId = "";
                    App.userInfo.mood = "";
                    App.userInfo.headImg = "";
                    App.userInfo.nickName = "";
                    String loginInfo = userName + "," + "1";
                    // Writing null under "login" replaces the stored login string before the
                    // screen closes.
                    PrefUtils.putString(SettingActivity.this,"login",null);
                    finish();
                }
            }
        });
    }
}
