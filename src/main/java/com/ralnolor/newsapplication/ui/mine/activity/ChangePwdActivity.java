/*
 * Lets the logged-in user change their password. The confirm button runs submitChangePwd, which
 * checks both fields locally, encrypts them with PasswordEncryptor and posts them to the
 * "user/modify_password" action. On response_code 0 it stores a new "login" preference holding the
 * encrypted new password and closes the screen; otherwise the server's message or the network
 * message is shown in a toast.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.ChanagePassResponseBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PasswordEncryptor;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.ralnolor.newsapplication.util.ToastUtil;

public class ChangePwdActivity extends BaseActivity {


    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.changepwd_true)
    private Button confirmButton;
    //旧密码
    @ViewInject(R.id.edt_old_pwd)
    private EditText oldPwdEdit;
    //新密码
    @ViewInject(R.id.edt_new_pwd)
    private EditText newPwdEdit;

    /**
     * Set by submitChangePwd just before the request, and encryptedNewPwd is read again in
     * onSuccess to rebuild the stored login value.
     */
    private String encryptedOldPwd;
    private String encryptedNewPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changepwd;
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }


    private void initTitleBar() {
        titleView.setText(getResources().getString(R.string.change_pwd));
        backButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void initData() {
        confirmButton.setOnClickListener(new View.OnClickListener() {//确认修改
            @Override
            public void onClick(View v) {
                submitChangePwd();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 确认修改
     */
    private void submitChangePwd() {
        // Both inputs are trimmed, so leading and trailing spaces count toward neither the length
        // rules nor the password itself.
        String psw1 = oldPwdEdit.getText().toString().trim();
        String psw2 = newPwdEdit.getText().toString().trim();

        // Checks run in order and only the first failure is shown: old empty, old length, new
        // empty, new length, then old equal to new.
        if (psw1.equals(null) || psw1.length() <= 0) {
            ToastUtil.show(getString(R.string.password_chanage_old_null));
        } else if (psw1.length() < 6 || psw1.length() >= 18) {
            ToastUtil.show(getString(R.string.password_guize));
        } else if (psw2.equals(null) || psw2.length() <= 0) {
            ToastUtil.show(getString(R.string.password_chanage_newnull));
        } else if (psw2.length() < 6 || psw2.length() >= 18) {
            ToastUtil.show(getString(R.string.password_guize));
        } else if (psw1.equals(psw2)) {
            ToastUtil.show(getString(R.string.password_chanage_null));
        } else {
            try {
                encryptedNewPwd = PasswordEncryptor.encrypt(psw2);
                encryptedOldPwd = PasswordEncryptor.encrypt(psw1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestParams2 requestParams = new RequestParams2();
            // Sends the user type and name from App.userInfo with both encrypted passwords.
            requestParams.setModuleAction("user", "modify_password");
            requestParams.addParam("user_type", App.userInfo.userType);
            requestParams.addParam("user_name", App.userInfo.userName);
            requestParams.addParam("old_password", encryptedOldPwd);
            requestParams.addParam("new_password", encryptedNewPwd);
            ApiRequestManager.getInstance().post(requestParams, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (!TextUtils.isEmpty(response.result)) {
                        ChanagePassResponseBean mode = JsonUtils.fromJson(response.result, ChanagePassResponseBean.class);
                        // Only response_code 0 counts as success; any other code shows the
                        // server's response_info and keeps the screen open.
                        if (mode.getResponse_code() == 0) {
                            ToastUtil.show("修改密码成功！");
                            // 保存登录信息：登录方式,用户名,加密后的新密码
                            String loginValue = "2," + App.userInfo.userName + "," + encryptedNewPwd;
                            PrefUtils.putString(ChangePwdActivity.this, "login", loginValue);
                            finish();
                        } else {
                            ToastUtil.show(mode.getResponse_info());
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                    // Shows the message the request library passes in.
                    ToastUtil.show(msg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

    }

    @Override
    protected void initListeners() {

    }
}
