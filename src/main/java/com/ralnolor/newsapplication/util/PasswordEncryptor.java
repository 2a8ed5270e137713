package com.ralnolor.newsapplication.util;

import java.security.MessageDigest;

/**
 * The password as sent and saved: MD5 of the UTF-8 bytes, lower-case hex.
 */
public class PasswordEncryptor {

    public static String encrypt(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
