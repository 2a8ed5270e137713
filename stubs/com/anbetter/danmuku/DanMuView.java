// Stand-in for the danmaku library (com.anbetter.danmuku): a view that scrolls its danmaku right to left in lanes and reports taps on touchable ones.
package com.anbetter.danmuku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.anbetter.danmuku.model.DanMuModel;
import com.anbetter.danmuku.view.IDanMuParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanMuView extends View implements IDanMuParent {
    /** Scroll speed in dp per second. */
    private static final int SPEED_DP = 80;
    private static final int FRAME_MS = 16;

    private final List<DanMuModel> pending = new ArrayList<DanMuModel>();
    private final List<Item> items = new ArrayList<Item>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private boolean prepared;
    private boolean ticking;
    private long lastFrame;

    /** A danmaku on screen: its place and the size laid out for it. */
    private static class Item {
        DanMuModel model;
        float x;
        int y;
        int width;
        int height;
        int lane;
    }

    public DanMuView(Context context) {
        super(context);
    }

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanMuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lets the view start scrolling what it is given. */
    public void prepare() {
        prepared = true;
        startTicking();
    }

    @Override
    public void add(DanMuModel model) {
        pending.add(model);
        startTicking();
    }

    @Override
    public void clear() {
        pending.clear();
        items.clear();
        invalidate();
    }

    @Override
    public void release() {
        prepared = false;
        ticking = false;
        removeCallbacks(tick);
        clear();
    }

    private void startTicking() {
        if (prepared && !ticking) {
            ticking = true;
            lastFrame = SystemClock.uptimeMillis();
            postDelayed(tick, FRAME_MS);
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float dx = (now - lastFrame) * dp(SPEED_DP) / 1000f;
            lastFrame = now;
            Iterator<Item> it = items.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                item.x -= dx;
                if (item.x + item.width < 0) {
                    it.remove();
                }
            }
            placePending();
            invalidate();
            if (prepared && (!items.isEmpty() || !pending.isEmpty())) {
                postDelayed(this, FRAME_MS);
            } else {
                ticking = false;
            }
        }
    };

    /** Puts waiting danmaku into lanes whose last danmaku has cleared the right edge. */
    private void placePending() {
        int laneHeight = dp(40);
        int lanes = Math.max(1, getHeight() / laneHeight);
        int width = getWidth();
        while (!pending.isEmpty()) {
            int freeLane = -1;
            for (int lane = 0; lane < lanes && freeLane < 0; lane++) {
                boolean free = true;
                for (Item item : items) {
                    if (item.lane == lane && item.x + item.width + item.model.marginLeft > width) {
                        free = false;
                    }
                }
                if (free) {
                    freeLane = lane;
                }
            }
            if (freeLane < 0) {
                return;
            }
            Item item = new Item();
            item.model = pending.remove(0);
            item.lane = freeLane;
            item.x = width;
            measure(item);
            item.y = freeLane * laneHeight + Math.max(0, (laneHeight - item.height) / 2);
            items.add(item);
        }
    }

    private StaticLayout textLayout(DanMuModel m) {
        CharSequence text = m.text == null ? "" : m.text;
        textPaint.setTextSize(m.textSize);
        textPaint.setColor(m.textColor);
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(1, width)).build();
    }

    private void measure(Item item) {
        DanMuModel m = item.model;
        StaticLayout text = textLayout(m);
        int textStart = m.avatarWidth + levelWidth(m) + m.textMarginLeft;
        int textEnd = textStart + text.getWidth();
        int praiseEnd = textEnd + (m.praiseBitmap != null ? m.praiseMarginLeft + m.praiseBitmapWidth : 0);
        item.width = Math.max(praiseEnd, textEnd + m.textBackgroundPaddingRight);
        item.height = Math.max(m.avatarHeight, text.getHeight() + m.textBackgroundPaddingTop + m.textBackgroundPaddingBottom);
    }

    private int levelWidth(DanMuModel m) {
        return m.levelBitmap != null ? m.levelMarginLeft + m.levelBitmapWidth : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Item item : items) {
            draw(canvas, item);
        }
    }

    private void draw(Canvas canvas, Item item) {
        DanMuModel m = item.model;
        int left = (int) item.x;
        int centerY = item.y + item.height / 2;
        StaticLayout text = textLayout(m);
        if (m.textBackground != null) {
            m.textBackground.setBounds(left + m.textBackgroundMarginLeft, item.y, left + item.width, item.y + item.height);
            m.textBackground.draw(canvas);
        }
        if (m.avatar != null) {
            canvas.drawBitmap(m.avatar, null, new Rect(left, centerY - m.avatarHeight / 2,
                    left + m.avatarWidth, centerY + m.avatarHeight / 2), null);
        }
        int x = left + m.avatarWidth;
        if (m.levelBitmap != null) {
            x += m.levelMarginLeft;
            drawBadge(canvas, m.levelBitmap, x, centerY, m.levelBitmapWidth, m.levelBitmapHeight,
                    m.levelText, m.levelTextColor, m.levelTextSize);
            x += m.levelBitmapWidth;
        }
        x += m.textMarginLeft;
        canvas.save();
        canvas.translate(x, centerY - text.getHeight() / 2f);
        text.draw(canvas);
        canvas.restore();
        x += text.getWidth();
        if (m.praiseBitmap != null) {
            x += m.praiseMarginLeft;
            drawBadge(canvas, m.praiseBitmap, x, centerY, m.praiseBitmapWidth, m.praiseBitmapHeight,
                    m.praiseText, m.praiseTextColor, m.praiseTextSize);
        }
    }

    private void drawBadge(Canvas canvas, Bitmap bitmap, int left, int centerY, int width, int height,
                           CharSequence label, int color, float size) {
        RectF bounds = new RectF(left, centerY - height / 2f, left + width, centerY + height / 2f);
        canvas.drawBitmap(bitmap, null, bounds, null);
        if (label != null) {
            textPaint.setTextSize(size);
            textPaint.setColor(color);
            float textWidth = textPaint.measureText(label, 0, label.length());
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(label, 0, label.length(), bounds.centerX() - textWidth / 2,
                    bounds.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    /** A tap on a touchable danmaku goes to its listener; other touches pass through. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Item item = items.get(i);
                DanMuModel m = item.model;
                if (m.isTouchEnabled() && m.getOnTouchCallBackListener() != null
                        && event.getX() >= item.x && event.getX() <= item.x + item.width
                        && event.getY() >= item.y && event.getY() <= item.y + item.height) {
                    m.getOnTouchCallBackListener().callBack(m);
                    invalidate();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
