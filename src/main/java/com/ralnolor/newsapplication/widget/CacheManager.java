/*
 * Measures and empties the app's cache directories: always the internal one, and the external one
 * only while external storage is mounted. Sizes are summed recursively over files and shown as a
 * short text with a unit. Clearing removes everything inside each directory but keeps the
 * directories themselves.
 */
package com.ralnolor.newsapplication.widget;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The size of the app's cache folders (internal and external), and their clearing.
 */
public class CacheManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Recursive: null or missing gives 0, a file gives its length, and a directory gives the sum
     * over its children; a directory whose listing fails counts as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // Depth first: each child's contents go before the child itself, since File.delete fails
        // on a non-empty directory; failed deletes are passed over silently.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Binary units with two decimals: 2048 bytes gives "2.00K" and 5,242,880 gives "5.00M";
     * anything under 1024 bytes, 0 included, reads "0M". Locale.US keeps the decimal point a dot.
     */
    private static String formatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0M";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fK", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fM", mb);
        }
        return String.format(Locale.US, "%.2fG", gb);
    }
}
