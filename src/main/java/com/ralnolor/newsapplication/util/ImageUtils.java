/*
 * Image helpers: two loaders that pass a view and an address straight to CacheUtil.loadImage, and
 * a screenshot of an activity's whole window drawn into a fresh bitmap.
 */
package com.ralnolor.newsapplication.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageUtils {

    public static void loadImage(ImageView imageView, String url) {
        CacheUtil.loadImage(imageView, url);
    }

    public static void loadDraweeImage(SimpleDraweeView draweeView, String url) {
        CacheUtil.loadImage(draweeView, url);
    }

    /**
     * Draws the activity's window as it is on screen into a new bitmap.
     */
    public static Bitmap captureScreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must already be laid out;
        // before layout the width and height are 0 and createBitmap throws. At ARGB_8888, four
        // bytes a pixel, a 1080x1920 window needs about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
