/*
 * Turns text into a single-line Base64 string of its UTF-8 bytes and back; NO_WRAP keeps line
 * breaks out of the encoded form.
 */
package com.ralnolor.newsapplication.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 of the UTF-8 bytes (request/response type 0).
 */
public class StringCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) throws UnsupportedEncodingException {
        // Base64.decode throws IllegalArgumentException on input that is not valid Base64.
        return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
    }
}
