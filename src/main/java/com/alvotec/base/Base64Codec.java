package com.alvotec.base;

import android.util.Base64;

/**
 * Base64 (RFC 4648, padded with '=', no line breaks) between bytes and text.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Bytes of the text; characters outside the alphabet are skipped. */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}
