/*
 * Turns any text into a 32-character lower-case hex MD5 of its UTF-8 bytes, so equal texts always
 * give equal keys.
 */
package com.android.dazhihui.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short fixed-length keys for long texts.
 */
public final class HashUtil {
    private HashUtil() {
    }

    /** The lower-case hex MD5 of the text's UTF-8 bytes (32 characters). */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, each masked to 0-15 so a negative byte's sign bits drop out;
                // forDigit gives lower-case, e.g. byte 0xA3 gives "a3".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
