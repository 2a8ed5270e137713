/*
 * Binds channel entries to rows showing a blurred logo, a name and a subscribe icon. The icon is
 * drawn from the entry's isdy flag. A click flips the icon, posts a request through subscribe,
 * then flips isdy, so a later bind shows the new state.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.bean.SubHotBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.ui.login.LoginActivity;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SubHotAdapter extends BaseQuickAdapter<SubHotBean.ListBean, BaseViewHolder> {
    private Activity activity;

    public SubHotAdapter(int layoutResId, List<SubHotBean.ListBean> list, Activity activity) {
        super(layoutResId, list);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SubHotBean.ListBean listBean) {
        bindItem(baseViewHolder, listBean);
    }

    protected void bindItem(BaseViewHolder baseViewHolder, final SubHotBean.ListBean listBean) {
        // Reset on every bind, so a recycled row never keeps a background set on it before.
        baseViewHolder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        final ImageView imageView = (ImageView) baseViewHolder.getView(R.id.imageButton);
        ((TextView) baseViewHolder.getView(R.id.textView)).setText(listBean.name);
        if (listBean.isdy) {
            imageView.setImageResource(R.drawable.sub_true);
        } else {
            imageView.setImageResource(R.drawable.sub_jiahao);
        }
        // The logo loads with a 1000 ms cross-fade and a BlurTransformation of radius 1 and
        // sampling 1. One drawable serves as both placeholder and error image.
        Glide.with(App.getInstance()).load(listBean.logo).placeholder(R.drawable.tupianjiazai).error(R.drawable.tupianjiazai).crossFade(1000).bitmapTransform(new BlurTransformation(App.getInstance(), 1, 1)).into((ImageView) baseViewHolder.getView(R.id.imageView));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user type of "1" opens LoginActivity instead, leaving the icon, flag and
                // server untouched.
                if (App.userInfo.userType.equals("1")) {
                    LoginActivity.start(activity);
                    return;
                }
                // The icon changes at once, without waiting for the response, and subscribe is
                // posted with the channel id in either state.
                if (listBean.isdy) {
                    imageView.setImageResource(R.drawable.sub_jiahao);
                    subscribe(listBean.id);
                } else {
                    imageView.setImageResource(R.drawable.sub_true);
                    subscribe(listBean.id);
                }
                // Flipped last, so the branch above reads the state from before this click. The
                // bean is the list's own object, so a rebind keeps the change.
                listBean.isdy = !listBean.isdy;
            }
        });
    }

    /**
     * Posts module "subscription", action "add_subscription", with the channel id and the current
     * user's type and name. The callbacks do not alter the icon or isdy.
     */
    private void subscribe(String channelId) {
        RequestParams2 requestModel = new RequestParams2();
        requestModel.setModuleAction("subscription", "add_subscription");
        requestModel.addParam("channel_id", channelId);
        requestModel.addParam("user_type", App.userInfo.userType);
        requestModel.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(requestModel, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                }
            }

            @Override
            public void onFailure(HttpException httpException, String msg) {
                super.onFailure(httpException, msg);
            }
        });
    }
}
