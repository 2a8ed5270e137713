/*
 * getItemOffsets grows each item's bottom by the divider height so the list leaves a gap. onDraw
 * fills that gap under each attached child before the items draw, so the colour shows only in the
 * gap.
 */
package com.ralnolor.newsapplication.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A coloured line of the given height under each item of a vertical list, inset by left and right.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int left;
    private final int right;

    public ColorDividerDecoration(int color, int height) {
        this(color, height, 0, 0);
    }

    public ColorDividerDecoration(int color, int height, int left, int right) {
        paint.setColor(color);
        this.height = height;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the offset, the last one included, so the list also ends with a divider.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With 8 px padding on each side, a 1080 px wide list and left and right of 16, the line
        // runs from x 24 to x 1056.
        int lineLeft = parent.getPaddingLeft() + left;
        int lineRight = parent.getWidth() - parent.getPaddingRight() - right;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts at the child's bottom plus its margin and follows translationY, so
            // it moves with items during add or remove animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(lineLeft, top, lineRight, top + height, paint);
        }
    }
}
