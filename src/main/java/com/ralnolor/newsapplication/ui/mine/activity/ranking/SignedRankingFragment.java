/*
 * Shows the weekly sign-in ranking. initViews posts the sign module's sign_ranking action, and on
 * a code 0 response onSuccess stores the parsed object in signedBean, writes the user's own day
 * count and rank into zanText, and copies the ranked entries into rankingList. bindRankingViews
 * then fills up to five slots in list order and stops at the first index with no entry. The share
 * button opens a platform board whose click handler shares a screen capture. recordShare
 * separately posts the news_share module's share action with the same user parameters.
 */
package com.ralnolor.newsapplication.ui.mine.activity.ranking;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.base.BaseFragment;
import com.ralnolor.newsapplication.bean.SignRankingBean;
import com.ralnolor.newsapplication.bean.SignedRankingBean;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.ImageUtils;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.shuyu.frescoutil.FrescoHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.lhh.fiv.library.FrescoImageView;

public class SignedRankingFragment extends BaseFragment {
    private static final String TAG = "SignedFragment";
    /**
     * Gets the user's own weekly sign-in days and rank in a two-line message.
     */
    @ViewInject(R.id.text_zan)
    private TextView zanText;                        // 签到天数
    @ViewInject(R.id.text_name)
    private TextView nameText;
    @ViewInject(R.id.fenxiang)
    private Button shareButton;              // 分享按钮

    /**
     * Slot one of five. Each slot pairs a name, a day count and an avatar, and slot n mirrors
     * rankingList entry n-1.
     */
    @ViewInject(R.id.level_sign_name)
    private TextView signName1;                    // 排名第一个名字
    @ViewInject(R.id.sign_days)
    private TextView signDays1;                        // 签到天数
    @ViewInject(R.id.level_head_iv)
    private FrescoImageView headImage1;           // 排名第一的头像


    @ViewInject(R.id.level_sign_name2)
    private TextView signName2;                    // 排名第2个名字
    @ViewInject(R.id.sign_days2)
    private TextView signDays2;                        // 签到天数
    @ViewInject(R.id.level_head_iv2)
    private FrescoImageView headImage2;

    @ViewInject(R.id.level_sign_name3)
    private TextView signName3;                    // 排名第3个名字
    @ViewInject(R.id.sign_days3)
    private TextView signDays3;                        // 签到天数
    @ViewInject(R.id.level_head_iv3)
    private FrescoImageView headImage3;

    @ViewInject(R.id.level_sign_name4)
    private TextView signName4;                    // 排名第4个名字
    @ViewInject(R.id.sign_days4)
    private TextView signDays4;                        // 签到天数
    @ViewInject(R.id.level_head_iv4)
    private FrescoImageView headImage4;

    @ViewInject(R.id.level_sign_name5)
    private TextView signName5;                    // 排名第5个名字
    @ViewInject(R.id.sign_days5)
    private TextView signDays5;                        // 签到天数
    @ViewInject(R.id.level_head_iv5)
    private FrescoImageView headImage5;

    /**
     * Set as the callback of every share sent from the board's click handler.
     */
    private UMShareListener shareListener;
    /**
     * Built in initViews and reused on every press of shareButton to open the board.
     */
    private ShareAction shareAction;
    private SHARE_MEDIA shareMedia;
    private UMWeb webMedia;
    private String shareTitle;
    private ProgressDialog progressDialog;
    /**
     * Assigned in loadSignRanking's onSuccess before the response code is checked. It therefore
     * holds the most recent parsed response even when that code is non-zero.
     */
    private SignedRankingBean signedBean;        // 签到排名数据
    /**
     * Created in the constructor and replaced in full on each successful response, keeping server
     * order.
     */
    private List<SignRankingBean> rankingList;        // 签到排名数据
    private File imageFile;
    private File thumbFile;
    private Bitmap shareBitmap;
    private UMImage shareImage;
    private UMImage thumbImage;

    /**
     * Attaches an empty Bundle. The fragment takes its user from App.userInfo, not from arguments.
     */
    public static SignedRankingFragment newInstance() {
        Bundle args = new Bundle();
        SignedRankingFragment fragment = new SignedRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SignedRankingFragment() {
        rankingList = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_rank_signed;                        // 已经签到的排名
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The ranking request is sent before the share board is built. The slots fill only once
        // its onSuccess runs.
        loadSignRanking();
        // The board offers five platforms. The one tapped is passed to onclick as share_media, and
        // snsPlatform goes unused there.
        shareAction = new ShareAction(getActivity()).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    public void onclick(SnsPlatform snsPlatform,
                                        SHARE_MEDIA share_media) {

                        // The picture is captured when a platform is tapped, so it includes any
                        // ranking already shown.
                        UMImage image = new UMImage(getHostActivity(), ImageUtils.captureScreen(getHostActivity()));
                        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
                        image.compressStyle = UMImage.CompressStyle.QUALITY;
                        image.compressFormat = Bitmap.CompressFormat.PNG;
                        // A second captureScreen call supplies the thumbnail rather than reusing
                        // the main image's bitmap.
                        UMImage thumb = new UMImage(getContext(), ImageUtils.captureScreen(getHostActivity()));

                        image.setThumb(thumb);
                        // A one-time ShareAction targets just the chosen platform, while
                        // shareAction only opens the board.
                        new ShareAction(getActivity()).withMedia(image).setPlatform(share_media).setCallback(shareListener).share();
                    }
                });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBoardConfig config = new ShareBoardConfig();

