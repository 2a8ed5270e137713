/*
 * Collects a contact and a piece of feedback and posts them as a user/feedback request. The submit
 * handler trims both inputs into the content and edit_contact fields and calls submitFeedback only
 * when both are non-empty; submitFeedback reads those fields, so it depends on that assignment
 * happening first. A reply with response_code 0 shows a thank-you toast and closes the screen; a
 * network failure shows an error toast and keeps the screen open with the inputs intact.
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
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.IsSubcribedBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.ToastUtil;

public class GiveSuggestionsActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout fl_back_btn;
    @ViewInject(R.id.changepwd_true)
    private Button changepwd_true;
    @ViewInject(R.id.editText2)
    private EditText editText2;
    @ViewInject(R.id.editText)
    private EditText editText;
    /**
     * Snapshots of the two inputs, written by the submit handler and read by submitFeedback.
     */
    private String content;
    private String edit_contact;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_give_suggestions;
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }

    private void initTitleBar() {
        fl_back_btn.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.edit_suggesstions));
    }

    @Override
    public void initListeners() {
        fl_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        changepwd_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editText supplies the contact and editText2 the feedback body.
                edit_contact = editText.getText().toString().trim();
                content = editText2.getText().toString().trim();
                // Both are trimmed first, so input made only of spaces counts as empty and is
                // rejected with a toast.
                if (!TextUtils.isEmpty(edit_contact) && !TextUtils.isEmpty(content)) {
                    submitFeedback();
                } else {
                    ToastUtil.show("手机号或反馈内容不能为空!");
                }
            }
        });
    }

    private void submitFeedback() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "feedback");
        params.addParam("contact", edit_contact);
        // The user type is fixed to "2" here and no user name is sent, unlike the other screens
        // that read both from App.userInfo.
        params.addParam("user_type", "2");
        params.addParam("content", content);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    // Parsed as IsSubcribedBean only to read its response_code.
                    IsSubcribedBean isSubcribedBean = JsonUtils.fromJson(result, IsSubcribedBean.class);
                    // A non-zero code shows nothing and leaves the screen open.
                    if (isSubcribedBean.getResponse_code() == 0) {
                        ToastUtil.show("提交成功,感谢您的反馈!");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ToastUtil.show("网络请求失败");
            }
        });
    }

    @Override
    public void initData() {

    }
}
