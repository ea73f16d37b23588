/*
 * Runs RSA with PKCS#1 v1.5 padding using a Base64 X.509 SubjectPublicKeyInfo public key. Input
 * longer than one RSA block is processed in fixed-size slices, and the output blocks are
 * concatenated in order. The block sizes fit a 1024-bit key: 117 plaintext bytes per encryption
 * slice (128 minus 11 bytes of padding) and 128 ciphertext bytes per decryption slice.
 * encryptByPublicKey returns null on the checked crypto and I/O exceptions it lists, while
 * decryptByPublicKey passes every exception to its caller.
 */
package com.android.dazhihui.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaUtil {

    /**
     * Worked example: 250 UTF-8 bytes split into 117, 117 and 16, giving three 128-byte blocks,
     * 384 bytes in all, which Base64 encodes as 512 characters.
     */
    public static String encryptByPublicKey(String content, String pubKey) {
        String file = null;
        try {
            byte[] publicKeyBytes = Base64.decode(pubKey, Base64.DEFAULT);
            KeyFactory keyFactory;

            keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] data = content.getBytes("UTF-8");
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;

            // 对数据分段加密
            int MAX_ENCRYPT_BLOCK = 117;
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache);
                i++;
                // Equivalent to adding 117 each time; the loop ends once offSet reaches or passes
                // inputLen.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            out.close();
            // NO_WRAP keeps the result on one line with no line breaks.
            file = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException
                | IllegalBlockSizeException | BadPaddingException | IOException ignored) {

        }
        return file;
    }

    /**
     * encrypted is Base64 text as bytes, not raw ciphertext; it is decoded below before slicing.
     */
    public static String decryptByPublicKey(byte[] encrypted, String pubKey) throws Exception {
        byte[] publicKeyBytes = Base64.decode(pubKey, Base64.DEFAULT);
        X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(ks);

        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;

        // 对数据分段解密
        int MAX_DECRYPT_BLOCK = 128;
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        out.close();
        // Decrypted slices are joined before UTF-8 decoding, so a character split across two
        // slices is still decoded correctly.
        return new String(out.toByteArray(), "UTF-8");
    }

}
