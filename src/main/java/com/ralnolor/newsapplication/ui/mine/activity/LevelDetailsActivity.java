/*
 * Shows a static level-details layout with a title bar whose back button closes the screen;
 * nothing is loaded from the network.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseActivity;

public class LevelDetailsActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout fl_back_btn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_level_details;
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }

    /**
     * Makes the back button visible and sets the title text.
     */
    private void initTitleBar() {
        fl_back_btn.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.level_details));

    }

    @Override
    public void initListeners() {
        fl_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
