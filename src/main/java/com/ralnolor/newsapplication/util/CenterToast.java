package com.ralnolor.newsapplication.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolor.newsapplication.R;

/**
 * A toast in the middle of the screen, drawn from the given layout (its R.id.toast_message shows
 * the text), shown for the given number of milliseconds.
 */
public class CenterToast {

    private final Toast toast;

    public CenterToast(Context context, int layoutRes, String message) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.toast_message)).setText(message);
        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show(int ms) {
        toast.setDuration(ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, ms);
    }
}
