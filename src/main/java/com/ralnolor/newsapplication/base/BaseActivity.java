/*
 * Abstract base for the app's activities that fixes the order of setup in onCreate: push start-up,
 * status-bar tint and window flags, registration with AppManager, then the subclass's layout,
 * annotation injection, views, data and listeners. Subclasses supply the four abstract hooks. In
 * return they get helpers that build explicit Intents to start other activities, with or without a
 * Bundle and a request code. The lifecycle overrides report resume and pause to StatService, and
 * onDestroy removes the activity from AppManager, pairing with the add done in setupSystemBars.
 */
package com.ralnolor.newsapplication.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.util.AppManager;
import com.ralnolor.newsapplication.util.TitleBarHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends AppCompatActivity{


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化Umeng推送服务
        PushAgent.getInstance(this).onAppStart();


        // Window flags and the status-bar tint are set before setContentView, so the layout is
        // inflated into a window that already draws under a translucent status bar.
        initStatusBar();//设置全屏,系统布局覆盖状态栏


        setupSystemBars();//设置初始化Activity

        //将Activity和Layout布局绑定
        setContentView(getLayoutId());

        //ViewUtils等三方注解绑定,可以写在子类Activity
        ViewUtils.inject(this);
        //初始化控件  设置控件和数据
        initViews();
        //初始化数据,网络请求等
        initData();
        //初始化监听
        initListeners();

    }

    /**
     * 初始化Activity
     */
    protected void setupSystemBars() {
        // onDestroy removes this entry again, so a subclass that overrides setupSystemBars without
        // calling super leaves the add and remove out of step.
        AppManager.getInstance().addActivity(this);
        //设置状态栏图片色和覆盖属性
        TitleBarHelper.setTitleBarColor(this, R.color.no_sign_day_text_color, 50);
        //判断在KitKat(Android 4.4以上)系统启用透明状态栏和导航栏配色方案
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // create manager for enable system bar tint
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable navigation bar tint 启用导航栏颜色
            tintManager.setNavigationBarTintEnabled(true);
        }
    }

    /**
     * 获取视图布局
     * @return 布局id
     */
    ///返回布局
    protected abstract int getLayoutId();


    /**
     * 初始化控件,设置控件数据
     */
    protected abstract void initViews();

    /**
     * 获取数据,向服务端请求数据,接口回调数据,各种事件监听
     */
    public abstract void initData();

    /**
     * 初始化监听事件
     */
    protected abstract void initListeners();


    /**
     * 启动一个Activity(无参)
     *
     * @param cls 跳转目标Activity
     */
    public void openActivity(Class<?> cls) {
        // The cast selects the Bundle overload explicitly, so the target starts with no extras.
        openActivity(cls, (Bundle) null);
    }

    /**
     * 启动一个带请求码的Activity(无参)
     * @param cls 跳转目标Activity
     * @param requestCode 请求码
     */
    public void openActivity(Class<?> cls, int requestCode) {
        // Delegates with a null Bundle, so no extras are attached and the result comes back to
        // onActivityResult tagged with requestCode.
        openActivityForResult(cls, null, requestCode);
    }

    /**
     * 启动一个带请求码的Activity
     * @param cls 跳转目标Activity
     * @param bundle 参数
     * @param requestCode 请求码
     */
    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 启动一个Activity(有参)
     *
     * @param cls 跳转目标Activity
     * @param bundle 参数
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    //百度统计
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    /**
     * StatuBarTint
     * 布局适应华丽的系统Bar(兼容)
     */
    private void initStatusBar() {

        // On API 19 (KitKat) and newer, the status bar becomes translucent and a tint in
        // no_sign_day_text_color is drawn behind it; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.no_sign_day_text_color);// 通知栏所需颜色
        }
    }


    /**
     * The only caller, initStatusBar, checks for API 19 first, which FLAG_TRANSLUCENT_STATUS
     * needs.
     */
    @TargetApi(19)
    private void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // When on is true, OR sets just the translucent bit; otherwise AND NOT clears it, and
        // other window flags stay untouched.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
