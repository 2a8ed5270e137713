/*
 * Clips the normal image drawing to a circle centred in the view, rebuilt on every draw so it
 * follows size changes.
 */
package com.ralnolor.newsapplication.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its picture cut to the largest circle that fits the view.
 */
public class RoundImageViewTwo extends AppCompatImageView {

    private final Path circle = new Path();

    public RoundImageViewTwo(Context context) {
        super(context);
    }

    public RoundImageViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageViewTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side: a 200x120 view gets a circle of radius 60 centred
        // at (100, 60), so the left and right ends are cut off.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore confine the clip to this draw, so whatever is drawn on the canvas
        // afterwards is not clipped.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
