// Stand-in for the danmaku library (com.anbetter.danmuku): one danmaku, i.e. avatar, level badge, text on a background and praise badge.
package com.anbetter.danmuku.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.anbetter.danmuku.view.OnDanMuTouchCallBackListener;

public class DanMuModel {
    public int marginLeft;

    public Bitmap avatar;
    public int avatarWidth;
    public int avatarHeight;

    public Bitmap levelBitmap;
    public int levelBitmapWidth;
    public int levelBitmapHeight;
    public int levelMarginLeft;
    public CharSequence levelText;
    public int levelTextColor;
    public float levelTextSize;

    public CharSequence text;
    public float textSize;
    public int textColor;
    public int textMarginLeft;
    public Drawable textBackground;
    public int textBackgroundMarginLeft;
    public int textBackgroundPaddingTop;
    public int textBackgroundPaddingBottom;
    public int textBackgroundPaddingRight;

    public Bitmap praiseBitmap;
    public int praiseBitmapWidth;
    public int praiseBitmapHeight;
    public int praiseMarginLeft;
    public CharSequence praiseText;
    public int praiseTextColor;
    public float praiseTextSize;

    public boolean isDoublePraise;

    /**
     * Only stored: this view always scrolls right to left, unlike the library, whose display type
     * also offers left to right.
     */
    private int displayType;
    private int priority;
    private boolean touchEnabled;
    private OnDanMuTouchCallBackListener onTouchCallBackListener;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void enableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setOnTouchCallBackListener(OnDanMuTouchCallBackListener listener) {
        onTouchCallBackListener = listener;
    }

    public OnDanMuTouchCallBackListener getOnTouchCallBackListener() {
        return onTouchCallBackListener;
    }
}
