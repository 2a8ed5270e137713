/*
 * A full-width popup with three buttons whose clicks come back to onClick. Camera and gallery
 * start system activities for a result from the given activity, so that activity's
 * onActivityResult gets the picture under request code 1 or 2. Cancel closes the popup, while
 * camera and gallery leave it open.
 */
package com.ralnolor.newsapplication.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralnolor.newsapplication.R;

/**
 * The head-image choice: take a photo (result request 1, the picture in extra "data") or pick one
 * from the gallery (request 2), or cancel.
 */
public class AvatarPopup extends PopupWindow implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private final Activity activity;

    public AvatarPopup(Activity activity) {
        // Passing true makes the popup focusable, so it takes key events such as Back.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_avatar, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // A background drawable is set so that outside touches and Back can dismiss the popup; a
        // transparent one leaves the layout's own look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.avatar_camera_btn).setOnClickListener(this);
        getContentView().findViewById(R.id.avatar_gallery_btn).setOnClickListener(this);
        getContentView().findViewById(R.id.avatar_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_camera_btn:
                // With no output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap
                // in the result.
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            case R.id.avatar_gallery_btn:
                // The chosen image comes back as a content URI in the result intent's data.
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                break;
            case R.id.avatar_cancel_btn:
                dismiss();
                break;
        }
    }
}
