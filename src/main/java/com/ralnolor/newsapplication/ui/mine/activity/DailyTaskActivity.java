/*
 * Shows the daily task screen: a sign-in button, the user's score, a seven-day sign-in streak
 * strip in a list header, and a task list below it. initViews sends three independent requests for
 * sign status, daily tasks and streak, then builds the adapter and the header and looks up the
 * header views. Each reply callback writes into those views or into the shared tasks list, so the
 * callbacks rely on arriving after initViews has returned. The sign-in button's clickable flag is
 * the state shared by loadSignStatus, onClick and signIn.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.TasksAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.IsQianDaoBean;
import com.ralnolor.newsapplication.bean.NewsTaskBean;
import com.ralnolor.newsapplication.bean.QianDaoBean;
import com.ralnolor.newsapplication.bean.SerialSignDaysBean;
import com.ralnolor.newsapplication.bean.TasksBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ranking.UserRankingActivity;
import com.ralnolor.newsapplication.util.DateUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request here sends the user type and user name read from App.userInfo, so that object must
 * be filled before this screen opens.
 */
public class DailyTaskActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout fl_back_btn;

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.task_lv)
    private NoScrollListView taskLv;

    /**
     * Wraps the same tasks list instance that loadDailyTasks appends to, so notifyDataSetChanged
     * alone refreshes the rows.
     */
    private TasksAdapter taskAdapter;
    /**
     * Only ever appended to, never cleared, so each successful daily-task load adds its tasks
     * after any already shown.
     */
    private List<TasksBean> tasks = new ArrayList<>();
    private View headerView;
    @ViewInject(R.id.tv_qiandao)
    private TextView tv_qiandao;
    @ViewInject(R.id.integral_tv)
    private TextView integral_tv;
    private FrameLayout rank_list_fl;
    private FrameLayout task_rules_fl;
    /**
     * Set only by loadSignStatus: true when the server reports is_sign 1, false otherwise, and
     * null until that reply arrives.
     */
    private Boolean sign;
    /**
     * Holds the last streak reply, assigned before its response_code is checked.
     */
    private SerialSignDaysBean serialSignDays;
    /**
     * Day labels and icons of the streak strip, looked up from the list header at the end of
     * initViews.
     */
    private TextView days_1, days_2, days_3, days_4, days_5, days_6, days_7;
    private ImageView iv_days1, iv_days2, iv_days3, iv_days4, iv_days5, iv_days6, iv_days7;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_task;
    }

    @Override
    protected void initViews() {
        // These requests go out before taskAdapter and the day views exist; their callbacks use
        // both.
        initTitle();
        loadSignStatus();
        loadDailyTasks();
        loadSerialSignDays();
        taskAdapter = new TasksAdapter(tasks, this, R.layout.item_task);
        // Inflated with no parent, so its root layout parameters come from the ListView when it is
        // added as a header.
        headerView = getLayoutInflater().inflate(R.layout.headview_daily_task, null);

        //添加头布局
        taskLv.addHeaderView(headerView, null, false);
        // addHeaderView comes before setAdapter, so the header sits at list position 0 and the
        // first task is at position 1.
        taskLv.setAdapter(taskAdapter);

        // These reassign views already set by @ViewInject. ListView's view lookup also searches
        // its header views, so ids that live in the header resolve here even before the list is
        // laid out.
        tv_qiandao = (TextView) findViewById(R.id.tv_qiandao);
        integral_tv = (TextView) findViewById(R.id.integral_tv);
        rank_list_fl = (FrameLayout) findViewById(R.id.rank_list_fl);
        task_rules_fl = (FrameLayout) findViewById(R.id.task_rules_fl);

        // Looked up through taskLv, so these come from the header added above.
        days_1 = (TextView) taskLv.findViewById(R.id.days_1);
        days_2 = (TextView) taskLv.findViewById(R.id.days_2);
        days_3 = (TextView) taskLv.findViewById(R.id.days_3);
        days_4 = (TextView) taskLv.findViewById(R.id.days_4);
        days_5 = (TextView) taskLv.findViewById(R.id.days_5);
        days_6 = (TextView) taskLv.findViewById(R.id.days_6);
        days_7 = (TextView) taskLv.findViewById(R.id.days_7);
       
        iv_days1 = (ImageView) taskLv.findViewById(R.id.iv_days1);
        iv_days2 = (ImageView) taskLv.findViewById(R.id.iv_days2);
        iv_days3 = (ImageView) taskLv.findViewById(R.id.iv_days3);
        iv_days4 = (ImageView) taskLv.findViewById(R.id.iv_days4);
        iv_days5 = (ImageView) taskLv.findViewById(R.id.iv_days5);
        iv_days6 = (ImageView) taskLv.findViewById(R.id.iv_days6);
        iv_days7 = (ImageView) taskLv.findViewById(R.id.iv_days7);
    }

    /**
     * Posts sign/get_serial_sign_days. Only a non-empty reply with response_code 0 repaints the
     * strip; a failure leaves the strip as inflated.
     */
    private void loadSerialSignDays() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("sign", "get_serial_sign_days");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    serialSignDays = JsonUtils.fromJson(result, SerialSignDaysBean.class);
                    if (serialSignDays.getResponse_code() == 0) {
                        showSerialSignDays(serialSignDays);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }
    /**
     * Lights the first N days of the strip, where N is serial_sign_days; 0 greys only day 1, and
     * any value outside 0 to 6 falls to the last branch and lights all seven. For example 3 sets
     * days 1 to 3 to the rili icon and black text and leaves days 4 to 7 as inflated.
     */
    private void showSerialSignDays(SerialSignDaysBean serialSignDays) {
        int serial_sign_days = serialSignDays.serial_sign_days;
        if (serial_sign_days == 0) {
            iv_days1.setImageResource(R.drawable.rili_gray);
            days_1.setTextColor(Color.GRAY);
        }else if (serial_sign_days == 1) {
            iv_days1.setImageResource(R.drawable.rili);
            days_1.setTextColor(Color.BLACK);
        }else if (serial_sign_days == 2) {
            iv_days1.setImageResource(R.drawable.rili);
            days_1.setTextColor(Color.BLACK);
            iv_days2.setImageResource(R.drawable.rili);
            days_2.setTextColor(Color.BLACK);
        }else if (serial_sign_days == 3) {
            iv_days1.setImageResource(R.drawable.rili);
            days_1.setTextColor(Color.BLACK);
            iv_days2.setImageResource(R.drawable.rili);
            days_2.setTextColor(Color.BLACK);
            iv_days3.setImageResource(R.drawable.rili);
            days_3.setTextColor(Color.BLACK);
        }else if (serial_sign_days == 4) {
            iv_days1.setImageResource(R.drawable.rili);
            days_1.setTextColor(Color.BLACK);
            iv_days2.setImageResource(R.drawable.rili);
            days_2.setTextColor(Color.BLACK);
            iv_days3.setImageResource(R.drawable.rili);
            days_3.setTextColor(Color.BLACK);
            iv_days4.setImageResource(R.drawable.rili);
            days_4.setTextColor(Color.BLACK);
        }else if (serial_sign_days == 5) {
            iv_days1.setImageResource(R.drawable.rili);
            days_1.setTextColor(Color.BLACK);
            iv_days2.setImageResource(R.drawable.rili);
            days_2.setTextColor(Color.BLACK);
            iv_days3.setImageResource(R.drawable.rili);
            days_3.setTextColor(Color.BLACK);
            iv_days4.setImageResource(R.drawable.rili);
            days_4.setTextColor(Color.BLACK);
            iv_days5.setImageResource(R.drawable.rili);
            days_5.setTextColor(Color.BLACK);
        }else if (serial_sign_days == 6) {
            iv_days1.setImageResource(R.drawable.rili);
            days_1.setTextColor(Color.BLACK);
            iv_days2.setImageResource(R.drawable.rili);
            days_2.setTextColor(Color.BLACK);
            iv_days3.setImageResource(R.drawable.rili);
            days_3.setTextColor(Color.BLACK);
            iv_days4.setImageResource(R.drawable.rili);
            days_4.setTextColor(Color.BLACK);
            iv_days5.setImageResource(R.drawable.rili);
            days_5.setTextColor(Color.BLACK);
            iv_days6.setImageResource(R.drawable.rili);
            days_6.setTextColor(Color.BLACK);
        }else {
            iv_days1.setImageResource(R.drawable.rili);
            days_1.setTextColor(Color.BLACK);
            iv_days2.setImageResource(R.drawable.rili);
            days_2.setTextColor(Color.BLACK);
            iv_days3.setImageResource(R.drawable.rili);
            days_3.setTextColor(Color.BLACK);
            iv_days4.setImageResource(R.drawable.rili);
            days_4.setTextColor(Color.BLACK);
            iv_days5.setImageResource(R.drawable.rili);
            days_5.setTextColor(Color.BLACK);
            iv_days6.setImageResource(R.drawable.rili);
            days_6.setTextColor(Color.BLACK);
            iv_days7.setImageResource(R.drawable.rili);
            days_7.setTextColor(Color.BLACK);
        }
    }
    /**
     * Posts sign/is_sign and sets the button label and clickable flag from is_sign, which onClick
     * reads to decide whether a tap sends a sign-in.
     */
    private void loadSignStatus() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("sign", "is_sign");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    IsQianDaoBean sign_bean = JsonUtils.fromJson(result, IsQianDaoBean.class);
                    if (sign_bean.getResponse_code() == 0) {
                        if (sign_bean.is_sign == 1) {
                            tv_qiandao.setText("已签到");
                            // Only the signed-in branch also clears focusability; the other branch
                            // changes clickability alone.
                            tv_qiandao.setFocusable(false);
                            tv_qiandao.setClickable(false);
                            sign = true;
                        } else {
                            tv_qiandao.setText("签到");
                            tv_qiandao.setClickable(true);
                            sign = false;
                        }
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);

            }
        });
    }

    /**
     * Posts task/daily_tasks; on response_code 0 it appends the returned tasks and shows the score
     * from App.userInfo, not from this reply.
     */
    private void loadDailyTasks() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("task", "daily_tasks");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    NewsTaskBean newsTaskBean = JsonUtils.fromJson(result, NewsTaskBean.class);
                    if (newsTaskBean.getResponse_code() == 0) {
                        // Appends, so calling this again without clearing tasks would list each
                        // task twice.
                        tasks.addAll(newsTaskBean.tasks);
                        taskAdapter.notifyDataSetChanged();
                        integral_tv.setText(App.userInfo.score);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * Shows the back button, which layouts hide by default elsewhere, and sets the title text.
     */
    private void initTitle() {
        fl_back_btn.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.daily_task));
    }

    /**
     * Wires the task list and the four clickable views; every click on them is routed to onClick
     * except list rows.
     */
    @Override
    public void initListeners() {
        /**
         * ListView条目点击监听
         */
        taskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position counts the header as 0 and the header is added as not selectable, so
                // position 1 is the first task: it opens NewsTaskActivity and closes this screen.
                // Every other row opens MainActivity and keeps this screen on the stack.
                switch (i) {
                    case 1:
                        openActivity(NewsTaskActivity.class);
                        finish();
                        break;
                    default:
                        Intent intent = new Intent(DailyTaskActivity.this, MainActivity.class);
                        // SINGLE_TOP reuses MainActivity only when it is already at the top of the
                        // task; otherwise a new instance is started.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;
                }
            }
        });
        fl_back_btn.setOnClickListener(this);
        rank_list_fl.setOnClickListener(this);
        // tv_qiandao here is the header view found in initViews.
        tv_qiandao.setOnClickListener(this);
        task_rules_fl.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Single handler for back, ranking, rules and the sign-in button, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back_btn:
                finish();
                break;
            case R.id.tv_qiandao:
                // Clickable means not yet signed in today, as set by loadSignStatus. A tap turns it
                // off until the request fails, so one sign-in is sent.
                if (tv_qiandao.isClickable()) {
                    // Cleared before the request is sent, so a second tap while it is in flight
                    // takes the else branch instead of sending again.
                    tv_qiandao.setClickable(false);
                    signIn();
                    tv_qiandao.setBackgroundResource(R.drawable.qiandao_bg);
                } else {
                    tv_qiandao.setBackgroundResource(R.drawable.qiandao_bg);
                    if (DateUtil.isToday()) {
                        ToastUtil.show("今天已签到啦~");
                    }
                }
                break;
            // Opens the ranking screen and keeps this one on the stack.
            case R.id.rank_list_fl:
                openActivity(UserRankingActivity.class);
                break;
            // Opens the task rules screen and keeps this one on the stack.
            case R.id.task_rules_fl:
                openActivity(DailyRuleActivity.class);
                break;
        }

    }

    /**
     * Sends the sign-in request. On response_code 0 the label and background change; a failed
     * request makes the button clickable again. The sign field and the day strip keep their
     * earlier values.
     */
    private void signIn() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("sign", "sign_in");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    QianDaoBean qianDaoBean = JsonUtils.fromJson(result, QianDaoBean.class);
                    // The clickable flag stays false after success, so later taps take the
                    // already-signed branch in onClick.
                    if (qianDaoBean.getResponse_code() == 0) {
                        tv_qiandao.setBackgroundResource(R.drawable.qiandao_bg);
                        tv_qiandao.setText("已签到");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // Re-enables the button so the next tap sends the request again.
                tv_qiandao.setClickable(true);
            }


        });
    }
}
