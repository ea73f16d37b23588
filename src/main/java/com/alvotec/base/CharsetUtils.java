package com.alvotec.base;

import java.io.UnsupportedEncodingException;

/**
 * Charset conversion helpers that report an unsupported charset as an IllegalStateException.
 */
public final class CharsetUtils {
    /**
     * Converts a string to bytes. If the string is null, then return null.
     * @param string String.
     * @param charsetName Charset name.
     * @return String converted to a byte array, or null.
     */
    public static byte[] stringToBytes(final String string, final String charsetName) {
        // Null passes through unchanged, so callers need no separate null check.
        if (string == null) {
            return null;
        }
        try {
            // The charset is looked up by name, so an unknown name fails here at runtime rather
            // than at compile time.
            return string.getBytes(charsetName);
        } catch (final UnsupportedEncodingException e) {
            // The checked exception is rethrown unchecked, which keeps the public signature free
            // of throws clauses.
            throw unsupportedCharsetError(charsetName, e);
        }
    }

    /**
     * Builds the exception thrown for an unsupported charset.
     */
    private static IllegalStateException unsupportedCharsetError(
            final String charsetName, final UnsupportedEncodingException e) {
        // The message combines the charset name with the original exception's text.
        return new IllegalStateException(charsetName + ": " + e);
    }

    /**
     * Converts byte to a string. If the array is null, then return null.
     * @param bytes Byte array of bytes to be converted
     * @param charsetName Charset name.
     * @return String converted from the byte array, or null.
     */
    public static String bytesToString(final byte[] bytes, final String charsetName) {
        // Null passes through unchanged, mirroring stringToBytes.
        if (bytes == null) {
            return null;
        }
        try {
            // Decoding uses the named charset, so an unsupported name raises IllegalStateException
            // rather than falling back.
            return new String(bytes, charsetName);
        } catch (final UnsupportedEncodingException e) {
            throw unsupportedCharsetError(charsetName, e);
        }
    }
}
