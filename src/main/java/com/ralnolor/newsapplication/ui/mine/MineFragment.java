package com.ralnolor.newsapplication.ui.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseFragment;
import com.ralnolor.newsapplication.bean.IsQianDaoBean;
import com.ralnolor.newsapplication.bean.LoginBean;
import com.ralnolor.newsapplication.bean.MineRcmdBean;
import com.ralnolor.newsapplication.bean.NewMessageNumBean;
import com.ralnolor.newsapplication.bean.QianDaoBean;
import com.ralnolor.newsapplication.bean.UserInfoBean;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.FlyAnimHelper;
import com.ralnolor.newsapplication.util.DateUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.CenterToast;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ActionCenterActivity;
import com.ralnolor.newsapplication.ui.mine.activity.DailyTaskActivity;
import com.ralnolor.newsapplication.ui.mine.activity.GiveSuggestionsActivity;
import com.ralnolor.newsapplication.ui.mine.activity.MemberLevelActivity;
import com.ralnolor.newsapplication.ui.mine.activity.MyCollectionActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ReadHistoryActivity;
import com.ralnolor.newsapplication.ui.mine.activity.SettingActivity;
import com.ralnolor.newsapplication.ui.mine.activity.UserInforActivity;
import com.ralnolor.newsapplication.ui.mine.message.UserMessageActivity;
import com.shuyu.frescoutil.FrescoHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import lib.lhh.fiv.library.FrescoImageView;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MineFragment";
    @ViewInject(R.id.user_head_iv)//头像
            private FrescoImageView userHeadView;
    @ViewInject(R.id.daily_task_fl)//每日任务
            private FrameLayout dailyTaskLayout;
    @ViewInject(R.id.integral_mall_fl)
    //积分商城
            private FrameLayout integralMallLayout;
    @ViewInject(R.id.settings_rl)
    //设置
            private RelativeLayout settingsLayout;
    @ViewInject(R.id.reading_history_fl)//阅读历史
            private TextView readingHistoryView;
    @ViewInject(R.id.my_news_rl)//我的消息
            private RelativeLayout myNewsLayout;
    @ViewInject(R.id.my_favorite_fl)//我的收藏
            private FrameLayout myFavoriteLayout;
    @ViewInject(R.id.membership_grade_rl)//会员等级
            private RelativeLayout membershipGradeLayout;
    @ViewInject(R.id.feedback_rl)//意见建议
            private RelativeLayout feedbackLayout;
    @ViewInject(R.id.recommend_friends_rl)//推荐好友
            private RelativeLayout recommendFriendsLayout;
    @ViewInject(R.id.user_integral_tv)//积分
            private TextView integralLabel;
    @ViewInject(R.id.daily_tv)//每日任务文字
            private TextView dailyTv;
    @ViewInject(R.id.user_integral_tv)//积分
            private TextView userIntegralTv;
    @ViewInject(R.id.iv_qiandao)//签到
            private ImageView signImageView;
    @ViewInject(R.id.tv_icon)//等级
            private TextView levelTv;
    @ViewInject(R.id.user_name_tv)//昵称
            private TextView userNameTv;
    @ViewInject(R.id.textView4)//心情
            private TextView moodTv;
    @ViewInject(R.id.tv_message_num)//消息数量
            private TextView messageNumTv;
    private ProgressDialog progressDialog;
    private MineRcmdBean mineRcmdBean;
    private UserInfoBean userInfo;

    private UMShareListener shareListener;
    private ShareAction shareAction;
    private UMWeb shareWeb;
    private Context context;
    private boolean flag;
    private SHARE_MEDIA shareMedia;
    private FlyAnimHelper flyAnimHelper = new FlyAnimHelper();
    private Context activityContext = getHostActivity();

    @Override
    protected int getLayoutId() {
        return R.layout.frag_mine;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        context = getContext();
        requestShareInfo();//请求分享信息
        requestSignStatus();//请求签到情况
        bindClickListeners();//初始化按钮点击事件
        shareAction = new ShareAction(getHostActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("umeng_sharebutton_copyur", "umeng_sharebutton_copyur",
                        "umeng_sharebutton_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(
                        new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform,
                                                SHARE_MEDIA share_media) {
                                if (mineRcmdBean == null || mineRcmdBean.share_info == null) {
                                    return;
                                }
                                if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyur")) {
                                    String share_url = mineRcmdBean.share_info.share_url;
                                    //获取剪贴板管理器：
                                    ClipboardManager cm = (ClipboardManager)getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 将文本内容放到系统剪贴板里。
                                    cm.setText(share_url);
                                    ToastUtil.show("成功复制到粘贴板啦~");
                                } else {
                                    UMWeb web = new UMWeb(mineRcmdBean.share_info.share_url);
                                    web.setTitle(mineRcmdBean.share_info.share_title);//标题
                                    web.setDescription(mineRcmdBean.share_info.share_brief);//描述
                                    web.setThumb(new UMImage(getContext(),mineRcmdBean.share_info.share_img));
                                    new ShareAction(getHostActivity()).withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(shareListener)
                                            .share();
                                }
                            }
                        });
    }

    /**
     * 请求分享信息接口
     */
    private void requestShareInfo() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("recommend_friends", "index");
        params.addParam("user_type",App.userInfo.userType);
        params.addParam("user_name",App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    mineRcmdBean = JsonUtils.fromJson(responseInfo.result, MineRcmdBean.class);
                    if (mineRcmdBean.getResponse_code() == 0) {
                        applyShareInfo(mineRcmdBean);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 绑定分享信息
     */
    private void applyShareInfo(MineRcmdBean rcmdBean) {
        shareWeb = new UMWeb(rcmdBean.share_info.share_url);
        shareWeb.setTitle(rcmdBean.share_info.share_title);
        shareWeb.setThumb(new UMImage(getHostActivity(), rcmdBean.share_info.share_img));
        shareWeb.setDescription(rcmdBean.share_info.share_brief);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserViews() {
        userIntegralTv.setText(App.userInfo.score != null ? App.userInfo.score : "0"); //积分
        moodTv.setText(App.userInfo.mood);//心情
        levelTv.setText("V" + App.userInfo.userLevel);//等级
        userNameTv.setText(App.userInfo.nickName);//昵称
        FrescoHelper.loadFrescoImageCircle(userHeadView, App.userInfo.headImg, R.drawable.icon_moren,false);//头像
        userHeadView.setBorder(Color.WHITE, 10);//白边
    }

    @Override
    public void onResume() {
        super.onResume();
        requestSignStatus();
        requestUserInfo();
        if(!App.userInfo.userType.equals("1")) {
            requestUnreadCount();//请求未读消息数量
        }

        if (App.userInfo.userType.equals("1")) {//游客登录时，隐藏信息
            userHeadView.setImageResource(R.drawable.icon_moren);
            levelTv.setVisibility(View.INVISIBLE);
            userHeadView.setBackgroundResource(R.drawable.icon_moren);
            userNameTv.setText("登陆/注册");
            userIntegralTv.setVisibility(View.INVISIBLE);
            moodTv.setVisibility(View.INVISIBLE);
            signImageView.setVisibility(View.INVISIBLE);
            messageNumTv.setVisibility(View.INVISIBLE);
        } else {//非游客登录时，显示信息
            if (App.userInfo.headImg.endsWith(".gif")) {
                FrescoHelper.loadFrescoImageCircle(userHeadView, "http://cdn.example/public/images/default_head_img.png",
                        R.drawable.icon_moren, false);
            } else {
                FrescoHelper.loadFrescoImageCircle(userHeadView, App.userInfo.headImg, R.drawable.icon_moren, false);//头像
            }

            moodTv.setText(App.userInfo.mood);
            levelTv.setVisibility(View.VISIBLE);
            if (App.userInfo.userLevel != 0) {
                levelTv.setText("V" + App.userInfo.userLevel);
            } else {
                levelTv.setText("V1");
            }
            userNameTv.setText(App.userInfo.nickName);
            userIntegralTv.setVisibility(View.VISIBLE);
            if (App.userInfo.score != null) {
                userIntegralTv.setText("" + App.userInfo.score);
            } else {
                userIntegralTv.setText("0");
            }

            userIntegralTv.setBackgroundResource(R.drawable.jifen_bg);
            Drawable drawable = getResources().getDrawable(R.drawable.money_iv);
            //左上右下边距设置
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            userIntegralTv.setCompoundDrawables(drawable, null, null, null);
            moodTv.setText(App.userInfo.mood);
            signImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取未读消息数量接口
     */
    private void requestUnreadCount() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user_notice", "new_notice_count");
        params.addParam("user_type",App.userInfo.userType);
        params.addParam("user_name",App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    NewMessageNumBean newMessageNumBean = JsonUtils.fromJson(responseInfo.result, NewMessageNumBean.class);
                    if (newMessageNumBean.getResponse_code() == 0) {
                        if (newMessageNumBean.new_notice_count > 0) {
                            messageNumTv.setVisibility(View.VISIBLE);
                            messageNumTv.setText("" + newMessageNumBean.new_notice_count);
                            if (newMessageNumBean.new_notice_count < 100) {
                                messageNumTv.setText("" + newMessageNumBean.new_notice_count);
                            } else {
                                messageNumTv.setText("99");
                            }
                        } else {
                            messageNumTv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 请求用户信息接口
     */
    private void requestUserInfo() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "get_user_info");
        params.addParam("user_type",App.userInfo.userType);
        params.addParam("user_name",App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    LoginBean userInfoBean = JsonUtils.fromJson(responseInfo.result, LoginBean.class);
                    if (userInfoBean.getResponse_code() == 0) {
                        App.userInfo.headImg = userInfoBean.user_info.head_img;
                        App.userInfo.nickName = userInfoBean.user_info.nick_name;
                        App.userInfo.area = userInfoBean.user_info.area;
                        App.userInfo.birthday = userInfoBean.user_info.birthday;
                        App.userInfo.education = userInfoBean.user_info.education;
                        App.userInfo.job = userInfoBean.user_info.job;
                        App.userInfo.mood = userInfoBean.user_info.mood;
                        App.userInfo.score = userInfoBean.user_info.score;
                        App.userInfo.userLevel = userInfoBean.user_info.user_level;
                        App.userInfo.sex = userInfoBean.user_info.sex;
                        App.userInfo.point = userInfoBean.user_info.point;
                        refreshUserViews();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 请求签到情况
     */
    private void requestSignStatus() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("sign", "is_sign");
        params.addParam("user_type",App.userInfo.userType);
        params.addParam("user_name",App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    IsQianDaoBean isQianDaoBean = JsonUtils.fromJson(responseInfo.result, IsQianDaoBean.class);
                    if (isQianDaoBean.getResponse_code() == 0) {
                        if (isQianDaoBean.is_sign == 1) {
                            flag = true;
                            signImageView.setImageResource(R.drawable.iv_yiqiandao);
                        } else {
                            flag = false;
                            signImageView.setImageResource(R.drawable.mine_qiandao2);
                            signImageView.setClickable(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 初始化按钮点击事件
     */
    private void bindClickListeners() {
        dailyTaskLayout.setOnClickListener(this);        //每日任务
        userHeadView.setOnClickListener(this);                //个人信息
        settingsLayout.setOnClickListener(this);            //设置
        myNewsLayout.setOnClickListener(this);                //我的消息
        membershipGradeLayout.setOnClickListener(this);    //会员等级
        feedbackLayout.setOnClickListener(this);            //意见反馈
        recommendFriendsLayout.setOnClickListener(this);    //推荐好友
        integralLabel.setOnClickListener(this);                //积分
        signImageView.setOnClickListener(this);                //签到
        readingHistoryView.setOnClickListener(this);        //阅读历史
        myFavoriteLayout.setOnClickListener(this);            //我的收藏
        integralMallLayout.setOnClickListener(this);        //积分商城
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_iv://个人信息
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(UserInforActivity.class);
                }
                break;
            case R.id.iv_qiandao://签到
                if (App.userInfo.userType.equals("1")) {
                    signImageView.setImageResource(R.drawable.mine_qiandao2);
                    signImageView.setVisibility(View.INVISIBLE);
                } else {
                    if (!flag) {
                        requestSignIn();
                        playFlyAnimation(userIntegralTv, dailyTv);
                    } else {
                        signImageView.setImageResource(R.drawable.iv_yiqiandao);
                        if (DateUtil.isToday()) {//是同一天
                            CenterToast toast = new CenterToast(getHostActivity(), R.layout.toast_center, "今日已签到~");
                            toast.show(1500);
                            playFlyAnimation(userIntegralTv, dailyTv);
                        }
                    }
                }
                break;
            case R.id.daily_task_fl://每日任务
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(DailyTaskActivity.class);
                }
                break;
            case R.id.integral_mall_fl://积分商城
                openActivity(ActionCenterActivity.class);
                break;
            case R.id.my_favorite_fl://我的收藏
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(MyCollectionActivity.class);
                }
                break;
            case R.id.reading_history_fl://阅读历史
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(ReadHistoryActivity.class);
                }
                break;
            case R.id.my_news_rl://我的消息
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(UserMessageActivity.class);
                }
                break;
            case R.id.recommend_friends_rl://推荐好友
                openShareBoard();
                break;
            case R.id.membership_grade_rl://会员等级
                if (App.userInfo.userType.equals("1")) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(MemberLevelActivity.class);
                }
                break;
            case R.id.settings_rl://设置
                openActivity(SettingActivity.class);
                break;
            case R.id.feedback_rl://意见反馈
                openActivity(GiveSuggestionsActivity.class);
                break;
        }
    }

    /**
     * 请求签到接口
     */
    private void requestSignIn() {
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("sign", "sign_in");
        params.addParam("user_type",App.userInfo.userType);
        params.addParam("user_name",App.userInfo.userName);

        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    QianDaoBean qianDaoBean = JsonUtils.fromJson(responseInfo.result, QianDaoBean.class);
                    if (qianDaoBean.getResponse_code() == 0) {
                        CenterToast toast = new CenterToast(getHostActivity(), R.layout.toast_center, "签到成功~");
                        toast.show(1500);
                        signImageView.setImageResource(R.drawable.iv_yiqiandao);
                        flag = true;
                        String scoreText = userIntegralTv.getText().toString().trim();
                        int currentScore = Integer.parseInt(scoreText);
                        userIntegralTv.setText(""+(currentScore+Integer.parseInt(qianDaoBean.score)));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 启动分享
     */
    private void openShareBoard() {
        ShareBoardConfig config =new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareAction.open(config);
    }

    /**
     * 播放铜钱动画
     */
    public void playFlyAnimation(View fromView, View toView) {
        // 获取目标View的左上角坐标
        int[] outlocation2 = new int[2];
        // 获取源View的左上角坐标
        int[] outlocation1 = new int[2];

        fromView.getLocationInWindow(outlocation1);
        toView.getLocationInWindow(outlocation2);
        ImageView fromImage = new ImageView(getHostActivity());
        fromImage.setImageResource(R.drawable.money_iv);
        flyAnimHelper.startFly(getHostActivity(), fromImage, outlocation1,
                outlocation2);
        flyAnimHelper.setAnimListener(new FlyAnimHelper.AnimCallback() {
            @Override
            public void onStart(FlyAnimHelper helper) {

            }

            @Override
            public void onEnd(FlyAnimHelper helper) {
            }
        });
    }
}
