package com.android.dazhihui.ui.delegate.model;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over 16-byte blocks, as the trade packets use it. The packet bodies are padded to whole
 * blocks by their writers, so no padding is added here.
 * <ul>
 * <li>encrypt / decrypt, encryptWithKey / decryptWithKey: AES-ECB with the given 16-byte key
 * (the session key handed out at login).</li>
 * <li>encryptWithSequence / decryptWithSequence: secure mode, AES-CBC with the MAC key of
 * {@link Packet2} and an IV made from the packet's sequence number, so that no two packets share
 * one.</li>
 * </ul>
 */
public final class AesCipher {
    // Ciphers of the secure mode, made once per session and cleared by Packet2.reset()
    public static Cipher encryptCipher;
    public static Cipher decryptCipher;
    public static byte[] encryptKey;
    public static byte[] decryptKey;

    private AesCipher() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    /** AES-CBC of the secure packets under encryptKey, the IV made from the packet's key index. */
    public static byte[] encrypt(byte[] data, int keyIndex) {
        return cbc(Cipher.ENCRYPT_MODE, encryptKey, data, keyIndex);
    }

    public static byte[] decrypt(byte[] data, int keyIndex) {
        return cbc(Cipher.DECRYPT_MODE, decryptKey, data, keyIndex);
    }

    private static byte[] cbc(int mode, byte[] key, byte[] data, int keyIndex) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key16(key), "AES"), iv(keyIndex));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encryptWithKey(byte[] data, byte[] key) throws Exception {
        return ecb(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decryptWithKey(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] encryptWithSequence(byte[] data, int sequence) {
        try {
            if (encryptCipher == null) {
                encryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
            }
            encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16(Packet2.getDerivedKey()), "AES"), iv(sequence));
            return encryptCipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decryptWithSequence(byte[] data, int sequence) {
        try {
            if (decryptCipher == null) {
                decryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
            }
            decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16(Packet2.getDerivedKey()), "AES"), iv(sequence));
            return decryptCipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            return ecb(mode, key).doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher ecb(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key16(key), "AES"));
        return cipher;
    }

    // Keys of other lengths are cut or zero-filled to 16 bytes
    private static byte[] key16(byte[] key) {
        byte[] k = new byte[16];
        if (key != null) {
            System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        }
        return k;
    }

    private static IvParameterSpec iv(int sequence) {
        byte[] iv = new byte[16];
        for (int i = 0; i < 4; i++) {
            iv[i] = (byte) (sequence >>> (8 * i));
        }
        return new IvParameterSpec(iv);
    }
}
