/*
 * Shows a short toast with the application instance as its context, so no activity is needed.
 */
package com.ralnolor.newsapplication.util;

import android.widget.Toast;

import com.ralnolor.newsapplication.app.App;

public class ToastUtil {

    public static void show(CharSequence text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
