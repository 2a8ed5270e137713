// Stand-in for the Umeng share SDK (com.umeng.socialize): a share board dialog that reports the pick, and a share that reports onStart then onResult without sending anything.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> boardEntries = new ArrayList<SnsPlatform>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            boardEntries.add(platform.toSnsPlatform());
        }
        return this;
    }

    /** Adds a button after the platforms; showword names the string resource it shows (or is shown itself). The board shows no icons. */
    public ShareAction addButton(String showword, String keyword, String icon, String grayicon) {
        SnsPlatform button = new SnsPlatform();
        button.mShowWord = showword;
        button.mKeyword = keyword;
        boardEntries.add(button);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Nothing leaves the device: the callback hears onStart now and onResult from the main looper. */
    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(platform);
            }
        });
    }

    /** Lists the board's platforms and buttons; the one tapped goes to the ShareBoardlistener. */
    public void open(ShareBoardConfig config) {
        String[] labels = new String[boardEntries.size()];
        for (int i = 0; i < labels.length; i++) {
            String word = boardEntries.get(i).mShowWord;
            int id = activity.getResources().getIdentifier(word, "string", activity.getPackageName());
            labels[i] = id != 0 ? activity.getString(id) : word;
        }
        new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (boardListener != null) {
                    SnsPlatform picked = boardEntries.get(which);
                    boardListener.onclick(picked, picked.mPlatform);
                }
            }
        }).show();
    }
}
