/*
 * Updates an Adler-32 checksum over a byte range, as zlib does. The low 16 bits hold s1, the
 * running byte sum, and the high 16 bits hold s2, the sum of those sums, both modulo 65521.
 */
package com.android.dazhihui.ui.delegate.model.compress;

final class Adler32 {
    static long update(long adler, byte[] buf, int index, int length) {
        // A null buffer yields 1, the Adler-32 starting value.
        if (buf == null) {
            return 1;
        }
        // Unpacks s1 and s2 from the incoming checksum so that a running value can be continued
        // across calls.
        long s1 = 65535 & adler;
        long s2 = (adler >> 16) & 65535;
        while (length > 0) {
            // Sums are reduced modulo 65521 after each block of at most 5552 bytes
            int count = 5552;
            if (length < 5552) {
                count = length;
            }
            length -= count;
            // Handles 16 bytes per pass, and the leftover 0 to 15 bytes of the block are added one
            // at a time below.
            while (count >= 16) {
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                s1 += buf[index++] & 255;
                s2 += s1;
                count -= 16;
            }
            if (count != 0) {
                do {
                    s1 += buf[index++] & 255;
                    s2 += s1;
                } while (--count != 0);
            }
            // 65521 is the largest prime below 65536, so both sums stay within 16 bits.
            s1 %= 65521;
            s2 %= 65521;
        }
        // For example, starting from 1 with the single byte 97, s1 = 98 and s2 = 98, giving (98 <<
        // 16) | 98.
        return (s2 << 16) | s1;
    }
}
