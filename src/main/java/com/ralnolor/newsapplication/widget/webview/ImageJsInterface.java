package com.ralnolor.newsapplication.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * The page's "imagelistener" object: CustomWebViewClient routes taps on the article's images here.
 */
public class ImageJsInterface {

    private final Context context;

    public ImageJsInterface(Context context) {
        this.context = context;
    }

    /**
     * Opens the tapped image's address in a viewer.
     */
    @JavascriptInterface
    public void openImage(String src) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(src));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
