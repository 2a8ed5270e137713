/*
 * Profile editing screen: it shows the global App.userInfo, lets the user change fields through
 * pickers and edit boxes, and posts the changes to the server. initViews requests storage and
 * camera permissions, builds the pickers, registers a broadcast receiver and fills the views, and
 * initData sends every click to onClick. A new avatar arrives through onActivityResult, is written
 * to a JPEG file on external storage and is kept in imageFile, and the next save uploads it. After
 * a save with response code 0, the profile is requested again, copied into App.userInfo, and the
 * screen closes.
 */
package com.ralnolor.newsapplication.ui.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.base.BaseActivity;
import com.ralnolor.newsapplication.bean.LoginBean;
import com.ralnolor.newsapplication.bean.LoginContentBean;
import com.ralnolor.newsapplication.bean.UserInfoBean;
import com.ralnolor.newsapplication.network.ApiRequestManager;
import com.ralnolor.newsapplication.util.BitmapUtil;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.CacheUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.util.PrefUtils;
import com.ralnolor.newsapplication.util.ImageFileUtil;
import com.ralnolor.newsapplication.widget.dialog.RoundImageViewTwo;
import com.ralnolor.newsapplication.widget.dialog.AvatarPopup;
import com.shuyu.frescoutil.FrescoHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lib.lhh.fiv.library.FrescoImageView;

/**
 * 描述:个人信息界面
 */
public class UserInforActivity extends BaseActivity implements View.OnClickListener {


    /**
     * View fields are filled through the xUtils ViewInject annotation from activity_user_info.
     */
    @ViewInject(R.id.title)
    private TextView titleText;
    @ViewInject(R.id.tv_save)
    private TextView saveText;
    @ViewInject(R.id.nickname_title_tv)
    private TextView nicknameTitleText;
    @ViewInject(R.id.fl_back_btn)
    private FrameLayout backButton;//返回
    @ViewInject(R.id.sex_rl)
    private RelativeLayout sexLayout;
    @ViewInject(R.id.sex_tv)
    private TextView sexText;
    @ViewInject(R.id.birthday_rl)
    private RelativeLayout birthdayLayout;
    @ViewInject(R.id.birthday_tv)
    private TextView birthdayText;
    @ViewInject(R.id.industry_rl)
    private RelativeLayout industryLayout;
    @ViewInject(R.id.area_tv)
    private TextView areaText;
    @ViewInject(R.id.industry_tv)
    private TextView industryText;
    @ViewInject(R.id.education_rl)
    private RelativeLayout educationLayout;
    @ViewInject(R.id.education_tv)
    private TextView educationText;
    @ViewInject(R.id.rv_area)
    private RelativeLayout areaLayout;
    /**
     * Two avatar views share one spot. headImageView shows the server avatar through Fresco and
     * roundHeadView shows a locally chosen image. The code switches their visibility so normally
     * only one is visible.
     */
    @ViewInject(R.id.head_userfiv2)//--------圆形
    private FrescoImageView headImageView;
    @ViewInject(R.id.head_userfiv)
    private RoundImageViewTwo roundHeadView;
    @ViewInject(R.id.nickname_tv)
    private EditText nicknameEdit;
    @ViewInject(R.id.ed_qianming)
    private EditText moodEdit;
    @ViewInject(R.id.change_head_imag)
    private RelativeLayout changeHeadLayout;
    /**
     * Created on the first tap in toggleHeadDialog and reused after that.
     */
    private AvatarPopup headDialog;

