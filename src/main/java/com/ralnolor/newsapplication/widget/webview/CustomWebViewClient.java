package com.ralnolor.newsapplication.widget.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links opening inside the WebView (the default of any WebViewClient) and, once a page has
 * loaded, makes a tap on any of its images call window.imagelistener.openImage(src).
 */
public class CustomWebViewClient extends WebViewClient {

    private static final String IMAGE_CLICK_JS = "(function(){"
            + "var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){"
            + "imgs[i].onclick=function(){window.imagelistener.openImage(this.src);};"
            + "}})()";

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(IMAGE_CLICK_JS, null);
    }
}
