/*
 * Shows the points-exchange screen. initViews shows the back button and puts the points-mall
 * string in the title, and initData makes the back button finish the activity; initListeners adds
 * nothing.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseActivity;

/**
 * 积分兑换
 */
public class BiubiStoreActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_biubistore;
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }

    private void initTitleBar() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.integral_mall));
    }

    @Override
    public void initData() {
        // The back button is the only way out this screen wires up; it finishes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
