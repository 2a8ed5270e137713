/*
 * A ValueAnimator that listens to itself: each frame's int value becomes the target's layout
 * height, and the optional listener then gets the same value. The caller sets the duration and
 * calls start as with any ValueAnimator.
 */
package com.ralnolor.newsapplication.widget.anim;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's layout height from one value to another, reporting each step.
 */
public class ExpandAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private final View target;
    private ExpandListener listener;

    public interface ExpandListener {
        void onUpdate(int animatedValue);
    }

    public ExpandAnimator(View target, int fromHeight, int toHeight) {
        this.target = target;
        setIntValues(fromHeight, toHeight);
        addUpdateListener(this);
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // setIntValues in the constructor makes the animated value an Integer, so the cast holds.
        int height = (Integer) animation.getAnimatedValue();
        // The target must already have layout params, that is, sit in a layout; otherwise params
        // is null.
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = height;
        target.setLayoutParams(params);
        if (listener != null) {
            listener.onUpdate(height);
        }
    }
}
