/*
 * Turns danmaku entities into DanMuModel objects for the danmu library and hands them to
 * registered display parents. It also drives the praise bubble view and the praise request when a
 * user comment is tapped. The activity builds the controller and registers parents with addParent.
 * It then calls send for each entity: send picks the first or second registered parent, and
 * buildModel fills in text, sizes, colours, badges and backgrounds according to the entity type.
 * Tapping a praisable model raises a bubble, bumps the model's praise badge through updatePraise
 * and posts the praise through sendPraise. release releases every live parent and turns later
 * addParent and send calls into no-ops.
 */
package com.ralnolor.newsapplication.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.anbetter.danmuku.model.DanMuModel;
import com.anbetter.danmuku.model.utils.DimensionUtil;
import com.anbetter.danmuku.view.IDanMuParent;
import com.anbetter.danmuku.view.OnDanMuTouchCallBackListener;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.facebook.fresco.helper.utils.CircleBitmapTransform;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.http.RequestParams2;
import com.ralnolor.newsapplication.bean.PriaseResponseBean;
import com.ralnolor.newsapplication.util.ToastUtil;
import com.ralnolor.newsapplication.util.JsonUtils;
import com.ralnolor.newsapplication.danmu.model.DanmakuEntity;
import com.ralnolor.newsapplication.danmu.model.RichTextBuilder;
import com.ralnolor.newsapplication.network.ApiRequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;

public final class DanmuController {

    /**
     * The application context rather than the activity; buildModel and the badge helpers read it
     * for resources and dimension conversion, and release sets it to null.
     */
    private Context appContext;
    /**
     * Weak references, so registering a parent does not keep it alive. The order matters because
     * send uses index 0 when first is true and index 1 otherwise. The list is null after release.
     */
    private ArrayList<WeakReference<IDanMuParent>> parents;
    /**
     * Looked up once in the constructor and shared by the touch callback of every praisable model.
     */
    private BubbleView praiseView;

    /**
     * The activity layout must contain a BubbleView with id praise_anim, or the cast or the
     * useDefaultDrawables call fails. Loading the default drawables here lets the first tap launch
     * a bubble at once.
     */
    public DanmuController(Context context, AppCompatActivity activity) {
        appContext = context.getApplicationContext();
        parents = new ArrayList<WeakReference<IDanMuParent>>();
        praiseView = (BubbleView) activity.findViewById(R.id.praise_anim);
        praiseView.useDefaultDrawables();
    }

    /**
     * Parents whose referents were already collected are skipped. Afterwards parents and
     * appContext are null, so send and addParent do nothing and the controller cannot be reused.
     */
    public void release() {

        if (parents != null) {

            for (WeakReference<IDanMuParent> weakReference : parents) {

                if (weakReference != null) {

                    IDanMuParent parent = weakReference.get();

                    if (parent != null) {
                        parent.release();
                    }
                }
            }

            parents.clear();
            parents = null;
        }

        appContext = null;
    }

    /**
     * Clearing first empties whatever the parent still shows. A null parent is still appended as a
     * reference to null: send skips it, but it still occupies an index.
     */
    public void addParent(IDanMuParent parent) {

        if (parent != null) {
            parent.clear();
        }

        if (parents != null) {
            parents.add(new WeakReference<IDanMuParent>(parent));
        }
    }

    /**
     * The list needs at least one parent when first is true and two otherwise, or get throws
     * IndexOutOfBoundsException. The model is built before the referent is checked, so a collected
     * parent still costs a full build, including the avatar request.
     */
    public void send(DanmakuEntity danmuku, boolean first) {

        if (parents != null) {

            WeakReference<IDanMuParent> weakReference = parents.get(0);

            if (!first) {
                weakReference = parents.get(1);
            }

            DanMuModel model = buildModel(danmuku);

            if (weakReference != null && model != null && weakReference.get() != null) {
                weakReference.get().add(model);
            }
        }
    }

