/*
 * Shows the user's level, experience points, points still needed for the next level and an
 * animated progress bar, all from one user/get_user_level request sent when the screen is built.
 * initViews fixes the bar's maximum at 100 before the request so the reply's ratio is applied on
 * that scale. The parsed reply stays in memberLevel, which the experience text's click handler
 * reads to open the experience detail screen with the point total; another row opens the
 * level-details screen.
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
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.MemberLeverBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.widget.AnimateHorizontalProgressBar;

public class MemberLevelActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.exper_tv)
    private TextView exper_tv;
    @ViewInject(R.id.need_num)
    private TextView need_num;
    @ViewInject(R.id.level_iv)
    private TextView level_iv;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout fl_back_btn;
    @ViewInject(R.id.animateHorizontalProgressBar)
    private AnimateHorizontalProgressBar animateHorizontalProgressBar;
    @ViewInject(R.id.level_details)
    private RelativeLayout level_details;

    /**
     * Null until the level reply arrives; read by the exper_tv click handler.
     */
    private MemberLeverBean memberLevel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_level;
    }

    @Override
    protected void initViews() {
        initTitle();
        // With a maximum of 100, a reply ratio of 40 fills 40 of 100 units of the bar.
        animateHorizontalProgressBar.setMax(100);
        loadMemberLevel();
    }

    /**
     * Posts user/get_user_level; only a non-empty reply with response_code 0 updates the views,
     * and a failure leaves them as inflated.
     */
    private void loadMemberLevel() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "get_user_level");
        params.addParam("user_type",  App.userInfo.userType);
        params.addParam("user_name",  App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    // Assigned before the code check, so the exper_tv handler also sees a reply
                    // whose response_code is not 0; it checks user_info.
                    memberLevel = JsonUtils.fromJson(result, MemberLeverBean.class);
                    if (memberLevel.getResponse_code() == 0) {
                        exper_tv.setText("我的经验值" + memberLevel.user_info.point + ">");
                        need_num.setText("升级到下一集还需" + memberLevel.user_info.need_point_next_level + "经验值");
                        animateHorizontalProgressBar.setProgressWithAnim(memberLevel.user_info.ratio);
                        // The level number is shown with a "v" prefix, so level 3 reads "v3".
                        level_iv.setText("v" + memberLevel.user_info.level);
                    }
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    private void initTitle() {
        fl_back_btn.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.vip_level));
    }

    @Override
    public void initListeners() {
        fl_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the level-details screen and keeps this one on the stack.
        level_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(LevelDetailsActivity.class);
            }
        });
        exper_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // level data not loaded yet, or the server sent no user info
                if (memberLevel == null || memberLevel.user_info == null) {
                    return;
                }
                // The empty-string concatenation turns the point value into the text that the
                // detail screen shows in its header.
                ExperienceDetailActivity.start(MemberLevelActivity.this, "" + memberLevel.user_info.point);
            }
        });
    }

    @Override
    public void initData() {

    }
}
