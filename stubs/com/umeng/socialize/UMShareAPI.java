// Stand-in for the Umeng share SDK (com.umeng.socialize): signs nobody in anywhere; getPlatformInfo hands back a local account named after the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The listener hears onStart now and onComplete from the main looper, with uid, id, openid and unionid
     * "local_&lt;platform&gt;", screen_name and name "&lt;platform label&gt;用户" and an empty profile_image_url.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = new HashMap<String, String>();
        String id = "local_" + platform.name().toLowerCase(Locale.US);
        String name = platform.toSnsPlatform().mShowWord + "用户";
        data.put("uid", id);
        data.put("id", id);
        data.put("openid", id);
        data.put("unionid", id);
        data.put("screen_name", name);
        data.put("name", name);
        data.put("profile_image_url", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** No platform app is started, so no result comes back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
