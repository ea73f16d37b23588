package com.android.dazhihui.ui.delegate.model.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS#5 padding under the key and IV the caller sets: seals the user fields that a
 * request carries encrypted (the "ue" parameter of the appointment service).
 */
public final class CryptoHelper {
    public byte[] key;
    public byte[] iv;

    public byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
