/*
 * Builds one guide page per entry of R.array.guide_pages and shows them in a pager. The last
 * page's button records that the guide has been seen, signs in as a guest and opens MainActivity.
 * The pages are inflated once in initViews and kept in a list that the adapter hands out.
 */
package com.ralnolor.newsapplication.ui.main;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.ralnolor.newsapplication.widget.ImageViewPager;
import com.ralnolor.newsapplication.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: 首次启动时显示, 最后一页的按钮以游客身份进入主界面
 */
public class GuideActivity extends BaseActivity {

    @ViewInject(R.id.guide_vp)
    private ImageViewPager guidePager;

    private List<View> pages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews() {
        // An empty array gives no pages and therefore no start button, so the screen offers no way
        // forward.
        String[] texts = getResources().getStringArray(R.array.guide_pages);
        for (int i = 0; i < texts.length; i++) {
            View page = View.inflate(this, R.layout.item_guide_page, null);
            ((TextView) page.findViewById(R.id.guide_text_tv)).setText(texts[i]);
            // Only the last page shows the start button; on the other pages it keeps the layout's
            // own visibility.
            if (i == texts.length - 1) {
                View startBtn = page.findViewById(R.id.guide_start_btn);
                startBtn.setVisibility(View.VISIBLE);
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMain();
                    }
                });
            }
            pages.add(page);
        }
        guidePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view is added again after destroyItem has removed it, so it has no
                // parent by then and can be reused.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    //引导结束, 以游客身份进入主界面
    private void goToMain() {
        PrefUtils.putBoolean(this, "is_guide_show", true);
        // The guest's user name is the device UUID, which is generated and stored on the first
        // call.
        App.userInfo.userName = App.getDeviceUuid();
        App.userInfo.userType = "1";
        openActivity(MainActivity.class);
        // Finishing removes the guide from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
