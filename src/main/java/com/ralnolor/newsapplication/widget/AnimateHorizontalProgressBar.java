/*
 * The two-argument constructor fixes the horizontal style. setProgressWithAnim has ObjectAnimator
 * drive the "progress" property, which calls setProgress on each frame.
 */
package com.ralnolor.newsapplication.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar whose progress can glide to a new value.
 */
public class AnimateHorizontalProgressBar extends ProgressBar {

    private static final int ANIM_DURATION_MS = 800;

    public AnimateHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public AnimateHorizontalProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute as defStyleAttr gives the bar its shape even when
        // the XML sets no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }

    public void setProgressWithAnim(int progress) {
        // The animation starts at getProgress(), so a call made while one is running begins from
        // the value reached so far.
        ObjectAnimator.ofInt(this, "progress", getProgress(), progress).setDuration(ANIM_DURATION_MS).start();
    }
}
