package com.android.dazhihui.ui.delegate.model.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the certificate security module that the trade packets of the certificate mode
 * (packet type 172) are sealed with; the module itself can't be had. It keeps the session key the
 * login hands it and seals packets with AES-CBC under that key, the IV made from the packet's
 * sequence number.
 * <p>
 * For the national-cipher certificate login it also keeps the certificate the server sends (it
 * takes any non-empty certificate whose text names the root key it was checked with), answers
 * with a signature of it under a local key ({@link SmCipher}), and opens the session key the
 * server seals under that local key (AES).
 */
public final class AccountInfo {
    private static byte[] key;

    private AccountInfo() {
    }

    public static byte[] getKey() {
        return key;
    }

    public static void saveKey(byte[] newKey) {
        key = newKey;
    }

    public static void clear() {
        key = null;
        cert = null;
    }

    public static byte[] encrypt(byte[] data, int sequence) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, sequence).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, int sequence) {
        try {
            return cipher(Cipher.DECRYPT_MODE, sequence).doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, int sequence) throws Exception {
        byte[] k = new byte[16];
        System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        byte[] iv = new byte[16];
        for (int i = 0; i < 4; i++) {
            iv[i] = (byte) (sequence >>> (8 * i));
        }
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static String cert;

    /** Whether cert is signed by the root key rootKey (the stand-in takes any non-empty pair). */
    public static boolean verifyCert(String rootKey, String certText) {
        return rootKey != null && rootKey.trim().length() > 0 && certText != null && certText.trim().length() > 0;
    }

    /** Whether cert is usable (not empty). */
    public static boolean isValidCert(String certText) {
        return certText != null && certText.trim().length() > 0;
    }

    public static void saveCert(String certText) {
        cert = certText;
    }

    public static String getCertString() {
        return cert;
    }

    /** The local key the server seals the session key under. */
    public static SmCipher.KeyBlob getKeyBlob() {
        return SmCipher.localKey();
    }

    /** Signature of the certificate under the local key (Base64), or null without a certificate. */
    public static String getCertSignature() {
        if (cert == null) {
            return null;
        }
        byte[] sig = RsaCipher.sign(cert.getBytes(), getKeyBlob().key.toBytes());
        return android.util.Base64.encodeToString(sig, android.util.Base64.NO_WRAP);
    }

    /** Opens the session key that the server sealed (AES/ECB) under the local key; null if it can't. */
    public static byte[] decrypt(String certText, byte[] sealed, byte[] sessionId) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKeyBlob().key.toBytes(), "AES"));
            return c.doFinal(sealed);
        } catch (Exception e) {
            return null;
        }
    }
}