    /**
     * Each options picker reports the chosen index as options1, which is looked up in the matching
     * item list. The list must therefore be filled before setPicker and must keep that order.
     */
    private OptionsPickerView sexPicker;
    private ArrayList<String> sexItems = new ArrayList<>();
    private TimePickerView birthdayPicker;
    private OptionsPickerView industryPicker;
    private ArrayList<String> industryItems = new ArrayList<>();
    private OptionsPickerView educationPicker;
    private ArrayList<String> educationItems = new ArrayList<>();
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private Receiver receiver;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    private PopupWindow popupWindow;
    private View contentView;
    private UserInfoBean userInfo;
    /**
     * REQUEST_CAMERA is matched again in handlePermissionResult. REQUEST_STORAGE has no case
     * there, so a storage denial leaves the screen open.
     */
    private static final int REQUEST_CAMERA = 1;//部分权限请求码
    private static final int REQUEST_STORAGE = 2;
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Path of the last avatar file written by saveAndSetHead. It is always myImage/positive.jpg,
     * so each new avatar overwrites the previous one.
     */
    private String positivePath;
    private File imageDir;
    /**
     * Set only by setHeadImage once the file exists. While it is non-null, saveUserInfo attaches
     * it as "head_img".
     */
    private File imageFile;
    private static final String TAG = "UserInforActivity";

    @Override
    protected void initViews() {
        // The permission requests come first. The pickers must be built here before initData lets
        // a tap call show() on them, and showUserInfo runs last so the views get the global
        // values.
        checkStoragePermission(this);
        // 先判断必要的权限，用户没有授权，每次进程序都主动提醒用户，授权对该app有用的必要权限。
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }

        initTitleBar();
        initSexPicker();
        initBirthdayPicker();
        initIndustryPicker();
        initEducationPicker();

