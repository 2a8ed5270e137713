/*
 * Replaces the default smooth scroll with one whose duration is computed from a capped distance,
 * so long jumps to a far item finish quickly. smoothScrollToPosition builds a LinearSmoothScroller
 * that takes its direction from this manager and keeps the default per-pixel speed. It clamps the
 * distance used for timing, then starts the scroll toward the given position.
 */
package com.ralnolor.newsapplication.ui.home.news;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 自定义一个 LinearLayoutManager--实现自定义控制滑动距离
 */

//改变滚动到指定item的速度
public class FastScrollManger extends LinearLayoutManager {
    public FastScrollManger(Context context) {
        super(context);
    }

    public FastScrollManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built on each call, and its direction lookups go back to this manager.
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()){

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return FastScrollManger.this.computeScrollVectorForPosition(targetPosition);
                    }

                    /**
                     * @param displayMetrics  :These Display metrics can be used to get scaling factor
                     * 决定了拖动的速度
                     */
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return super.calculateSpeedPerPixel(displayMetrics);
                    }
                    /*
                     * Must return the time in milliseconds it should take to travel given distance.
                     * (偏移距离,它将返回滚动到它所需的时间)
                      **/
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        //距离最多按3000计算，距离越大速度越快
                        int newdx = dx > 3000 ? 3000 : dx;
                        // Positive distances over 3000 px are timed as 3000 px. For example, dx
                        // 9000 takes as long as dx 3000, so it moves three times faster per pixel,
                        // while dx 1200 keeps its default time.
                        return super.calculateTimeForScrolling(newdx);
                    }
                };
        // The target has to be set before startSmoothScroll hands the scroller over.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
