/*
 * Both directions share run, which builds a cipher from the key's UTF-8 bytes and wraps any
 * failure in an IllegalStateException.
 */
package com.ralnolor.newsapplication.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding, the cipher text as Base64 (request/response type 4).
 */
public class AesUtils {

    public static String encrypt(String text, String key) {
        // PKCS5 pads to whole 16-byte blocks: "abc" is 3 bytes, is padded to 16, and encodes to 24
        // Base64 characters.
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) {
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 encoding must be 16, 24 or 32 bytes long, or init throws.
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
