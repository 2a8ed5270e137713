/*
 * Shows a task screen with two rows, one for binding a phone number and one for completing user
 * info, and sets their state from the server. initViews sets the title and posts a bind-info
 * request for the user in App.userInfo. initData attaches the back, phone and info click handlers,
 * which close the screen or open the register and user-info screens.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.CheckUserInfoBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.ui.login.RegisterActivity;

public class NewsTaskActivity extends BaseActivity {

    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.tv_newstask_phone)
    private TextView phoneText;
    @ViewInject(R.id.tv_newstask_user)
    private TextView userText;
    @ViewInject(R.id.myphone_rv)
    private RelativeLayout phoneLayout;
    @ViewInject(R.id.rv_mycontent)
    private RelativeLayout contentLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_task;
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.new_task));
        // The rows' states depend on this response; until it arrives they keep whatever the layout
        // gives them.
        loadBindInfo();
    }

    private void loadBindInfo() {
        RequestParams2 params=new RequestParams2();
        params.setModuleAction("task","task_bind_info");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body, a non-zero code or a failed request leaves both rows as the
                // layout defines them.
                if (!TextUtils.isEmpty(responseInfo.result)){
                    CheckUserInfoBean checkUserInfoBean= JsonUtils.fromJson(responseInfo.result,CheckUserInfoBean.class);
                    if (checkUserInfoBean.getResponse_code()==0){
                        // A zero is_bind_mobile means no phone is bound yet, so the row is shown
                        // and tappable; any other value puts a status label in the phone text and
                        // the row stops taking taps.
                        if (checkUserInfoBean.is_bind_mobile==0){
                            phoneLayout.setVisibility(View.VISIBLE);
                            phoneLayout.setClickable(true);
                        }else{
                            phoneLayout.setVisibility(View.VISIBLE);
                            phoneText.setText("已绑定");
                            phoneLayout.setClickable(false);
                        }
                        // A zero is_save_userinfo shows the info row; any other value leaves the
                        // row's visibility as it is, gives it a status label and keeps it
                        // tappable.
                        if (checkUserInfoBean.is_save_userinfo==0){
                            contentLayout.setVisibility(View.VISIBLE);
                            contentLayout.setClickable(true);
                        }else{
                            contentLayout.setClickable(true);
                            userText.setText("已完善");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only closes this screen.
                finish();
            }
        });
        // The phone row opens RegisterActivity and the info row opens UserInforActivity, both
        // through openActivity.
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(RegisterActivity.class);
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(UserInforActivity.class);
            }
        });

    }
}
