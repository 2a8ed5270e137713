/*
 * Tints the window's status bar with a colour resource at a chosen opacity.
 */
package com.ralnolor.newsapplication.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

public class TitleBarHelper {

    /**
     * 设置状态栏颜色
     * @param colorRes 颜色资源
     * @param alpha 透明度 0-255
     */
    public static void setTitleBarColor(Activity activity, int colorRes, int alpha) {
        int color = ContextCompat.getColor(activity, colorRes);
        // The resource's own alpha is replaced: alpha 128 gives a half-transparent bar of that
        // colour.
        activity.getWindow().setStatusBarColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
