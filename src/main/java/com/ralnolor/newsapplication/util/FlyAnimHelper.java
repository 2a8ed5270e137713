package com.ralnolor.newsapplication.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Flies a coin image across the window from one point to another, then removes it.
 */
public class FlyAnimHelper {

    private static final int FLY_SIZE_DP = 24;
    private static final int FLY_DURATION_MS = 800;

    private AnimCallback animListener;

    public interface AnimCallback {
        void onStart(FlyAnimHelper helper);

        void onEnd(FlyAnimHelper helper);
    }

    public void setAnimListener(AnimCallback animListener) {
        this.animListener = animListener;
    }

    /**
     * from and to are window coordinates, as getLocationInWindow gives them.
     */
    public void startFly(Activity activity, final ImageView flyView, int[] from, int[] to) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int size = DpUtil.dp2px(activity, FLY_SIZE_DP);
        root.addView(flyView, new FrameLayout.LayoutParams(size, size));
        flyView.setX(from[0]);
        flyView.setY(from[1]);
        // The animation starts on the next frame, after the caller has set its listener.
        flyView.animate().x(to[0]).y(to[1]).setDuration(FLY_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (animListener != null) {
                            animListener.onStart(FlyAnimHelper.this);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        root.removeView(flyView);
                        if (animListener != null) {
                            animListener.onEnd(FlyAnimHelper.this);
                        }
                    }
                });
    }
}
