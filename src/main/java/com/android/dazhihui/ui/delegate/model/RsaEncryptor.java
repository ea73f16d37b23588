/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 data. The text is UTF-8
 * encoded, split into chunks of at most 117 bytes and each chunk is encrypted with PKCS#1 v1.5
 * padding. The cipher blocks are joined and returned as Base64. Any of the caught checked
 * exceptions gives null.
 */
package com.android.dazhihui.ui.delegate.model;

import com.alvotec.base.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaEncryptor {

    public static String encrypt(String data, String key) {
        byte[] dataToEncode;
        try {
            dataToEncode = Base64Codec.decode(key);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(dataToEncode);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            byte[] biesrc = data.getBytes("UTF-8");
            // Plain text is encrypted in blocks of at most 117 bytes.
            int outputSize = 117;
            int lengthSrc = biesrc.length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i = 0;
            // A 250-byte input is split into chunks of 117, 117 and 16 bytes. An empty string
            // skips the loop and returns the Base64 of an empty array.
            for (int tmplength = 0; lengthSrc > tmplength; tmplength = i * outputSize) {
                byte[] enBytes;
                if ((lengthSrc - tmplength) > outputSize) {
                    // doFinal resets the cipher after each chunk, so the same instance encrypts
                    // the next one.
                    enBytes = cipher.doFinal(biesrc, tmplength, outputSize);
                } else {
                    enBytes = cipher.doFinal(biesrc, tmplength, lengthSrc - tmplength);
                }
                bos.write(enBytes);
                i++;
            }
            bos.close();
            return Base64Codec.encode(bos.toByteArray());
        } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | IOException e) {
            // Covers a malformed key, an unsupported algorithm or padding name, and a failed
            // encryption.
            return null;
        }
    }
}
