/*
 * Reads where a view sits vertically on screen and its size, and returns them as a ZoomInfo; the x
 * coordinate is dropped.
 */
package com.ralnolor.newsapplication.widget.zoomutils;

import android.view.View;

public class ViewZoomUtil {

    public static ZoomInfo getZoomInfo(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ZoomInfo(location[1], view.getWidth(), view.getHeight());
    }
}
