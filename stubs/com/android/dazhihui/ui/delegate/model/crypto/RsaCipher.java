package com.android.dazhihui.ui.delegate.model.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the signing of the certificate security module (see {@link AccountInfo}): a
 * 32-byte HMAC-SHA256 of the data under the session key, the size the packets reserve for it.
 */
public final class RsaCipher {
    private RsaCipher() {
    }

    public static byte[] sign(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            return new byte[32];
        }
    }
}
