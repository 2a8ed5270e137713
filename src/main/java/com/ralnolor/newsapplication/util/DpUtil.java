package com.ralnolor.newsapplication.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp to pixels, rounded the way Android sizes dimensions: a size above zero is at least one pixel.
 */
public class DpUtil {

    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return px > 0 && px < 1 ? 1 : (int) (px + 0.5f);
    }
}
