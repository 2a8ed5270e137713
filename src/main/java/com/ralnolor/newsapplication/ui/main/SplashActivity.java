/*
 * Shows a splash screen and decides where the app goes next. On first launch, when the guide flag
 * is unset, it jumps straight to GuideActivity. Otherwise, after a one-second delay, it may fetch
 * an ad image, shows a countdown and starts a two-second timer. Either the timer finishing or a
 * tap on the countdown text runs checkLogin. That restores a saved login from preferences, signs
 * in against the server and fills the shared App.userInfo before MainActivity opens, and failed
 * requests fall back to a guest identity built from the device id with user type "1".
 */
package com.ralnolor.newsapplication.ui.main;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.LoginBean;
import com.ralnolor.newsapplication.bean.SplashUrlBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.network.NetworkUtils;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.ralnolor.newsapplication.util.ToastUtil;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    private static final int REQUEST_CODE_READ = 0;
    private static final int REQUEST_CODE_WRITE = 1;
    private static String[] PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @ViewInject(R.id.iv_splash_loading)
    private SimpleDraweeView splashImage;

    @ViewInject(R.id.countdown_tv)
    private TextView countdownText;
    /**
     * Runs for 2000 ms with a tick every 1000 ms. onDestroy sets it to null, and the delayed
     * runnables test for that before starting it.
     */
    private SplashCountDownTimer countDownTimer = new SplashCountDownTimer(2000, 1000);

    /**
     * Read from the "is_guide_show" preference in initViews; false sends the user to GuideActivity
     * instead of through the splash flow.
     */
    private boolean guideShown;
    /**
     * Used as the user name for the ad request and for the guest fallback identity.
     */
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {

        deviceId = App.getDeviceUuid();
        Log.e("TAG", "SplashActivity.class 这里是设备号: "+deviceId+" --------");

        guideShown = PrefUtils.getBoolean(getApplicationContext(), "is_guide_show", false);
        // This branch finishes the activity at once, so the timer is never started.
        if (!guideShown) {
            openActivity(GuideActivity.class);
            finish();
        } else {
            //已经显示过引导页
            if (NetworkUtils.isNetworkConnected(this)) {
                // The one-second delay comes before the countdown, so without a tap the screen
                // stays about three seconds before checkLogin runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity was destroyed during the delay, onDestroy has already
                        // nulled the timer and this runnable does nothing.
                        if (countDownTimer == null) return;
                        loadSplashAd();
                        countdownText.setVisibility(View.VISIBLE);
                        countDownTimer.start();
                    }
                }, 1000);
            } else {
                // Offline path: same delay and countdown, but no ad request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownTimer == null) return;
                        countdownText.setVisibility(View.VISIBLE);
                        countDownTimer.start();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Finishing removes the splash from the back stack, so pressing Back in MainActivity does not
     * return here.
     */
    private void goToMain() {
        openActivity(MainActivity.class);
        finish();
    }

    /**
     * Asks the "home/start_page" action for an ad image, sending user type "1" and the device id.
     * The image is loaded into splashImage only when the response code is 0 and the image string
     * is non-empty.
     */
    private void loadSplashAd() {

        RequestParams2 requestParams = new RequestParams2();
        requestParams.setModuleAction("home", "start_page");
        requestParams.addParam("user_type", "1");
        requestParams.addParam("user_name", deviceId);

        ApiRequestManager.getInstance().post(requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // An empty body is skipped without parsing.
                if (!TextUtils.isEmpty(info.result)) {
                    SplashUrlBean splashUrlBean = JsonUtils.fromJson(info.result, SplashUrlBean.class);
                    if (splashUrlBean.getResponse_code() == 0) {
                        if (splashUrlBean.getImage() !=null && splashUrlBean.getImage().length() > 0){

                            CacheUtil.loadImage(splashImage,splashUrlBean.image);

                            Log.e("==","=============有广告图片=========");
                        }else {
                            Log.e("==","=============无广告图片=========");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                super.onFailure(exception, msg);
                // On a network failure the bundled loading drawable is shown in place of the ad.
                splashImage.setImageResource(R.drawable.loading);
            }
        });
    }

    // The saved login is "userType,userName,password" or "userType,userName,headImg,nickName"
    private void checkLogin() {
        String login = PrefUtils.getString(this, "login","");
        Log.e("=============","==============================================login");
        // With no saved login the user continues as a guest, whose user name is the device id and
        // whose type is "1".
        if (login == null || login.trim().length() <= 0) {
            App.userInfo.userName = deviceId;
            App.userInfo.userType = "1";
            goToMain();
            return;
        }
        // Example: "2,user1,secret" splits into type, name and password, while "3,id,img,nick"
        // gives the four fields of a third-party login.
        String[] param = login.split(",");
        // Type "2" is a name/password login and types "3", "4" and "5" are third-party logins. Any
        // other value makes no login call.
        if (param[0].equals("2")) {
            loginWithAccount(param[0], param[1], param[2]);
        } else if (param[0].equals("3")
                || param[0].equals("4")
                || param[0].equals("5")) {
            loginWithThirdParty(param[0], param[1], param[2], param[3]);
        }

    }

    /**
     * Posts "user/login" with the third-party profile. On response code 0 it copies the server's
     * user_info into App.userInfo, keeping the passed name, type and nick name, then opens
     * MainActivity.
     */
    private void loginWithThirdParty(final String userType, final String userName, String head_img, final String nickName) {
        RequestParams2 requestParams = new RequestParams2();
        requestParams.setModuleAction("user", "login");
        requestParams.addParam("user_name", userName);
        requestParams.addParam("user_type", userType);
        requestParams.addParam("head_img", head_img);
        requestParams.addParam("nick_name", nickName);

        ApiRequestManager.getInstance().post(requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!TextUtils.isEmpty(info.result)) {
                    LoginBean loginBean = JsonUtils.fromJson(info.result, LoginBean.class);
                    if (loginBean.getResponse_code() == 0) {
                        App.userInfo.userName = userName;
                        App.userInfo.userType = userType;
                        App.userInfo.score = loginBean.user_info.score;
                        App.userInfo.mood = loginBean.user_info.mood;
                        App.userInfo.headImg = loginBean.user_info.head_img;
                        // Unlike loginWithAccount, the nick name here comes from the saved login,
                        // not from the server response.
                        App.userInfo.nickName = nickName;
                        App.userInfo.education = loginBean.user_info.education;
                        App.userInfo.job = loginBean.user_info.job;
                        App.userInfo.point = loginBean.user_info.point;
                        App.userInfo.sex = loginBean.user_info.sex;
                        App.userInfo.userLevel = loginBean.user_info.user_level;
                        App.userInfo.birthday = loginBean.user_info.birthday;
                        App.userInfo.area = loginBean.user_info.area;
                        goToMain();
                    } else {
                        // A non-zero response code falls back to the guest identity instead of
                        // stopping the app.
                        App.userInfo.userName = deviceId;
                        App.userInfo.userType = "1";
                        goToMain();
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                super.onFailure(exception, msg);
                Log.e(TAG, "onSuccess: "+msg );
                // A network failure also falls back to the guest identity, so startup continues to
                // MainActivity.
                App.userInfo.userName = deviceId;
                App.userInfo.userType = "1";
                goToMain();
            }
        });

    }

    /**
     * Logs in with name and password through "user/login". Success fills App.userInfo from the
     * server's user_info and saves the credentials again, a rejected login clears them and ends
     * the process, and a network failure continues as a guest.
     */
    private void loginWithAccount(final String userType, final String userName, final String password) {
        RequestParams2 requestParams = new RequestParams2();
        requestParams.setModuleAction("user", "login");
        requestParams.addParam("user_type", userType);
        requestParams.addParam("user_name", userName);
        requestParams.addParam("password", password);
        ApiRequestManager.getInstance().post(requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!TextUtils.isEmpty(info.result)) {
                    LoginBean loginBean = JsonUtils.fromJson(info.result, LoginBean.class);
                    if (loginBean.getResponse_code() == 0) {
                        App.userInfo.userName = userName;
                        App.userInfo.userType = userType;
                        App.userInfo.score = loginBean.user_info.score;
                        App.userInfo.mood = loginBean.user_info.mood;
                        App.userInfo.headImg = loginBean.user_info.head_img;
                        App.userInfo.nickName = loginBean.user_info.nick_name;
                        App.userInfo.education = loginBean.user_info.education;
                        App.userInfo.job = loginBean.user_info.job;
                        App.userInfo.point = loginBean.user_info.point;
                        App.userInfo.sex = loginBean.user_info.sex;
                        App.userInfo.userLevel = loginBean.user_info.user_level;
                        App.userInfo.birthday = loginBean.user_info.birthday;
                        App.userInfo.area = loginBean.user_info.area;
                        // Saved in the same "type,name,password" layout that checkLogin splits on
                        // commas.
                        String login = userType + "," + userName + "," + password;
                        PrefUtils.putString(SplashActivity.this, "login", login);
                        goToMain();
                    } else {
                        ToastUtil.show("登陆失败！请重新登陆");
                        // Overwrites the saved login with null; checkLogin treats a null or blank
                        // value as no saved login.
                        PrefUtils.putString(SplashActivity.this, "login", null);
                        // The process is killed right after the toast is requested, so the user
                        // must start the app again.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                super.onFailure(exception, msg);
                App.userInfo.userName = deviceId;
                App.userInfo.userType = "1";
                goToMain();
            }
        });
    }

    @Override
    public void initData() {
        // A tap skips the rest of the wait. Cancelling the timer first keeps onFinish from running
        // checkLogin a second time.
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                if (!guideShown) {
                    openActivity(GuideActivity.class);
                    finish();
                } else {
                    checkLogin();
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls once the activity is gone. Nulling
        // the field is what the delayed runnables check.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Inner, non-static class, so its callbacks reach the activity's countdownText and checkLogin.
     */
    class SplashCountDownTimer extends CountDownTimer{

        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reached only if neither a tap nor onDestroy cancelled the countdown.
            checkLogin();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Skips text updates once the activity is finishing, for example after goToMain.
            if (SplashActivity.this.isFinishing()) return;
            // Integer division truncates, so a tick with 1999 ms left shows 1 and one with 2000 ms
            // left shows 2.
            countdownText.setText(millisUntilFinished/1000 +"秒结束" );
        }
    }
}
