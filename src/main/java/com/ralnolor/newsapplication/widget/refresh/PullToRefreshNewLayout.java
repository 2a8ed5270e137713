package com.ralnolor.newsapplication.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.util.DpUtil;

/**
 * Wraps a list (its child, e.g. a RecyclerView or ListView) with a header above and a footer
 * below. Pulling down while the list is at its top shows the header; let go once the header is
 * fully out and the listener's onRefresh runs. Pulling up at the end of the list does the same
 * with the footer and onLoadMore. The header or footer stays out until the caller reports the
 * work done (finishRefresh / finishLoadMore or their other names).
 */
public class PullToRefreshNewLayout extends LinearLayout {

    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private static final int BAR_HEIGHT_DP = 50;

    private final TextView headerView;
    private final TextView footerView;
    private final int barHeight;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private int state = IDLE;
    private float downY;
    /** How far the content is pulled: above 0 down (header out), below 0 up (footer out). */
    private int offset;

    /**
     * The layout calls onRefresh and onLoadMore; a listener may implement those or their other
     * names, onHeaderRefresh and onFooterRefresh.
     */
    public interface OnRefreshListener {
        default void onRefresh(View view) {
            onHeaderRefresh(view);
        }

        default void onLoadMore(View view) {
            onFooterRefresh(view);
        }

        default void onHeaderRefresh(View view) {
        }

        default void onFooterRefresh(View view) {
        }
    }

    public PullToRefreshNewLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshNewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        barHeight = DpUtil.dp2px(context, BAR_HEIGHT_DP);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = newBar(context, R.string.ptr_pull_down);
        footerView = newBar(context, R.string.ptr_pull_up);
    }

    private static TextView newBar(Context context, int textRes) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        bar.setText(textRes);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(headerView, 0);
        addView(footerView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Ends the refresh or load in progress: the header or footer goes back out of sight.
     */
    public void finishRefresh() {
        state = IDLE;
        offset = 0;
        headerView.setText(R.string.ptr_pull_down);
        footerView.setText(R.string.ptr_pull_up);
        scrollTo(0, 0);
    }

    public void finishLoadMore() {
        finishRefresh();
    }

    public void onHeaderRefreshComplete() {
        finishRefresh();
    }

    public void refreshComplete() {
        finishRefresh();
    }

    public void onFooterRefreshComplete() {
        finishLoadMore();
    }

    public void loadMoreComplete() {
        finishLoadMore();
    }

    /**
     * Puts the header's top edge topMargin pixels below the layout's top (0: the whole header
     * shows) in its refreshing state, without a pull, for a refresh the caller starts itself.
     */
    public void setHeaderTopMargin(int topMargin) {
        state = REFRESHING;
        offset = barHeight + topMargin;
        headerView.setText(R.string.ptr_refreshing);
        scrollTo(0, -offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView || child == footerView || child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, contentHeight);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            contentWidth = Math.max(contentWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            contentHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int barWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int barHeightSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        headerView.measure(barWidthSpec, barHeightSpec);
        footerView.measure(barWidthSpec, barHeightSpec);
    }

    /**
     * The header sits just above the top, the footer just below the bottom, the content between;
     * pulling scrolls this layout to bring one of them into sight.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        headerView.layout(left, top - barHeight, left + headerView.getMeasuredWidth(), top);
        footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + barHeight);
        int y = top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView || child == footerView || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            y += lp.topMargin;
            child.layout(left + lp.leftMargin, y, left + lp.leftMargin + child.getMeasuredWidth(),
                    y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY());
        }
        return false;
    }

    /**
     * Gets the events once a pull has begun, and those no child took.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    startPull(ev.getY());
                }
                pull(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pull(ev.getY());
                release();
                break;
        }
        return true;
    }

    /**
     * Begins a pull down when the finger has moved down past the slop with the list at its top,
     * or a pull up when it has moved up with the list at its end.
     */
    private boolean startPull(float y) {
        float dy = y - downY;
        View content = getContent();
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && (content == null || !content.canScrollVertically(1))) {
            state = PULL_UP;
        } else {
            return false;
        }
        pull(y);
        return true;
    }

    /** Follows the finger at half its distance. */
    private void pull(float y) {
        if (state == PULL_DOWN) {
            offset = Math.max(0, (int) ((y - downY) / 2));
            headerView.setText(offset >= barHeight ? R.string.ptr_release_refresh : R.string.ptr_pull_down);
        } else if (state == PULL_UP) {
            offset = Math.min(0, (int) ((y - downY) / 2));
            footerView.setText(-offset >= barHeight ? R.string.ptr_release_load : R.string.ptr_pull_up);
        } else {
            return;
        }
        scrollTo(0, -offset);
    }

    private void release() {
        if (state == PULL_DOWN && offset >= barHeight) {
            state = REFRESHING;
            headerView.setText(R.string.ptr_refreshing);
            scrollTo(0, -barHeight);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(headerView);
            }
        } else if (state == PULL_UP && -offset >= barHeight) {
            state = LOADING;
            footerView.setText(R.string.ptr_loading);
            scrollTo(0, barHeight);
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(footerView);
            }
        } else if (state == PULL_DOWN || state == PULL_UP) {
            finishRefresh();
        }
    }

    /** The wrapped list: the first child that is neither header nor footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }
}
