/*
 * Displays one title string in a simple card layout. newInstance stores the title in the
 * fragment's arguments, and initViews reads it back into the injected TextView. Passing it through
 * arguments keeps the title available when the system recreates the fragment.
 */
package com.ralnolor.newsapplication.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseFragment;

public class TitleFragment extends BaseFragment {

    private static final String KEY_TITLE = "title";

    @ViewInject(R.id.card_title_tv)
    TextView titleView;

    public static TitleFragment newInstance(String title) {
        TitleFragment fragment = new TitleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_simple;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        // Requires creation through newInstance, because otherwise there are no arguments to read.
        String title = getArguments().getString(KEY_TITLE);
        titleView.setText(title);
    }

}
