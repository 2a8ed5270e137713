/*
 * Loads a Bitmap from a file path by passing the path to BitmapUtil.decodeBitmap and returning its
 * result.
 */
package com.ralnolor.newsapplication.util;

import android.graphics.Bitmap;

public class ImageFileUtil {

    public static Bitmap loadImage(String path) {
        return BitmapUtil.decodeBitmap(path);
    }
}
