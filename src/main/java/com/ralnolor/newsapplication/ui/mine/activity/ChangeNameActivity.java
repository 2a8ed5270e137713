/*
 * Shows the change-nickname screen. initViews shows the back button and sets the title from its
 * string resource, and initData makes the back button finish the activity and attaches a click
 * listener to the confirm button.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseActivity;

public class ChangeNameActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;
    @ViewInject(R.id.changename_true)
    private Button confirmButton;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_changename;
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }
    private void initTitleBar() {
        backButton.setVisibility(View.VISIBLE);
        // This overload takes the resource id and looks up the string itself, so no getString call
        // is needed.
        titleView.setText(R.string.change_nicheng);
    }
    @Override
    public void initData() {
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 确认
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
