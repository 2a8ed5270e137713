/*
 * Forwards every onScrollChanged to one optional listener, passing the view itself with its new
 * and old scroll offsets. A new listener replaces the old one, and null stops the reports.
 */
package com.ralnolor.newsapplication.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll to a listener.
 */
public class ScrollViewChange extends ScrollView {

    private OnScrollChangeListener scrollViewChangeListener;

    public interface OnScrollChangeListener {
        void onScrollChanged(ScrollViewChange scrollView, int l, int t, int oldl, int oldt);
    }

    public ScrollViewChange(Context context) {
        super(context);
    }

    public ScrollViewChange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewChange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewChangeListener(OnScrollChangeListener listener) {
        this.scrollViewChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first so the view's own handling is done before the listener hears
        // of it; l and t are the new horizontal and vertical positions, oldl and oldt the previous
        // ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewChangeListener != null) {
            scrollViewChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
