package com.ralnolor.newsapplication.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralnolor.newsapplication.app.App;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /** The largest JPEG, in bytes, that compressImage leaves. */
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * The file path of the picture a gallery pick returned: a file URI's path, or the data column
     * the media store holds for a content URI.
     */
    public static String getImagePath(Intent data, Activity activity) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Lowers the JPEG quality step by step until the picture fits in MAX_BYTES, and returns the
     * picture decoded from that JPEG.
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(App.getInstance().getResources(), bitmap);
    }
}
