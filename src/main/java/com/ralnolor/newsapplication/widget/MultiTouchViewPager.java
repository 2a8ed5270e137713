/*
 * A ViewPager that remembers the last disallow-intercept request and, while a touch has more than
 * one pointer, lifts that request for one dispatch so the pager may intercept, then restores it.
 */
package com.ralnolor.newsapplication.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多点触控时临时允许拦截事件的ViewPager
 */

public class MultiTouchViewPager extends ViewPager {

    /**
     * Mirrors the latest value passed to requestDisallowInterceptTouchEvent, whether it comes from
     * a child or from dispatchTouchEvent below.
     */
    private boolean disallowIntercept = false;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Stored before passing the request on, since the base call also forwards it up to the
        // parent.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean result = false;
        if (ev.getPointerCount() > 1) {
            // 多点触控时暂时解除禁止拦截，分发后再恢复
            if (this.disallowIntercept) {
                this.requestDisallowInterceptTouchEvent(false);
                result = super.dispatchTouchEvent(ev);
                // Restoring true afterwards keeps the child's request in force for later
                // single-pointer events.
                this.requestDisallowInterceptTouchEvent(true);
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }
}
