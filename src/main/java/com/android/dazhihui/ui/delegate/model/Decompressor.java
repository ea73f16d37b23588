/*
 * Inflates zlib-compressed bytes into a new array whose size is capped at twice the given length.
 * It returns null instead of throwing when the length is negative, the input is bad, or the output
 * would pass that cap.
 */
package com.android.dazhihui.ui.delegate.model;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

public final class Decompressor {
    public static byte[] decompress(byte[] input, int length) {
        InflaterInputStream inflaterStream = null;
        try {
            // The cap is computed as a long so a large length cannot wrap around; for example,
            // length 1000 gives a cap of 2000 bytes.
            long capacity = (long) length * 2;
            if (length < 0 || capacity > Integer.MAX_VALUE) {
                return null;
            }
            byte[] buffer = new byte[(int) Math.min(capacity, 1024L)];
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(input);
            inflaterStream = new InflaterInputStream(byteArrayInputStream);
            int total = 0;
            while (true) {
                // The buffer grows to twice the filled part plus 1024, but never past the cap;
                // with a cap of 2000, a full 1024-byte buffer grows straight to 2000.
                int needed = (int) Math.min(capacity, 2L * total + 1024);
                if (needed > buffer.length) {
                    buffer = Arrays.copyOf(buffer, needed);
                }
                // A buffer filled to the cap is accepted only if the stream has ended; one more
                // byte means null. With length 0 the cap is 0, so only an empty stream gives an
                // empty array.
                if (total == buffer.length) {
                    if (inflaterStream.read() == -1) {
                        break;
                    }
                    return null;
                }
                int read = inflaterStream.read(buffer, total, buffer.length - total);
                if (read == -1) {
                    break;
                }
                total = read + total;
            }
            byte[] result = new byte[total];
            System.arraycopy(buffer, 0, result, 0, total);
            inflaterStream.close();
            byteArrayInputStream.close();
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            if (inflaterStream != null) {
                try {
                    inflaterStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static byte[] inflate(byte[] input, int length) {
        return decompress(input, length);
    }
}
