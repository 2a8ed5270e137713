/*
 * Hosts the three ranking pages in a ViewPager with a sliding tab strip. initListeners creates the
 * sign-in, praise and share fragments in that order and hands them to an adapter that reads the
 * fragments list and titles array by position, so both must stay in the same order. The back
 * button closes the activity.
 */
package com.ralnolor.newsapplication.ui.mine.activity.ranking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.base.BaseActivity;

import java.util.ArrayList;

public class UserRankingActivity extends BaseActivity {

    @ViewInject(R.id.st2)
    private SlidingTabLayout tabLayout;
    @ViewInject(R.id.rank_vp)
    private ViewPager viewPager;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;

    private RankingPagerAdapter adapter;
    /**
     * Shared with the inner adapter, which serves its count and items from this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Position 0 titles the sign-in page, 1 the praise page and 2 the share page, so this array
     * needs at least as many entries as fragments.
     */
    private final String[] titles = {"签到", "点赞", "分享"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_ranking;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        // Each call adds three more fragments, so this must run only once per activity.
        fragments.add(SignedRankingFragment.newInstance());
        fragments.add(PraiseRankingFragment.newInstance());
        fragments.add(ShareRankingFragment.newInstance());
        adapter = new RankingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The tab strip takes its tabs from the pager's adapter, so the adapter is set first.
        tabLayout.setViewPager(viewPager);
    }

    private class RankingPagerAdapter extends FragmentPagerAdapter {
        public RankingPagerAdapter(FragmentManager fm) {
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
            // Returns the prebuilt instance for the position. FragmentPagerAdapter asks for it
            // only when it has no fragment stored for that position.
            return fragments.get(position);
        }
    }
}
