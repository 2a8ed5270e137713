/*
 * Lists the user's experience-point history page by page under a header that shows the total
 * passed in by the caller. initViews resets page to 1 and sends the first request, then builds the
 * header and adapter and hooks pull-to-refresh: a refresh resets page to 1 and reloads, and a
 * load-more asks for the next page. loadExperiencePage is the only place the page counter
 * advances; its callback clears items when the reply is for page "1" and appends otherwise, and it
 * ends the refresh indicator in onFinish.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.adapter.ExperienceAdapter;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.ExperienceDetailBean;
import com.ralnolor.newsapplication.bean.ExperienceItemBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.widget.refresh.PullToRefreshNewLayout;

import java.util.ArrayList;
import java.util.List;

public class ExperienceDetailActivity extends BaseActivity {
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout fl_back_btn;

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.experience_lv)
    private ListView experience_lv;
    @ViewInject(R.id.pulltorefresh)
    private PullToRefreshNewLayout pulltorefresh;
    private ExperienceAdapter experienceAdapter;
    /**
     * Shared with experienceAdapter; replies mutate this list in place and then notify the
     * adapter.
     */
    private List<ExperienceItemBean> items = new ArrayList<>();
    /**
     * The page number the next request will send.
     */
    private int page;

    /**
     * The value is shown in the header as given. It travels under the "experience" key that
     * initViews reads back.
     */
    public static void start(Context context, String experience_value) {
        Intent intent = new Intent(context, ExperienceDetailActivity.class);
        intent.putExtra("experience", experience_value);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_experience;
    }

    @Override
    protected void initViews() {
        // Set before the first load so the request sends "1" and its reply takes the clearing
        // path.
        page = 1;
        initTitle();
        loadExperiencePage();
        // Inflated with no parent and added as a header, so it scrolls with the list and occupies
        // position 0.
        View view = LayoutInflater.from(this).inflate(R.layout.experience_headerview, null);
        experienceAdapter = new ExperienceAdapter(items, this, R.layout.item_experience_item);

        // Added before setAdapter, as the header must precede the adapter here.
        experience_lv.addHeaderView(view);
        experience_lv.setHeaderDividersEnabled(false);
        experience_lv.setAdapter(experienceAdapter);
        pulltorefresh.setOnRefreshListener(new PullToRefreshNewLayout.OnRefreshListener() {
            @Override
            public void onRefresh(View v) {
                // Refresh reloads page one; its reply replaces the items. The indicator stops when
                // the request finishes.
                page = 1;
                loadExperiencePage();
            }

            @Override
            public void onLoadMore(View v) {
                loadExperiencePage();
            }
        });
        TextView sum_experience_num = (TextView) view.findViewById(R.id.sum_experience_num);
        // Read under the key start writes; if the extra is absent, string concatenation shows the
        // text "null" after the label.
        String experience_value = getIntent().getStringExtra("experience");
        sum_experience_num.setText("累计获得经验值:" + experience_value);
    }

    private void loadExperiencePage() {
        // Post-increment: the first call sends "1" and leaves page at 2. A failed request steps the
        // counter back, so that page is asked for again next time.
        final String pageStr = String.valueOf(page++);
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "get_point_detail");
        params.addParam("user_name", App.userInfo.userName);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("page", pageStr);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    ExperienceDetailBean experienceBean = JsonUtils.fromJson(result, ExperienceDetailBean.class);
                    if (experienceBean.getResponse_code() == 0) {
                        // Compares the page this request sent, not the current counter, which has
                        // already moved on; a refresh reply therefore replaces the list and a
                        // load-more reply appends.
                        if ("1".equals(pageStr)) {
                            items.clear();
                            experienceAdapter.notifyDataSetChanged();
                        }
                        // The adapter is notified after each added item rather than once after the
                        // loop.
                        for (ExperienceItemBean bean : experienceBean.list) {
                            items.add(bean);
                            experienceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                page--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the indicator for both refresh and load-more, whether the request succeeded
                // or failed.
                pulltorefresh.refreshComplete();
            }
        });
    }

    /**
     * Shows the back button and sets the title text.
     */
    private void initTitle() {
        fl_back_btn.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.the_experience_value_subsidiary));

    }


    /**
     * The back button only closes this screen.
     */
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
