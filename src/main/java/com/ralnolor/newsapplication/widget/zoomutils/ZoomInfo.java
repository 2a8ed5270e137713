/*
 * Three immutable ints, set once by a constructor, that can be written to and rebuilt from a
 * Parcel. CREATOR is the entry point Android uses to rebuild a ZoomInfo or an array of them.
 */
package com.ralnolor.newsapplication.widget.zoomutils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a tapped view sat on screen and how big it was, handed to the screen it opens.
 */
public class ZoomInfo implements Parcelable {

    private final int screenY;
    private final int width;
    private final int height;

    public ZoomInfo(int screenY, int width, int height) {
        this.screenY = screenY;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads in the same order writeToParcel writes (screenY, width, height); changing one order
     * without the other silently swaps the values.
     */
    protected ZoomInfo(Parcel in) {
        screenY = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public int getScreenY() {
        return screenY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(screenY);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<ZoomInfo> CREATOR = new Creator<ZoomInfo>() {
        @Override
        public ZoomInfo createFromParcel(Parcel in) {
            return new ZoomInfo(in);
        }

        @Override
        public ZoomInfo[] newArray(int size) {
            return new ZoomInfo[size];
        }
    };
}