    /**
     * Type 1 builds a touchable user comment with avatar, level and praise badges; every other
     * type builds a plain text line that ignores taps. All models get display type 1, priority 50
     * and a 30 dp left margin.
     */
    private DanMuModel buildModel(final DanmakuEntity danmuku) {

        DanMuModel model = new DanMuModel();
        model.setDisplayType(1);
        model.setPriority(50);

        model.marginLeft = DimensionUtil.dpToPx(appContext, 30);

        // 可点赞的用户弹幕
        if (danmuku.getType() == 1) {
            // The avatar is a 30 dp square; at density 2.0 that is 60 by 60 px.
            int avatarWidth = DimensionUtil.dpToPx(appContext, 30);
            int avatarHeight = avatarWidth;

            model.avatarWidth = avatarWidth;
            model.avatarHeight = avatarHeight;

            // The avatar url must not be null, since endsWith is called on it.
            String url = danmuku.getAvatar();

            Phoenix.clearCaches();

            // 非jpg头像使用默认头像
            if (!url.endsWith(".jpg")) {
                url = "http://images.example/public/images/default_head_img.png";
            }

            // model.avatar is set only inside the result callback, not by this method, so the
            // returned model carries no avatar until Phoenix delivers the bitmap.
            Phoenix.with(appContext).setUrl(url)
                    .setWidth(avatarWidth)
                    .setHeight(avatarHeight)
                    .setResult(new IResult() {
                        @Override
                        public void onResult(Object obj) {
                            applyAvatar((Bitmap) obj);
                        }

                        public void applyAvatar(Bitmap bitmap) {
                            // The delivered bitmap is cropped to a circle before it is stored.
                            model.avatar = CircleBitmapTransform.transform(bitmap);
                        }
                    })
                    .load();

            int level = danmuku.getLevel();

            // Every level gets an icon, but only levels 0 to 99 get the number drawn over it;
            // level 150 shows the default icon with no text.
            int levelIcon = getLevelIcon(level);

            model.levelBitmap = toBitmap(ContextCompat.getDrawable(appContext, levelIcon));
            model.levelBitmapWidth = DimensionUtil.dpToPx(appContext, 33);
            model.levelBitmapHeight = DimensionUtil.dpToPx(appContext, 16);
            model.levelMarginLeft = DimensionUtil.dpToPx(appContext, 6);

            if (level >= 0 && level < 100) {
                model.levelText = String.valueOf(level);
                model.levelTextColor = ContextCompat.getColor(appContext, R.color.white);
                model.levelTextSize = DimensionUtil.spToPx(appContext, 14);
            }

            int praise = danmuku.getPraiseCount();

            int praiseIcon = getPraiseIcon(praise);

            model.praiseBitmap = toBitmap(ContextCompat.getDrawable(appContext, praiseIcon));
            model.praiseBitmapWidth = DimensionUtil.dpToPx(appContext, 33);
            model.praiseBitmapHeight = DimensionUtil.dpToPx(appContext, 16);
            model.praiseMarginLeft = DimensionUtil.dpToPx(appContext, 1);

            // Zero shows a wider 38 dp badge with no left margin and the prompt text at 8 sp. A
            // positive count shows its number at 14 sp. A negative count keeps the icon without
            // text, which updatePraise later treats as zero.
            if (praise == 0) {
                model.praiseBitmapWidth = DimensionUtil.dpToPx(appContext, 38);
                model.praiseBitmapHeight = DimensionUtil.dpToPx(appContext, 16);
                model.praiseMarginLeft = DimensionUtil.dpToPx(appContext, 0);
                model.praiseText = "求赞";
                model.praiseTextColor = ContextCompat.getColor(appContext, R.color.white);
                model.praiseTextSize = DimensionUtil.spToPx(appContext, 8);
            } else if (praise > 0) {
                model.praiseText = String.valueOf(praise);
                model.praiseTextColor = ContextCompat.getColor(appContext, R.color.white);
                model.praiseTextSize = DimensionUtil.spToPx(appContext, 14);
            }

            String nickname = danmuku.getName() + "：";
            String content = danmuku.getContent();

            // The name plus a full-width colon comes first, and only that part gets the span. A
            // name "abc" gives "abc：" of length 4, so characters 0 to 3 are coloured.
            SpannableString span = new SpannableString(nickname + content);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.white)), 0, nickname.length
                    (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            model.textSize = DimensionUtil.spToPx(appContext, 14);
            model.textColor = ContextCompat.getColor(appContext, R.color.white);
            model.textMarginLeft = DimensionUtil.dpToPx(appContext, 5);
            model.text = span;

            // nextInt(5) yields 0 to 4, each mapped to a coloured background, so the default
            // corners_danmu is never chosen here.
            int bgIcon = getCornerBackground(new Random().nextInt(5));

            model.textBackground = ContextCompat.getDrawable(appContext, bgIcon);

            model.textBackgroundMarginLeft = DimensionUtil.dpToPx(appContext, 15);
            model.textBackgroundPaddingTop = DimensionUtil.dpToPx(appContext, 3);
            model.textBackgroundPaddingBottom = DimensionUtil.dpToPx(appContext, 3);
            model.textBackgroundPaddingRight = DimensionUtil.dpToPx(appContext, 55);

            // Only user comments respond to taps; plain danmu turn touch off below.
            model.enableTouch(true);

            // The screens reuse one entity for every send, so the tap reads the values of this one.
            final String commentId = danmuku.getId();
            final String praised = danmuku.getPraised();
            model.setOnTouchCallBackListener(new OnDanMuTouchCallBackListener() {
                @Override
                public void callBack(DanMuModel m) {
                    // The bubble uses the praise view's current size, so that view must already be
                    // laid out for the bubble to travel anywhere.
                    praiseView.addBubble(praiseView.getWidth(), praiseView.getHeight());
                    // Praise is allowed only when praised is "0" and this model has not been
                    // praised yet. The bubble launches on every tap either way. praised must not
                    // be null.
                    if(praised.equals("0")){
                        // isDoublePraise lives on the tapped model, so the guard holds for that
                        // model only.
                        if (!m.isDoublePraise) {
                            m.isDoublePraise = true;
                            // updatePraise runs before sendPraise, so the badge changes locally
                            // whatever the request returns.
                            updatePraise(m);
                            sendPraise(commentId);
                        }else{
                            ToastUtil.show("亲，你已点赞");
                        }
                    }else{
                        ToastUtil.show("亲，你已点赞");
                    }
                    resetTimer();
                }
            });

        } else {
            // Plain danmu use light green text and the default rounded background with 15 dp right
            // padding.
            model.textSize = DimensionUtil.spToPx(appContext, 14);
            model.textColor = ContextCompat.getColor(appContext, R.color.light_green);
            model.textMarginLeft = DimensionUtil.dpToPx(appContext, 5);

            // Rich messages, when present, take precedence over the plain content text.
            if(danmuku.getRichMessages()!=null) {
                model.text = RichTextBuilder.buildRichText(appContext, danmuku.getRichMessages(), DimensionUtil.spToPx(appContext, 18), false);
            }else{
                model.text = danmuku.getContent();
            }

            model.textBackground = ContextCompat.getDrawable(appContext, R.drawable.corners_danmu);
            model.textBackgroundMarginLeft = DimensionUtil.dpToPx(appContext, 15);
            model.textBackgroundPaddingTop = DimensionUtil.dpToPx(appContext, 3);
            model.textBackgroundPaddingBottom = DimensionUtil.dpToPx(appContext, 3);
            model.textBackgroundPaddingRight = DimensionUtil.dpToPx(appContext, 15);

            model.enableTouch(false);
        }

