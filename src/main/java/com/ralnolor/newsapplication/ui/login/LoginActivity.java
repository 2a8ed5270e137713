/*
 * Shows the login screen and signs the user in either with a phone number and password or through
 * a third-party platform reached via UMShareAPI. Phone login checks the fields in attemptLogin,
 * encrypts the password and posts a user/login request. Platform login gets the user's platform
 * info through authListener and then posts the same user/login action from loginThirdParty, with a
 * user type chosen per platform. On response code 0 both paths replace the app-wide App.userInfo,
 * store a comma-joined "login" preference and finish the activity. onActivityResult must pass
 * results on to UMShareAPI, or the platform authorization never reports back to authListener.
 */
package com.ralnolor.newsapplication.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.app.AppInfo;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.LoginBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.DisplayUtils;
import com.ralnolor.newsapplication.util.ViewUtils2;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PasswordEncryptor;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initViews to this activity.
     */
    private Context context;
    /**
     * encryptedPassword is written by login() and read again inside its success callback, so it
     * has to outlive the method call.
     */
    private String phoneNumber, encryptedPassword, password;
    /**
     * Shown while a platform authorization runs; every authListener outcome closes it.
     */
    private ProgressDialog progressDialog;
    //title
    @ViewInject(R.id.title2)
    private TextView titleView;
    @ViewInject(R.id.back_icon)
    private ImageView backIcon;
    @ViewInject(R.id.to_forget)
    private TextView forgetView;
    @ViewInject(R.id.login_buttton1)
    private Button loginButton;
    //第三方登录
    @ViewInject(R.id.weichat_login)
    private ImageView weChatIcon;
    @ViewInject(R.id.qq_login)
    private ImageView qqIcon;
    @ViewInject(R.id.weibo_login)
    private ImageView weiboIcon;
    @ViewInject(R.id.show_pwd)
    private ImageView showPwdIcon;
    @ViewInject(R.id.iv_phone)
    private ImageView phoneIcon;
    @ViewInject(R.id.til_pwd)
    private TextInputLayout pwdLayout;
    @ViewInject(R.id.imagview_login)
    private ImageView animIcon;
    @ViewInject(R.id.lv_login)
    private LinearLayout loginLayout;
    //输入框
    @ViewInject(R.id.et_name)
    private TextInputEditText usernameEdit;
    @ViewInject(R.id.et_psd)
    private TextInputEditText passwordEdit;
    //密码可见性
    private Boolean passwordVisible;

    /**
     * 第三方登录
     */
    public ArrayList<SnsPlatform> platforms = new ArrayList<SnsPlatform>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * passwordVisible is a Boolean, so it must be set here before the first show_pwd click unboxes
     * it in onClick.
     */
    @Override
    protected void initViews() {
        context = this;
        progressDialog = new ProgressDialog(this);
        passwordVisible = false;
        initTitleBar();
        initPlatforms();
    }

    /**
     * 初始化第三方平台
     */

    private void initPlatforms() {
        // Clearing first keeps repeated calls from adding duplicates. shareMedias holds QQ, SINA
        // and WEIXIN and none of them is GENERIC, so the list ends up with three entries.
        platforms.clear();
        for (SHARE_MEDIA e : shareMedias) {
            if (!e.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
                platforms.add(e.toSnsPlatform());
            }
        }
    }

    private void initTitleBar() {
        //title
        titleView.setText(R.string.fast_register);
        backIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        //title
        titleView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        //ui密码可见性
        showPwdIcon.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        weChatIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        //输入框动画
        usernameEdit.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Every view wired in initData has a case here.
        switch (v.getId()) {
            //返回
            case R.id.back_icon:
                finish();
                break;
            //密码显示
            case R.id.show_pwd:
                // The check uses the state before the toggle. When the password is visible, this
                // switches back to masked dots with the "look" icon. Otherwise
                // HideReturnsTransformationMethod shows plain text with the "eyes" icon.
                if (passwordVisible) {
                    showPwdIcon.setImageResource(R.drawable.look);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPwdIcon.setImageResource(R.drawable.eyes);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Flipped only after the branch, so the next click takes the other branch.
                passwordVisible = !passwordVisible;
                break;
            //忘记密码
            case R.id.to_forget:
                openActivity(ForgetPwdActivity.class);
                break;
            //登录
            case R.id.login_buttton1:
                attemptLogin();
                break;
            //第三方登录
            case R.id.weichat_login:
                loginWithPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qq_login:
                loginWithPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.weibo_login:
                loginWithPlatform(SHARE_MEDIA.SINA);
                break;
            //注册
            case R.id.title2:
                openActivity(RegisterActivity.class);
                break;
            //输入框动画
            case R.id.til_pwd:
            case R.id.et_name:
                scaleAnimation();
                break;
            default:
                break;
        }

    }

    /**
     * 普通登录
     */
    private void attemptLogin() {
        // Both values are trimmed, so leading or trailing spaces neither count toward the length
        // rules nor get sent.
        phoneNumber = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        // The checks run in a fixed order and stop at the first failure: empty phone, bad phone,
        // empty password, then password length. Each failure shakes the field with a hint, focuses
        // it and returns, so login runs only when every check passes.
        if (phoneNumber.equals(null) || phoneNumber.length() <= 0) {
            ViewUtils2.shakeHint(this, usernameEdit, getResources().getString(R.string.mobile_null));
            DisplayUtils.requestFocus(this, usernameEdit, true);

            return;
        } else if (phoneNumber.length() != 11 || !isValidPhone(phoneNumber)) {
            ViewUtils2.shakeHint(this, usernameEdit, getResources().getString(R.string.real_mobile_num));
            DisplayUtils.requestFocus(this, usernameEdit, true);

            return;
        } else if (password.equals(null) || password.length() <= 0) {

            ViewUtils2.shakeHint(this, passwordEdit, getResources().getString(R.string.password_null));
            DisplayUtils.requestFocus(this, passwordEdit, true);
            return;
        } else if (password.length() < 6 || password.length() >= 18) {
            ViewUtils2.shakeHint(this, passwordEdit, getResources().getString(R.string.password_guize));
            DisplayUtils.requestFocus(this, passwordEdit, true);
            return;
        } else {
            login(phoneNumber, password);
        }
    }

    /**
     * 抖动动画
     */
    private void shakeAnimation() {
        // Slides loginLayout over 500 ms from one full width/height of itself to 0.3 of its width
        // and 0.5 of its height. setFillAfter on the set keeps it at the end position.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setDuration(500);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        loginLayout.startAnimation(animationSet);
    }

    /**
     * 图片缩放动画
     */
    private void scaleAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales from full size to 60% on both axes, pivoting at 60% of the icon's own width and
        // height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.6f);

        scaleAnimation.setDuration(300);
        animationSet.addAnimation(scaleAnimation);
        // fillAfter leaves the icon shrunk. Each new click starts a fresh animation from full size
        // back down to 60%.
        animationSet.setFillAfter(true);
        animIcon.startAnimation(animationSet);
    }

    /**
     * 登录接口调用
     *
     * @param _phone:手机号
     * @param _pwd:密码
     */
    private void login(final String _phone, String _pwd) {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "login");
        // user_type 2 marks a phone-number login; loginThirdParty sends 3, 4 or 5 instead.
        params.addParam("user_type", 2);
        params.addParam("user_name", _phone);
        // If encryption throws, the trace is printed and encryptedPassword keeps whatever value it
        // held before this call.
        try {
            encryptedPassword = PasswordEncryptor.encrypt(_pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addParam("password", encryptedPassword);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty response body is ignored: no toast, and the screen stays open.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    LoginBean lb = JsonUtils.fromJson(responseInfo.result, LoginBean.class);
                    if (lb.getResponse_code() == 0) {

                        // App.userInfo is static and shared across the app, so a fresh AppInfo
                        // replaces any previous session's data.
                        App.userInfo = new AppInfo();
                        App.userInfo.userName = lb.user_info.user_name;
                        App.userInfo.userType = "2";
                        App.userInfo.password = encryptedPassword;
                        App.userInfo.score = lb.user_info.score;
                        App.userInfo.mood = lb.user_info.mood;
                        App.userInfo.headImg = lb.user_info.head_img;
                        App.userInfo.nickName = lb.user_info.nick_name;
                        /**
                         * 存登录信息
                         */
                        String login = "2" + "," + lb.user_info.user_name + "," +
                                encryptedPassword;
                        // Saved value has three comma-separated fields, "2,<user_name>,<encrypted
                        // password>". authListener relies on this count to tell it apart from the
                        // four-field platform format.
                        PrefUtils.putString(LoginActivity.this, "login", login);
                        ToastUtil.show(lb.getResponse_info());
                        // Closing the screen on success returns the user to whichever screen
                        // started it.
                        finish();
                    } else {
                        ToastUtil.show(lb.getResponse_info());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network or HTTP failures only get a generic retry toast; the fields keep their
                // input.
                super.onFailure(e, s);
                ToastUtil.show("登录失败!请重试");
            }
        });
    }

    /**
     * 第三方登录
     */
    private SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[]{
            SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN
    };

    /**
     * 授权。如果授权成功，则获取用户信息
     */
    private void loginWithPlatform(SHARE_MEDIA platform) {
        // getPlatformInfo authorizes with the platform and then delivers the user data to
        // authListener. The result comes back through onActivityResult, which is why that method
        // forwards it to UMShareAPI.
        UMShareAPI.get(this).getPlatformInfo(this, platform, authListener);
    }

    /**
     * Shows the progress dialog on start and closes it in onComplete, onError and onCancel, so no
     * outcome leaves it on screen.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(progressDialog);
            // A platform other than the three handled below keeps userType "1" and an empty uid.
            String userType = "1";
            String uid = "";

            // Each platform reports its user id under a different key, and each gets its own
            // server user type: WEIXIN uses unionid with type 3, QQ uses openid with type 4, and
            // SINA uses id with type 5. A missing key makes Map.get return null.
            if (platform == SHARE_MEDIA.WEIXIN) {
                uid = data.get("unionid");
                userType = "3";
            } else if (platform == SHARE_MEDIA.QQ) {
                uid = data.get("openid");
                userType = "4";
            } else if (platform == SHARE_MEDIA.SINA) {
                uid = data.get("id");
                userType = "5";
            }

            String nickName = data.get("screen_name");
            String loginutil = PrefUtils.getString(LoginActivity.this, "login", "");
            String headimg = "";
            // A stored value with more than three fields comes from loginThirdParty's four-field
            // format "type,uid,headimg,nickname", so index 2 is the image. For example,
            // "3,abc,img,Bob" splits into four parts and yields "img". The three-field phone
            // format falls through to the platform's profile_image_url.
            if (!TextUtils.isEmpty(loginutil) && loginutil.split(",").length > 3) {
                String[] split = loginutil.split(",");
                headimg = split[2];
            } else {
                headimg = data.get("profile_image_url");
            }
            //登录块
            loginThirdParty(uid, nickName, headimg, userType);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            SocializeUtils.safeCloseDialog(progressDialog);
        }
    };

    /**
     * 第三方登录
     */
    private void loginThirdParty(final String uid, final String nickamem,
                                 final String headimg, final String userType) {
        // Platform login sends the platform uid as user_name with no password. The user type tells
        // the server which platform the uid belongs to.
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "login");
        params.addParam("user_name", uid);//uid
        params.addParam("user_type", userType);//用户类型
        params.addParam("head_img", headimg);//头像
        params.addParam("nick_name", nickamem);//昵称
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    LoginBean tpb = JsonUtils.fromJson(responseInfo.result, LoginBean.class);
                    if (tpb.getResponse_code() == 0) {

                        // Unlike phone login, userName is set to the uid rather than the server's
                        // name, userLevel is filled in, and no password is stored. Success here
                        // finishes without a toast.
                        App.userInfo = new AppInfo();
                        App.userInfo.userName = uid;
                        App.userInfo.userType = userType;
                        App.userInfo.score = tpb.user_info.score;
                        App.userInfo.mood = tpb.user_info.mood;
                        App.userInfo.headImg = tpb.user_info.head_img;
                        App.userInfo.nickName = tpb.user_info.nick_name;
                        App.userInfo.userLevel = tpb.user_info.user_level;

                        /**
                         * 存登录信息
                         */
                        String login = userType + "," + uid + "," + headimg + "," + nickamem;
                        // Stores four fields, "<userType>,<uid>,<headimg>,<nickname>".
                        // authListener later reads index 2 of this value as the head image.
                        PrefUtils.putString(LoginActivity.this, "login", login);
                        finish();
                    } else {
                        ToastUtil.show(tpb.getResponse_info());
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only reaches the base callback, and the user sees no message.
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * 手机号验证
     */
    public static boolean isValidPhone(String phoneNum) {
        // The whole string must match: a leading 1, a second and third digit from the listed sets,
        // then exactly 8 more digits, 11 digits in all. For example, "13912345678" matches through
        // 13[0-9], while "14012345678" fails because 14 must be followed by 5, 7 or 9.
        String rex1 = "^(13[0-9]|15([0-3]|[5-9])|14[579]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$";
        Pattern p = Pattern.compile(rex1);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off, platform authorizations that return through another activity
        // would never reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
