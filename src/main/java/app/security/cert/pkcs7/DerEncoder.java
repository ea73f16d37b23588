package app.security.cert.pkcs7;

import java.io.ByteArrayOutputStream;

/**
 * The few DER encoding steps the PKCS#7 builder needs: joining encodings and wrapping content
 * in a tag-length-value element.
 */
public final class DerEncoder {

    private DerEncoder() {
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** Wraps content in an element with the given tag (48 SEQUENCE, 49 SET, 160 [0], 4 OCTET STRING, 2 INTEGER ...). */
    public static byte[] wrap(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
        out.write(tag);
        int len = content.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int n = 0;
            for (int v = len; v > 0; v >>>= 8) {
                n++;
            }
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write((len >>> (8 * i)) & 0xff);
            }
        }
        out.write(content, 0, len);
        return out.toByteArray();
    }

    /** The DER encoding of an object identifier given in dotted form. */
    public static byte[] objectIdentifier(String oid) {
        String[] parts = oid.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long v = Long.parseLong(parts[i]);
            byte[] tmp = new byte[10];
            int n = 0;
            do {
                tmp[n++] = (byte) (v & 0x7f);
                v >>>= 7;
            } while (v != 0);
            for (int j = n - 1; j >= 0; j--) {
                out.write(tmp[j] | (j > 0 ? 0x80 : 0));
            }
        }
        return wrap(6, out.toByteArray());
    }
}
