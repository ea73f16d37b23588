package com.android.dazhihui.util.compress;

import com.android.dazhihui.util.Functions;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Unpacks the zlib-compressed bodies that the quote server sends when a reply is flagged as
 * compressed.
 */
public final class CompressUtils {
    private CompressUtils() {
    }

    /** The inflated bytes; null when the data isn't valid zlib. */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            Functions.logException();
            return null;
        } finally {
            inflater.end();
        }
    }
}
