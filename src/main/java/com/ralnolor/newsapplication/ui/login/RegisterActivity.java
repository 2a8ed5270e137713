/*
 * Registers a new account with a phone number, an SMS code and a password. Tapping the get-code
 * text checks the number, posts send_code/send_register_code and, when the server answers 0,
 * starts a 60-second countdown. The countdown is driven by messages to handler and is the only
 * thing allowing a new code request, which is possible only while countdown reads 60. The register
 * button checks the agreed toggle, then validates all fields and posts user/register. On success
 * it stores the same three-field "login" preference that phone login writes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.PhoneLoginBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.DisplayUtils;
import com.ralnolor.newsapplication.util.ViewUtils2;
import com.ralnolor.newsapplication.util.SpanTextBuilder;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PasswordEncryptor;
import com.ralnolor.newsapplication.util.PrefUtils;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * phone is filled by checkMobileInput and then handed to sendSmsCode. encryptedPassword is set
     * in register and read in that request's callback.
     */
    private String phone, tempMobile, tempCode, encryptedPassword;
    private String smsCode = null;
    /**
     * startCountdown casts this back to an Activity to reach runOnUiThread.
     */
    private Context context;
    private boolean agreed = false;

    /**
     * 同意查看用户协议
     */
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backLayout;
    @ViewInject(R.id.register_agree)
    private FrameLayout agreeLayout;
    @ViewInject(R.id.register_icon)
    private ImageView agreeIcon;
    /**
     * 刷新手机验证码
     */
    @ViewInject(R.id.act_register_et_mobile_code)//输入的验证码
    private TextInputEditText codeEdit;

    @ViewInject(R.id.mEt_mobile)//输入的用户
    private TextInputEditText phoneEdit;
    @ViewInject(R.id.et_pwd)//输入的密码
    private TextInputEditText passwordEdit;
    @ViewInject(R.id.get_pwd)//获取验证码
    private TextView getCodeView;
    @ViewInject(R.id.register_button2)//注册
    private Button registerButton;
    @ViewInject(R.id.act_user_instructions)//用户协议
    private TextView agreementView;
    @ViewInject(R.id.imagview_login)
    private ImageView loginIcon;
    //60秒倒计时
    private int countdown = 60;
    //启动倒计时
    private Handler handler = new Handler() {
        // Each message takes one second off, shows the remaining seconds in gray, disables the
        // view and queues the next message 1000 ms later. Starting from 60, the first message
        // shows 59 and the 60th shows 0. The next message finds 0, resets to 60, re-enables the
        // view and shows "重新获取".
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown > 0) {
                countdown--;
                getCodeView.setText(countdown + "秒后重新获取");
                getCodeView.setTextColor(Color.GRAY);
                getCodeView.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countdown = 60;
                getCodeView.setClickable(true);
                getCodeView.setText("重新获取");
            }
        }
    };
    /**
     * Clicks on the span do nothing; the get-code click is handled by onClick through the view's
     * listener. updateDrawState sets only the colour and skips the super call, so the link gets no
     * underline.
     */
    ClickableSpan linkSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#27A6DC"));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        context = this;
        initTitleBar();
        // LinkMovementMethod is what lets the TextView hand touches to the ClickableSpan. The
        // countdown later replaces the text with a plain string, which drops the span.
        getCodeView.setMovementMethod(LinkMovementMethod.getInstance());
        getCodeView.setText(SpanTextBuilder.from("").append("获取验证码").setClickSpan(linkSpan).build());

    }

    private void initTitleBar() {
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        backLayout.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back_btn:
                finish();
                break;//返回
            case R.id.register_agree:
                //点击监听
                if (agreed) {
                    agreeIcon.setImageResource(R.drawable.check_true);
                } else {
                    ToastUtil.show(getString(R.string.read_user_agreement));
                    agreeIcon.setImageResource(R.drawable.check_false);
                }
                agreed = !agreed;
                break;
            case R.id.act_user_instructions:
                openActivity(UserAgreementActivity.class);
                break;
            /**
             * 提交注册
             */
            case R.id.register_button2:
                if (agreed) {
                    ToastUtil.show(getString(R.string.read_user_agreement));

                } else {
                    /**
                     * 提交注册
                     */
                    submitRegister();
                }

                break;
            /**
             * 获取手机验证码
             */
            case R.id.get_pwd:
                // countdown is exactly 60 only before the first request or after a finished
                // countdown. Any other value means a code was sent recently, so only a toast is
                // shown.
                if (countdown == 60) {
                    if (checkMobileInput()) {
                        sendSmsCode(phone);
                    }
                } else {
                    ToastUtil.show(getString(R.string.register_double_getNum));
                }

                break;
            default:
                break;
        }
    }

    /**
     * 校验手机号
     */
    private boolean checkMobileInput() {
        boolean reViewValue = false;

        // Reads the raw text without trimming, unlike submitRegister, and keeps it in phone for
        // sendSmsCode.
        phone = phoneEdit.getText().toString();

        // An empty number shakes the field without a hint text. A wrong length gets a hint. A
        // number not starting with "1", such as "23912345678", passes the length check but gets a
        // toast instead of a shake. Only a number passing all three returns true.
        if (TextUtils.isEmpty(phone)) {
            ViewUtils2.shakeHint(this, phoneEdit, null);
            DisplayUtils.requestFocus(this, phoneEdit, true);
        } else if (phone.length() != 11) {
            ViewUtils2.shakeHint(this, phoneEdit, getResources().getString(R.string.mobile_lenth_error));
            DisplayUtils.requestFocus(this, phoneEdit, true);
        } else if (!phone.subSequence(0, 1).equals("1")) {
            ToastUtil.show(getString(R.string.register_mobileNum_error));
            DisplayUtils.requestFocus(this, phoneEdit, true);
        } else {
            reViewValue = true;
        }
        return reViewValue;
    }

    /**
     * 校验输入并提交注册
     */
    private void submitRegister() {
        String mobile = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        // Fields are checked in order: mobile present, mobile length 11, code present, code length
        // 6, password present, then password length 6 to 17. The first failure shakes and focuses
        // that field and returns. Unlike checkMobileInput, the first digit is not checked here.
        if (mobile.equals(null) || mobile.length() <= 0) {
            ViewUtils2.shakeHint(this, phoneEdit, getResources().getString(R.string.mobile_null));
            DisplayUtils.requestFocus(this, phoneEdit, true);
            return;
        } else if (mobile.length() != 11) {
            ViewUtils2.shakeHint(this, phoneEdit, getResources().getString(R.string.real_mobile_num));
            DisplayUtils.requestFocus(this, phoneEdit, true);
            return;
        } else if (code.equals(null) || code.length() <= 0) {
            ViewUtils2.shakeHint(this, codeEdit, getResources().getString(R.string.verification_code_null));
            DisplayUtils.requestFocus(this, codeEdit, true);
            return;
        } else if (code.length() != 6) {
            ViewUtils2.shakeHint(this, codeEdit, getResources().getString(R.string.verification_code_6wei));
            DisplayUtils.requestFocus(this, codeEdit, true);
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
            register(mobile, password, code);
        }
    }

    /**
     * send sms code
     */
    private void sendSmsCode(final String phone) {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("send_code", "send_register_code");
        params.addParam("mobile", phone);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body does nothing. Because the countdown starts only on code 0, a
                // rejected or failed request leaves countdown at 60 and the user can ask again at
                // once.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    PhoneLoginBean lb = JsonUtils.fromJson(responseInfo.result, PhoneLoginBean.class);
                    if (lb.getResponse_code() == 0) {
                        startCountdown();
                    } else if (lb.getResponse_code() == 3) {
                        ToastUtil.show(getString(R.string.register_mobile_isext));

                    } else {
                        ToastUtil.show(getString(R.string.register_mobile_error));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ToastUtil.show(getString(R.string.register_getNum_error));
            }
        });
    }

    /**
     * 注册api
     */
    private void register(final String mobile, String password, String code) {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "register");
        params.addParam("mobile", mobile);
        try {
            // If encryption throws, the trace is printed and encryptedPassword keeps its previous
            // value, which is null until a first success.
            encryptedPassword = PasswordEncryptor.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addParam("password", encryptedPassword);
        params.addParam("code", code);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            // Kept as a callback field rather than a local so the delayed Runnable below can read
            // the parsed response.
            private PhoneLoginBean plb;

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    plb = JsonUtils.fromJson(responseInfo.result, PhoneLoginBean.class);
                    if (plb.getResponse_code() == 0) {

                        // Same three-field layout as LoginActivity's phone login,
                        // "2,<mobile>,<encrypted password>", so LoginActivity's platform login
                        // sees it as the three-field phone format.
                        String register = "2" + "," + mobile + "," +
                                encryptedPassword;
                        PrefUtils.putString(RegisterActivity.this, "login", register);
                        //延迟1S提示
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(plb.getResponse_info());
                            }
                        }, 1000);
                    } else {
                        ToastUtil.show(plb.getResponse_info());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ToastUtil.show("注册失败,请重新注册");
            }
        });
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // The first message is handled right away, so the text changes to 59 seconds immediately
        // after the code request succeeds.
        Activity a = (Activity) context;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        });
    }
}