        return model;
    }

    /**
     * Changes the model in place, and the icon is chosen from the new count; going from 5 to 6
     * switches priase_icon_3 to priase_icon_4.
     */
    public void updatePraise(DanMuModel m) {
        int praise;
        // "求赞" stands for zero, and so does no text (a negative count). Any other praiseText must
        // parse as an int, for example "7" becomes 8. The badge then takes the sizes used for
        // non-zero counts.
        if (m.praiseText == null || m.praiseText.equals("求赞")) {
            praise = 1;
        } else {
            praise = Integer.parseInt(m.praiseText.toString()) + 1;
        }
        int praiseIcon = getPraiseIcon(praise);

        m.praiseBitmap = toBitmap(ContextCompat.getDrawable(appContext, praiseIcon));
        m.praiseBitmapWidth = DimensionUtil.dpToPx(appContext, 33);
        m.praiseBitmapHeight = DimensionUtil.dpToPx(appContext, 16);
        m.praiseMarginLeft = DimensionUtil.dpToPx(appContext, 1);

        m.praiseText = String.valueOf(praise);
        m.praiseTextColor = ContextCompat.getColor(appContext, R.color.white);
        m.praiseTextSize = DimensionUtil.spToPx(appContext, 14);
    }

    /**
     * A BitmapDrawable returns its own bitmap. A NinePatchDrawable is drawn at its intrinsic size
     * into a new bitmap. Any other type, and null, gives null.
     */
    public Bitmap toBitmap(Drawable drawable) {

        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            bitmap = bitmapDrawable.getBitmap();

        } else if (drawable instanceof NinePatchDrawable) {
            // Drawables that are not opaque get ARGB_8888 to keep transparency; opaque ones get
            // RGB_565, which has no alpha channel and uses half the bytes per pixel.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ?
                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);

            // Bounds must be set before drawing so that the whole intrinsic area lands on the new
            // bitmap.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * 获得等级弹幕的图标
     *
     * @param level
     * @return
     */
    public int getLevelIcon(int level) {

        // Levels 0 and 1 map to icon 1, 2 to icon 2, 3 to icon 3, 4 to 6 to icon 4 and 7 to 9 to
        // icon 5; negative levels and 10 or more keep this default.
        int levelIcon = R.drawable.level_icon_6;

        switch (level) {
            case 0:
            case 1:
                levelIcon = R.drawable.level_icon_1;
                break;

            case 2:
                levelIcon = R.drawable.level_icon_2;
                break;

            case 3:
                levelIcon = R.drawable.level_icon_3;
                break;

            case 4:
            case 5:
            case 6:
                levelIcon = R.drawable.level_icon_4;
                break;

            case 7:
            case 8:
            case 9:
                levelIcon = R.drawable.level_icon_5;
                break;
        }

        return levelIcon;
    }

    public int getPraiseIcon(int praiseCount) {

        int praiseIcon = R.drawable.priase_icon_6;

        // Counts below 1, including the zero prompt state, use priase_icon_6; 1-5 use icon 3,
        // 6-10 icon 4, 11-100 icon 5, and above 100 icon 2.
        if (praiseCount < 1) {
            praiseIcon = R.drawable.priase_icon_6;
        } else if (praiseCount >= 1 && praiseCount < 6) {
            praiseIcon = R.drawable.priase_icon_3;
        } else if (praiseCount >= 6 && praiseCount < 11) {
            praiseIcon = R.drawable.priase_icon_4;
        } else if (praiseCount >= 11 && praiseCount < 101) {
            praiseIcon = R.drawable.priase_icon_5;
        } else {
            praiseIcon = R.drawable.priase_icon_2;
        }

        return praiseIcon;
    }

    /**
     * 获得字体颜色
     *
     * @param type 默认为绿色
     * @return
     */
    public int getTextColor(int type) {

        // Types 0 to 4 map to five colours, and any other type falls back to green, the same as
        // type 1; the result is a colour resource id, not a colour value.
        int color = R.color.danmu_green;

        switch (type) {
            case 0:
                color = R.color.danmu_fense;
                break;

            case 1:
                color = R.color.danmu_green;
                break;

            case 2:
                color = R.color.danmu_orange;
                break;

            case 3:
                color = R.color.danmu_yellow;
                break;

            case 4:
                color = R.color.danmu_zise;
                break;
        }

        return color;
    }

    /**
     * 获得背景图
     *
     * @param type
     * @return
     */
    public int getCornerBackground(int type) {

        // Uses the same 0 to 4 mapping as getTextColor but returns background drawable ids; any
        // other type gets corners_danmu.
        int drawable = R.drawable.corners_danmu;

        switch (type) {
            case 0:
                drawable = R.drawable.corners_danmu_fense;
                break;

            case 1:
                drawable = R.drawable.corners_danmu_green;
                break;

            case 2:
                drawable = R.drawable.corners_danmu_orange;
                break;

            case 3:
                drawable = R.drawable.corners_danmu_yellow;
                break;

            case 4:
                drawable = R.drawable.corners_danmu_zise;
                break;
        }

        return drawable;
    }

    private TimerTask hideTask;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the controller; handleMessage adds nothing beyond the default.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Cancels the previous task, if any, and stores a new one whose run posts an empty Message to
     * handler; cancel only stops future runs of the old task.
     */
    private void resetTimer() {

        if (hideTask != null) {
            hideTask.cancel();

        }

        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
            }
        };

    }

    /**
     * Posts a praise for one comment id together with the current user's type and name from
     * App.userInfo, which must be set before any tap.
     */
    private void sendPraise(String comment_id){
        RequestParams2 params = new RequestParams2();
        params.setModuleAction("comment_praise", "praise");
        params.addParam("comment_id", comment_id);
        params.addParam("user_type", App.userInfo.userType);
        params.addParam("user_name", App.userInfo.userName);
        ApiRequestManager.getInstance().post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body is ignored; a non-empty one is parsed as PriaseResponseBean before
                // its response code is read.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    PriaseResponseBean response = JsonUtils.fromJson(responseInfo.result, PriaseResponseBean.class);
                    if (response.getResponse_code() == 0) {

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }
}
