/*
 * Resets a forgotten password in two server steps: first a verification code is requested for a
 * phone number, then the number, the code and the encrypted new password are sent. Tapping the
 * get-code label runs validateMobile() and then sendCode(). A zero response code starts a
 * 60-second countdown on countdownHandler, and further requests are refused while countdown is
 * below 60. The submit button runs submit(), which checks the three inputs in order, stops at the
 * first failure with shakeHint and focus on that field, and otherwise calls resetPassword(). A
 * zero response code from the reset closes the screen.
 */
package com.ralnolor.newsapplication.ui.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.PhoneLoginBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.DisplayUtils;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PasswordEncryptor;
import com.ralnolor.newsapplication.util.SpanTextBuilder;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.ViewUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：Activity for forget password
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.et_telphone)
    private TextInputEditText phoneInput;
    @ViewInject(R.id.code_text)
    private TextInputEditText codeInput;
    @ViewInject(R.id.et_new_pwd)
    private TextInputEditText newPwdInput;
    @ViewInject(R.id.get_pwd)
    private TextView getCodeView;
    @ViewInject(R.id.login_buttton3)
    private Button submitButton;
    private Context context;
    private Boolean initialized;
    /**
     * mobile is written by both submit() and validateMobile() and is then passed to the requests.
     * code and password are set only by submit().
     */
    private String mobile;
    private String code;
    private String password;
    private String phone;
    /**
     * countdown also works as a state flag. A value of 60 means no countdown is running and a code
     * may be requested; any lower value means a countdown is in progress.
     */
    private int countdown = 60;
    private String encryptedPassword;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgetpwd;
    }

    @Override
    protected void initViews() {
        initTitleBar();
        context = this;
        initialized = true;
        // LinkMovementMethod lets the text react to the ClickableSpan, whose updateDrawState()
        // gives the label its link colour.
        getCodeView.setMovementMethod(LinkMovementMethod.getInstance());
        getCodeView.setText(SpanTextBuilder.from("")
                .append("获取验证码")
                .setClickSpan(linkSpan)
                .build());
    }

    private void initTitleBar() {
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back_btn:
                finish();
                break;
            case R.id.login_buttton3:
                submit();
                break;
            case R.id.get_pwd:
                // countdown equals 60 only before the first request or after a countdown has
                // finished, so a tap during a running countdown gets a toast and sends no request.
                if (countdown == 60) {
                    if (validateMobile()) {
                        sendCode(mobile);
                    }
                } else {
                    ToastUtil.show("不能重复获取验证码");
                }
                break;
        }
    }

    private void submit() {
        // The inputs are trimmed, so surrounding spaces do not count toward the length checks
        // below.
        mobile = phoneInput.getText().toString().trim();
        code = codeInput.getText().toString().trim();
        password = newPwdInput.getText().toString().trim();
        // The checks run in field order and stop at the first failure. For example, "1381234567"
        // (10 digits) fails the length branch, and the code and password are never examined.
        // Unlike validateMobile(), this path does not check the leading digit.
        if (mobile.equals(null) || mobile.length() <= 0) {
            ViewUtils2.shakeHint(this, phoneInput, this.getResources().getString(R.string.mobile_null));
            DisplayUtils.requestFocus(this, phoneInput, true);
        } else if (mobile.length() != 11) {//手机号不是11位
            ViewUtils2.shakeHint(this, phoneInput, this.getResources().getString(R.string.real_mobile_num));
            DisplayUtils.requestFocus(this, phoneInput, true);
        } else if (code.equals(null) || code.length() <= 0) {
            ViewUtils2.shakeHint(this, codeInput, this.getResources().getString(R.string.verification_code_null));
            DisplayUtils.requestFocus(this, codeInput, true);
        } else if (code.length() != 6) {
            ViewUtils2.shakeHint(this, codeInput, this.getResources().getString(R.string.verification_code_6wei));
            DisplayUtils.requestFocus(this, codeInput, true);
        } else if (password.equals(null) || password.length() <= 0) {
            ViewUtils2.shakeHint(this, newPwdInput, this.getResources().getString(R.string.password_null));
            DisplayUtils.requestFocus(this, newPwdInput, true);
        } else if (password.length() < 6 || password.length() >= 18) {//密码长度须为6到17位
            ViewUtils2.shakeHint(this, newPwdInput, this.getResources().getString(R.string.password_guize));
            DisplayUtils.requestFocus(this, newPwdInput, true);
        } else {
            resetPassword(mobile, password,code);
        }

    }

    /**
     * @return whether the entered mobile number format is correct
     */
    private boolean validateMobile() {
        // This returns true only when the trimmed number is 11 characters long and starts with
        // "1". The remaining ten characters are not checked here.
        mobile = phoneInput.getText().toString().trim();
        boolean flag = false;
        if (TextUtils.isEmpty(mobile)) {
            ViewUtils2.shakeHint(this, phoneInput, null);
            DisplayUtils.requestFocus(this, phoneInput, true);
        } else if (mobile.length() != 11) {
            ViewUtils2.shakeHint(this, phoneInput,
                    this.getResources().getString(R.string.mobile_lenth_error));
            DisplayUtils.requestFocus(this, phoneInput, true);
        } else if (!mobile.subSequence(0, 1).equals("1")) {
            ToastUtil.show(getString(R.string.register_mobileNum_error));
            DisplayUtils.requestFocus(this, phoneInput, true);
        } else {
            flag = true;
        }
        return flag;
    }

    private void resetPassword(String mobile, String pwd,String code) {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "save_reset_password");
        params.addParam("mobile", mobile);
        params.addParam("code", code);
        // If encryption throws, the exception is only printed. The request is still posted with
        // the current encryptedPassword, which stays null if no earlier encryption succeeded.
        try {
            encryptedPassword = PasswordEncryptor.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addParam("password", encryptedPassword);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (TextUtils.isEmpty(response.result)) {
                    return;
                }
                PhoneLoginBean bean = JsonUtils.fromJson(response.result, PhoneLoginBean.class);
                // Both branches show the server's message, and only code 0 also closes the screen.
                if (bean.getResponse_code() == 0) {
                    finish();
                    ToastUtil.show(bean.getResponse_info());
                } else {
                    ToastUtil.show(bean.getResponse_info());
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ToastUtil.show(s);
            }
        });
    }

    private void sendCode(String mobile) {
        RequestParams2 params = new RequestParams2();
        // This uses a different module and action from resetPassword(). Only the response code and
        // message are used from the reply.
        params.setModuleAction("send_code", "send_reset_pwd_code");
        params.addParam("mobile", mobile);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (TextUtils.isEmpty(response.result)) {
                    return;
                }
                PhoneLoginBean bean = JsonUtils.fromJson(response.result, PhoneLoginBean.class);
                if (bean.getResponse_code() == 0) {
                    // Only a zero code starts the countdown. On any other outcome countdown stays
                    // at 60, so the user can request a code again at once.
                    startCountdown();
                } else {
                    ToastUtil.show(bean.getResponse_info());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ToastUtil.show(s);
            }
        });
    }

    /**
     * The number must be 11 digits: a listed prefix followed by 8 digits. For example,
     * "13812345678" and "16612345678" match, while "14,12345678" does not.
     */
    public static boolean isMobileValid(String phoneNumber){ //判断手机号码是否格式正确
        boolean right = false;
        Pattern pattern = Pattern.compile("^(13[0-9]|15([0-3]|[5-9])|14[579]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$");
        Matcher matcher = pattern.matcher(phoneNumber);

        right = matcher.matches();
        return right;
    }

    /**
     * Each message decrements countdown, updates the label and queues the next message one second
     * later. For example, starting from 60, the first message shows 59 and the label counts down
     * to 0. The next message finds 0, resets countdown to 60 and re-enables the label, so one run
     * takes 61 messages over about 60 seconds.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown > 0) {
                countdown--;
                getCodeView.setText(countdown + "秒后重新获取");
                getCodeView.setTextColor(Color.GRAY);
                // The label is made unclickable on every tick, and the countdown check in
                // onClick() also refuses taps during this time.
                getCodeView.setClickable(false);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countdown = 60;
                getCodeView.setClickable(true);
                getCodeView.setText("重新获取");
            }
        }
    };
    private void startCountdown(){//倒计时
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops pending countdown messages, so the handler stops updating the label after the
        // Activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    ClickableSpan linkSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#27A6DC"));
        }

        @Override
        public void onClick(View widget) {
        }
    };
}
