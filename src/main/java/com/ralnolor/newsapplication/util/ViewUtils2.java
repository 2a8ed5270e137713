package com.ralnolor.newsapplication.util;

import android.app.Activity;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

public class ViewUtils2 {

    /**
     * Shakes the field sideways and shows the message as its error; a null message only shakes.
     */
    public static void shakeHint(Activity activity, EditText editText, String message) {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        editText.startAnimation(shake);
        if (message != null) {
            editText.setError(message);
        }
    }
}
