/*
 * Hosts two message tabs in a ViewPager, under a SlidingTabLayout strip, with a back button that
 * finishes the activity. initListeners creates the user-notice and system-notice fragments in the
 * same order as titles. It then builds the pager adapter over them and binds the tab strip last,
 * after the pager already has its adapter.
 */
package com.ralnolor.newsapplication.ui.mine.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseActivity;

import java.util.ArrayList;

public class UserMessageActivity extends BaseActivity {

    @ViewInject(R.id.stl)
    private SlidingTabLayout tabLayout;

    @ViewInject(R.id.back_btn)
    private ImageView backButton;

    @ViewInject(R.id.message_vp)
    private ViewPager messageViewPager;

    private MessagePagerAdapter pagerAdapter;

    /**
     * Filled once in initListeners. Its size is the page count the pager adapter reports.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * titles[i] labels fragments.get(i), so both must keep the same order and length. getPageTitle
     * indexes titles with every position below fragments.size().
     */
    private final String[] titles = {  "我的通知", "系统通知"  };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_message;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        fragments.add(UserNoticeFragment.newInstance());
        fragments.add(SystemNoticeFragment.newInstance());

        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        // The adapter must be set before setViewPager, because the tab strip reads its pages from
        // the pager's adapter.
        messageViewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(messageViewPager);
    }

    /**
     * An inner, non-static class, so it reads the activity's fragments and titles directly.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter{

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initListeners. FragmentPagerAdapter calls this only
            // when its FragmentManager has no fragment attached for that position yet.
            return fragments.get(position);
        }
    }
}
