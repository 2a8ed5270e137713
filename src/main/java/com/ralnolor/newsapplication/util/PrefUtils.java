/*
 * Reads and writes single values in the app's default SharedPreferences; each call fetches the
 * preferences for the given context.
 */
package com.ralnolor.newsapplication.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit() writes on the calling thread and returns only when done; its boolean result is
        // not checked.
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 保存字符串, null 则删除该项
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // A null value removes the key, so a later getString returns the caller's default rather
        // than null.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
}
