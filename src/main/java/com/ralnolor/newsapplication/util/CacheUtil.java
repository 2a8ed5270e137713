package com.ralnolor.newsapplication.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolor.newsapplication.widget.dialog.RoundImageViewTwo;

/**
 * Loads images into views (Fresco for a SimpleDraweeView, Glide for any other ImageView) and
 * clears Fresco's memory caches; the callers clear Glide's caches themselves.
 */
public class CacheUtil {

    public static void loadImage(ImageView imageView, String url) {
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(url);
        } else {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    }

    public static void displayImage(RoundImageViewTwo imageView, String url) {
        loadImage(imageView, url);
    }

    public static void clearCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