        // Only the "hide_image" action is added to this filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("hide_image");
        receiver = new Receiver();
        registerReceiver(receiver, filter);
        showUserInfo();
    }

    ////------receiver-----------
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both listed actions make both avatar views visible.
            if (action.equals("hide_image")) {
                headImageView.setVisibility(View.VISIBLE);
                roundHeadView.setVisibility(View.VISIBLE);
            } else if (action.equals("show_image")) {
                headImageView.setVisibility(View.VISIBLE);
                roundHeadView.setVisibility(View.VISIBLE);

            }
        }
    }

    // 解除注册
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registerReceiver call in initViews. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    /**
     * 获取并保存用户信息
     */
    private void loadUserInfo() {
        //网络请求,获取该表的useriInfo
        RequestParams2 params = new RequestParams2();
        // Requests the profile for the current user type and name from module "user", action
        // "get_user_info".
        params.setModuleAction("user", "get_user_info");
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body or a nonzero response code is dropped silently, with no view
                // update and no message.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    String jsonStr = responseInfo.result;
                    LoginBean loginBean = JsonUtils.fromJson(jsonStr, LoginBean.class);
                    int response_code = loginBean.getResponse_code();
                    if (response_code == 0) {
                        // Copies each profile field from the response into the global
                        // App.userInfo, so other screens see the new values.
                        App.userInfo.area = loginBean.user_info.area;
                        App.userInfo.nickName = loginBean.user_info.nick_name;
                        App.userInfo.mood = loginBean.user_info.mood;
                        App.userInfo.birthday = loginBean.user_info.birthday;
                        App.userInfo.sex = loginBean.user_info.sex;
                        App.userInfo.education = loginBean.user_info.education;
                        App.userInfo.job = loginBean.user_info.job;
                        App.userInfo.headImg = loginBean.user_info.head_img;
                        //保存用户信息到prefs
                        if (App.userInfo.userType.matches("[345]")) {
                            String userInfo = App.userInfo.userType + "," + App.userInfo.userName + "," + App.userInfo.headImg + "," + App.userInfo.nickName;
                            PrefUtils.putString(UserInforActivity.this, "login", userInfo);
                        }
                         // Shows the refreshed global values in the views.
                         showUserInfo();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only the base callback runs; no message is shown.
                super.onFailure(e, s);
            }
        });
    }

    /**
     * 显示数据
     */
    private void showUserInfo() {
        // Every field comes from the global App.userInfo, not from the server, so this shows
        // whatever was loaded last.
        nicknameEdit.setText(App.userInfo.nickName);
        sexText.setText(App.userInfo.sex);
        birthdayText.setText(App.userInfo.birthday);
        industryText.setText(App.userInfo.job);
        areaText.setText(App.userInfo.area);
        educationText.setText(App.userInfo.education);
        moodEdit.setText(App.userInfo.mood);
        CacheUtil.displayImage(roundHeadView,App.userInfo.headImg);

        // roundHeadView is hidden here, so the Fresco circle view is the one shown until a new
        // avatar is picked.
        roundHeadView.setVisibility(View.INVISIBLE);//用来控制是否展示图片
        headImageView.setVisibility(View.VISIBLE);
        FrescoHelper.loadFrescoImageCircle(headImageView, App.userInfo.headImg, R.drawable.icon_moren, false);
    }

    //验证权限
    public static void checkStoragePermission(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        titleText.setText(getResources().getString(R.string.personal_information));
        backButton.setVisibility(View.VISIBLE);
        saveText.setText(R.string.tv_save);
    }

    /**
     * 性别
     */
    private void initSexPicker() {
        // Example: the user picks index 1, so options1 is 1 and sexText shows "女".
        sexItems.add("男");
        sexItems.add("女");
        sexPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                sexText.setText(sexItems.get(options1));
            }
        }).build();
        sexPicker.setPicker(sexItems);
    }

    /**
     * 生日
     */
    private void initBirthdayPicker() {
        //控制时间范围
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar selectedDate = Calendar.getInstance();
        // The range runs from 1 January 1960 to the current moment, so future dates cannot be
        // chosen. The initial selection is also the current date.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1960, 0, 1);
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        birthdayPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is stored as text in yyyy-MM-dd form, and saveUserInfo later
                // sends that text.
                birthdayText.setText(fomatDate(date));
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * 行业
     */
    private void initIndustryPicker() {
        // The order here is the index order the picker reports, for example index 1 is "互联网/IT".
        industryItems.add("学生");
        industryItems.add("互联网/IT");
        industryItems.add("制造业");
        industryItems.add("金融");
        industryItems.add("教育");
        industryItems.add("医药/医疗");
        industryItems.add("建筑/房地产");
        industryItems.add("传媒");
        industryItems.add("政府机关");
        industryItems.add("其他");

        industryPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                industryText.setText(industryItems.get(options1));
            }
        }).build();
        industryPicker.setPicker(industryItems);
    }

    /**
     * 学历
     */
    private void initEducationPicker() {
        // Index 0 is the first entry, and the entries are in the order the picker shows them.
        educationItems.add("放牛娃");
        educationItems.add("小学");
        educationItems.add("初中");
        educationItems.add("高中");
        educationItems.add("本科");
        educationItems.add("硕士");
        educationItems.add("博士");
        educationPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                educationText.setText(educationItems.get(options1));
            }
        }).build();
        educationPicker.setPicker(educationItems);
    }

    @Override
    public void initData() {
        // The two EditTexts are wired too, so a tap on either one makes it editable again after a
        // save locked it.
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        industryLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        nicknameEdit.setOnClickListener(this);
        moodEdit.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        changeHeadLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * A new formatter is made on each call with the default locale. For example, 5 March 1990
     * becomes "1990-03-05".
     */
    private String fomatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back_btn://返回
                finish();
                break;
            case R.id.tv_save://保存
                // After sending, both edit boxes lose focusability until they are tapped again.
                saveUserInfo();
                moodEdit.setFocusable(false);
                moodEdit.setFocusableInTouchMode(false);
                nicknameEdit.setFocusable(false);
                nicknameEdit.setFocusableInTouchMode(false);
                break;
            case R.id.sex_rl:
                sexPicker.show();
                break;
            case R.id.birthday_rl:
                birthdayPicker.show();
                break;
            case R.id.rv_area:
                // A new city picker is built on every tap.
                CityPicker cityPicker = new CityPicker.Builder(this)
                        .textSize(20)
                        .titleTextColor("#000000")
                        //背景遮罩色
                        .backgroundPop(0xA0000000)
                        .textColor(Color.parseColor("#000000"))
                        .cancelTextColor("#FF5F00")
                        //省份滚轮是否循环滚动
                        .provinceCyclic(true)
                        //城市滚轮是否循环滚动
                        .cityCyclic(false)
                        //地区（县）滚轮是否循环滚动
                        .districtCyclic(false)
                        //滚轮显示的item个数
                        .visibleItemsCount(7)
                        //滚轮items间距
                        .itemPadding(10)
                        .build();
                cityPicker.show();
                //监听方法，获取选择结果
                cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
                    @Override
                    public void onSelected(String... citySelected) {
                        //省份
                        String province = citySelected[0];
                        //城市
                        String city = citySelected[1];
                        //区县
                        String district = citySelected[2];
                        //为TextView赋值
                        areaText.setText(province + "-" + city + "-" + district);
                    }

                    @Override
                    public void onCancel() {

                    }
                });


                break;
            case R.id.industry_rl:
                industryPicker.show();
                break;
            case R.id.education_rl:
                educationPicker.show();
                break;
            case R.id.nickname_tv:
                // Setting the same text again and then putting the cursor at its length places the
                // caret at the end. For example, a 4-character nickname gets selection 4.
                String nicknameTvStr = nicknameEdit.getText().toString();
                nicknameEdit.setText(nicknameTvStr);
                nicknameEdit.requestFocus();
                nicknameEdit.setFocusable(true);
                nicknameEdit.setFocusableInTouchMode(true);
                nicknameEdit.setSelection(nicknameTvStr.length());
                break;
            case R.id.ed_qianming:
                String mood = moodEdit.getText().toString();
                moodEdit.setText(mood);
                moodEdit.requestFocus();
                moodEdit.setFocusable(true);
                moodEdit.setFocusableInTouchMode(true);
                moodEdit.setSelection(mood.length());

                break;
            case R.id.change_head_imag:
                toggleHeadDialog();

                break;
        }
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo() {
        // The values are read from the views, not from App.userInfo, so picks that were never
        // saved are the ones sent.
        String nickName = nicknameEdit.getText().toString();
        String sex = sexText.getText().toString();
        String birthday = birthdayText.getText().toString();
        String area = areaText.getText().toString();
        String job = industryText.getText().toString();
        String education = educationText.getText().toString();
        String mood = moodEdit.getText().toString();
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("user", "save_user_info");
        params.addParam("user_name",App.userInfo.userName);
        params.addParam("user_type",App.userInfo.userType);
        params.addParam("nick_name", nickName);
        params.addParam("sex", sex);
        params.addParam("birthday", birthday);
        params.addParam("area", area);
        params.addParam("job",job);
        params.addParam("education", education);
        params.addParam("mood", mood);
        // The avatar is attached only when a new image was chosen and written during this visit.
        if (imageFile != null) {
            params.addFile("head_img", imageFile);
        }
        //--------post保存修改的个人信息---------
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    Log.e(TAG, "onSuccess: "+responseInfo.result );
                    String jsonStr = responseInfo.result;
                    LoginContentBean loginContentBean = JsonUtils.fromJson(jsonStr, LoginContentBean.class);
                    int response_code = loginContentBean.getResponse_code();
                    if (response_code == 0) {
                        // get_user_info is asynchronous, so the toast and finish() run before its
                        // response arrives.
                        loadUserInfo();
                        ToastUtil.show("保存成功");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // s is the failure message passed to the callback, and it is shown as a toast.
                ToastUtil.show(s);
            }
        });
    }

    //给头像的弹出窗口
    private void toggleHeadDialog() {
        // A tap while the popup is showing closes it and switches back to the Fresco view.
        // Otherwise the popup is shown at the bottom center, and it is created on the first call.
        if (headDialog != null) {
            if (headDialog.isShowing()) {
                headDialog.dismiss();
                headImageView.setVisibility(View.VISIBLE);
                roundHeadView.setVisibility(View.INVISIBLE);
            } else {
                headDialog.showAtLocation(changeHeadLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            headDialog = new AvatarPopup(this);
            headDialog.showAtLocation(changeHeadLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 is handled as a camera capture whose thumbnail comes in the "data" extra. Code 2
        // is handled as a gallery pick that BitmapUtil resolves to a file path.
        switch (requestCode) {
            //相机返回
            case 1:
                //判断是否拍摄返回
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // A missing "data" extra gives a null bitmap, and saveAndSetHead then does
                    // nothing.
                    Bitmap bitmap = bundle.get("data") != null ? (Bitmap) bundle.get("data") : null;
                    //保存并显示图片
                    saveAndSetHead(bitmap);
                }
                break;
            //本地图片返回
            case 2:
                //判断是否选择返回

                if (resultCode == RESULT_OK) {
                    String photoPath = BitmapUtil.getImagePath(data, this);
                    Bitmap bitmap = BitmapUtil.decodeBitmap(photoPath);
                    saveAndSetHead(bitmap);
                }
                break;
            default:
                break;
        }
        // The base class still gets every result, after this class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //-----------保存并显示头像-----------
    private void saveAndSetHead(Bitmap bitmap) {
        // A null bitmap leaves the avatar, the file and imageFile unchanged.
        if (bitmap != null) {
            Bitmap compressBitmap = BitmapUtil.compressImage(bitmap);
            positivePath = null;
            //创建文件夹
            imageDir = new File(Environment.getExternalStorageDirectory().
                    getPath() + File.separator + "myImage/");
            // The result of mkdirs is not checked. If the folder can't be made, opening the file
            // below fails.
            if (!imageDir.exists()) {
                //创建文件夹
                imageDir.mkdirs();
            }
            //正面照存储路径
            positivePath = imageDir.getAbsolutePath() + File.separator + "positive.jpg";
            FileOutputStream positiveOutput = null;
            try {
                positiveOutput = new FileOutputStream(positivePath);
                // The already compressed bitmap is written as JPEG at quality 100.
                compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, positiveOutput);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The view is updated only after flush and close. If opening the file failed,
                // positiveOutput is still null, so the flush throws, the catch prints it and
                // setHeadImage is skipped.
                try {
                    positiveOutput.flush();
                    positiveOutput.close();
                    setHeadImage(new File(positivePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both bitmaps are recycled once written, so neither may be drawn after this point.
            bitmap.recycle();
            compressBitmap.recycle();
            System.gc();
        }

    }

    //-----------------设置基本头像图片---------------
    private void setHeadImage(File imageFile) throws Exception {
        // Only a file that exists is shown and remembered for upload, so a failed write leaves the
        // old imageFile in place.
        if (imageFile != null) {
            if (imageFile.exists()) {
                roundHeadView.setImageDrawable(BitmapUtil.toDrawable(ImageFileUtil.loadImage(imageFile.getAbsolutePath())));
                this.imageFile = imageFile;
            }
        }

        // Closes the avatar popup if it is open and shows the local image instead of the Fresco
        // one.
        if (headDialog != null) {
            if (headDialog.isShowing()) {
                headDialog.dismiss();
            }
            headImageView.setVisibility(View.INVISIBLE);
            roundHeadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, and an empty file gives an empty
     * array.
     */
    public static byte[] readFileBytes(String filename) throws Exception {
        FileInputStream in = new FileInputStream(filename);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;

        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();

        return out.toByteArray();

    }

    //验证权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request is forwarded to the base class first and then handled here.
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * 处理权限申请的回调。
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Only a camera denial is acted on: the user gets a toast and the screen closes.
                // An empty result array, as when the request is cancelled, changes nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

}
