package com.android.dazhihui.ui.delegate.model.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the certificate security module that the trade packets of the certificate mode
 * (packet type 172) are sealed with; the module itself can't be had. It keeps the session key the
 * login hands it and seals packets with AES-CBC under that key, the IV made from the packet's
 * sequence number.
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
}