                // A new config on each press draws the items with no background shape.
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                shareAction.open(config);
            }
        });
    }

    /**
     * 提交一次分享记录
     */
    private void recordShare() {
        RequestParams2 params = new RequestParams2();
        // Uses the news_share module with action share and sends the same two user fields as the
        // ranking request.
        params.setModuleAction("news_share", "share");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    // The reply is parsed into SignedRankingBean, the same type the sign ranking
                    // response uses.
                    SignedRankingBean bean = JsonUtils.fromJson(responseInfo.result, SignedRankingBean.class);
                    if (bean.getResponse_code() == 0) {

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures are handed on to the base callback.
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 加载签到排名数据
     */
    private void loadSignRanking() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("sign", "sign_ranking");
        // App.userInfo is dereferenced here, so a logged-in user record must exist before
        // initViews.
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null or empty body is ignored, and signedBean keeps its previous value.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    signedBean = JsonUtils.fromJson(responseInfo.result, SignedRankingBean.class);
                    // Any response code other than 0 leaves zanText and the slots unchanged.
                    if (signedBean.getResponse_code() == 0) {
                        String sign_count = signedBean.my_sign.sign_count;
                        String my_sign_ranking = signedBean.my_sign.my_sign_ranking;
                        // If sign_count is "7" and my_sign_ranking is "2", the text is 本周您已累计签到7天
                        // followed on a new line by 排名第2名.
                        zanText.setText("本周您已累计签到" + sign_count + "天\n排名第" + my_sign_ranking + "名");
                        // The list is cleared, then filled in server order, so a reload replaces
                        // the entries. Index 0 fills the rank-one views.
                        rankingList.clear();
                        for (SignRankingBean ranking : signedBean.sign_ranking) {
                            rankingList.add(ranking);
                        }
                        // bindRankingViews fills as many of the five places as there are entries.
                        bindRankingViews();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only the base callback handles the failure, and the screen keeps what it showed.
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 绑定排名数据
     */
    private void bindRankingViews() {
        // 排名第1的数据
        if (rankingList.isEmpty()) {
            // With no entries, the method returns at once and every slot keeps its earlier
            // content.
            return;
        }
        // FrescoHelper gets the avatar view, the entry's head_img and the icon_moren drawable.
        FrescoHelper.loadFrescoImageCircle(headImage1, rankingList.get(0).head_img, R.drawable.icon_moren, false);
        signName1.setText(rankingList.get(0).user_name);
        // sign_count is displayed as the raw string from the server.
        signDays1.setText(rankingList.get(0).sign_count);

        // 排名第2的数据
        if (rankingList.size() < 2) {
            // A single entry fills slot one only.
            return;
        }
        FrescoHelper.loadFrescoImageCircle(headImage2, rankingList.get(1).head_img, R.drawable.icon_moren, false);
        signName2.setText(rankingList.get(1).user_name);
        signDays2.setText(rankingList.get(1).sign_count);

        // 排名第3的数据
        if (rankingList.size() < 3) {
            return;
        }
        FrescoHelper.loadFrescoImageCircle(headImage3, rankingList.get(2).head_img, R.drawable.icon_moren, false);
        signName3.setText(rankingList.get(2).user_name);
        signDays3.setText(rankingList.get(2).sign_count);

        // 排名第4的数据
        if (rankingList.size() < 4) {
            // Three entries end the binding here, so slots four and five stay as they were.
            return;
        }
        FrescoHelper.loadFrescoImageCircle(headImage4, rankingList.get(3).head_img, R.drawable.icon_moren, false);
        signName4.setText(rankingList.get(3).user_name);
        signDays4.setText(rankingList.get(3).sign_count);

        // 排名第5的数据
        if (rankingList.size() < 5) {
            return;
        }
        FrescoHelper.loadFrescoImageCircle(headImage5, rankingList.get(4).head_img, R.drawable.icon_moren, false);
        signName5.setText(rankingList.get(4).user_name);
        // A sixth or later entry is kept in rankingList but has no slot.
        signDays5.setText(rankingList.get(4).sign_count);
    }

}
