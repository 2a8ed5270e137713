/*
 * Shows eight checkbox reasons for reporting a news item and posts the checked ones to the server
 * as feedback. start() passes the news id as the "id" extra. initData() attaches one shared
 * listener to all eight boxes, and each toggle rebuilds the eight reason fields from the current
 * checkbox state. Tapping the report button joins those fields and posts them with the news id and
 * the logged-in user's name. On a zero response code it shows the server message and closes the
 * screen a second later.
 */
package com.ralnolor.newsapplication.ui.home.news;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.bean.ResultBean;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.ToastUtil;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are filled from the layout by id through the ViewInject annotation, so they
     * stay null until that injection has run.
     */
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.title)
    private TextView titleText;
    @ViewInject(R.id.check_01)
    private CheckBox checkBox1;
    @ViewInject(R.id.check_02)
    private CheckBox checkBox2;
    @ViewInject(R.id.check_03)
    private CheckBox checkBox3;
    @ViewInject(R.id.check_04)
    private CheckBox checkBox4;
    @ViewInject(R.id.check_05)
    private CheckBox checkBox5;
    @ViewInject(R.id.check_06)
    private CheckBox checkBox6;
    @ViewInject(R.id.check_07)
    private CheckBox checkBox7;
    @ViewInject(R.id.check_08)
    private CheckBox checkBox8;
    @ViewInject(R.id.report_but)
    private Button reportButton;


    private Context                              context;
    /**
     * Each reasonN mirrors checkBoxN: it holds the box's label while the box is checked and is
     * null otherwise. collectReasons() is the only method that writes these fields.
     */
    private String                               reason1       = null;
    private String                               reason2       = null;
    private String                               reason3       = null;
    private String                               reason4       = null;
    private String                               reason5       = null;
    private String                               reason6       = null;
    private String                               reason7       = null;
    private String                               reason8       = null;

    /**
     * The "id" extra put here is read back in submitReport() and sent as the contact parameter.
     */
    public static void start(Context context,String newsId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("id", newsId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected void initViews() {
        context = this;
        initTitleBar();
    }

    private void initTitleBar() {
        titleText.setText(R.string.report);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // Both buttons route to onClick(), which dispatches by view id.
        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        checkBox1.setOnCheckedChangeListener(checkListener);
        checkBox2.setOnCheckedChangeListener(checkListener);
        checkBox3.setOnCheckedChangeListener(checkListener);
        checkBox4.setOnCheckedChangeListener(checkListener);
        checkBox5.setOnCheckedChangeListener(checkListener);
        checkBox6.setOnCheckedChangeListener(checkListener);
        checkBox7.setOnCheckedChangeListener(checkListener);
        checkBox8.setOnCheckedChangeListener(checkListener);

    }

    /**
     * All eight boxes share this listener. It ignores which box changed and in which direction,
     * and rescans every box instead, so the reason fields match the visible checkboxes after each
     * toggle.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            collectReasons();
        }
    };

    /**
     * The reason fields are cleared, then assigned only for boxes that are checked at the time of
     * the scan.
     */
    private void collectReasons() {
        // The chained assignment resets all eight fields first. Without it, a box that has just
        // been unchecked would keep its old label.
        reason1 = reason2 = reason3 = reason4 = reason5 = reason6 = reason7 = reason8 = null;
        if (checkBox1.isChecked()) {
            reason1 = checkBox1.getText().toString();
        }
        if (checkBox2.isChecked()) {
            reason2 = checkBox2.getText().toString();
        }
        if (checkBox3.isChecked()) {
            reason3 = checkBox3.getText().toString();
        }
        if (checkBox4.isChecked()) {
            reason4 = checkBox4.getText().toString();
        }
        if (checkBox5.isChecked()) {
            reason5 = checkBox5.getText().toString();
        }
        if (checkBox6.isChecked()) {
            reason6 = checkBox6.getText().toString();
        }
        if (checkBox7.isChecked()) {
            reason7 = checkBox7.getText().toString();
        }
        if (checkBox8.isChecked()) {
            reason8 = checkBox8.getText().toString();
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // Any other view id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.report_but:
                submitReport();
                break;
            case R.id.fl_back_btn:
                finish();
                break;
        }
    }

    private void submitReport() {
        // Every slot is concatenated whether or not it was chosen, so a null slot becomes the text
        // "null". For example, with only box 2 checked and labelled "Spam", content is
        // "null,Spam,null,null,null,null,null,null", which always has seven commas.
        String reason = null;
        reason = reason1+","+reason2+","+reason3+","+reason4+","+reason5+","
                +reason6+","+reason7+","+reason8;

        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "feedback");
        // The news id from start() goes into the contact field, and type is fixed at "1". The user
        // name is read from the static App.userInfo, which must be set before this post runs.
        params.addParam("contact", getIntent().getStringExtra("id"));
        params.addParam("type", "1");
        params.addParam("content", reason);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // An empty response body is dropped without a toast, and the screen stays open.
                if (TextUtils.isEmpty(response.result)) {
                    return;
                }
                ResultBean bean = JsonUtils.fromJson(response.result, ResultBean.class);
                // Only response code 0 counts as success; any other code shows no message.
                if (bean.getResponse_code() == 0) {
                    ToastUtil.show(bean.getResponse_info());
                    // finish() runs 1000 ms later, so the server's message is shown before the
                    // screen closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The failure message s is shown as a toast, and the screen stays open so the user
                // can submit again.
                super.onFailure(e, s);
                ToastUtil.show(s);
            }
        });
    }
}
