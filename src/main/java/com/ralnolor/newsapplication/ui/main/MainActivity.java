/*
 * Sets up four bottom tabs, each bound to the fragment at the same index, and lets CommonTabLayout
 * swap the fragments in main_container. Reselecting a tab refreshes it: the news tab by broadcast,
 * the video and subscribe tabs by direct calls, and the mine tab not at all. Activity results are
 * forwarded to the share SDK.
 */
package com.ralnolor.newsapplication.ui.main;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.ui.home.news.NewsFragment;
import com.ralnolor.newsapplication.ui.mine.MineFragment;
import com.ralnolor.newsapplication.ui.subscribe.SubscribeFragment;
import com.ralnolor.newsapplication.ui.video.VideoFragment;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

/**
 * 主界面: 底部四个tab, 新闻 视频 订阅 我的
 */
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.main_tab)
    private CommonTabLayout tabLayout;

    /**
     * tabs and fragments are matched by index, so both lists must keep the same order.
     */
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        tabs.add(new TabEntity(getString(R.string.tab_news), R.drawable.tab_on, R.drawable.tab_off));
        tabs.add(new TabEntity(getString(R.string.video), R.drawable.tab_on, R.drawable.tab_off));
        tabs.add(new TabEntity(getString(R.string.subscribe), R.drawable.tab_on, R.drawable.tab_off));
        tabs.add(new TabEntity(getString(R.string.tab_mine), R.drawable.tab_on, R.drawable.tab_off));
        fragments.add(NewsFragment.newInstance());
        fragments.add(new VideoFragment());
        fragments.add(new SubscribeFragment());
        fragments.add(new MineFragment());
        tabLayout.setTabData(tabs, this, R.id.main_container, fragments);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListeners() {
        //再次点击当前tab时刷新它
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
                // The casts below rely on the order built in initViews; moving a fragment breaks
                // them with a ClassCastException.
                if (position == 0) {
                    // The news fragment is refreshed through the newsfrag_refresh broadcast, so it
                    // must have a receiver registered for that action.
                    sendBroadcast(new Intent("newsfrag_refresh"));
                } else if (position == 1) {
                    ((VideoFragment) fragments.get(1)).resetHeaderAndReload();
                } else if (position == 2) {
                    ((SubscribeFragment) fragments.get(2)).refreshAll();
                }
            }
        });
    }

    //分享面板的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the result of the share or login activity it started in order to
        // deliver its callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
