/*
 * Decrypts Base64 text with AES/CBC and no padding. The first 16 bytes of the key, zero-filled
 * when shorter, serve as both the AES key and the IV. The plaintext is cut at its first zero byte
 * before it becomes a String. ShareCallback is an empty interface held in the static config field.
 */
package com.android.dazhihui.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ShareManager {
  public interface ShareCallback {}

  public static ShareCallback config;

  /**
   * AES解密
   */
  private static byte[] aesDecrypt(byte[] encrypted, String key,
      String instance) {
    // Any failure leaves the single zero byte, which decryptString turns into "".
    byte[] originalContent = new byte[1];
    try {
      byte[] enCodeFormat = key.getBytes();
      byte[] enCodeFormat2 = new byte[16];
      for(int i = 0; i < enCodeFormat.length && i < 16; i++) {
        enCodeFormat2[i] = enCodeFormat[i];
      }
      SecretKeySpec secretKey = new SecretKeySpec(enCodeFormat2, "AES");

      byte[] iv = padToKeyBytes(key);

      Cipher cipher = Cipher.getInstance(instance);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));// iv取key的前16字节
      originalContent = cipher.doFinal(encrypted);
    } catch(Exception e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }
    return originalContent;
  }

  /**
   * Builds the same 16 bytes as the key in aesDecrypt.
   */
  private static byte[] padToKeyBytes(String key) {
    byte[] iv;
    byte[] plainBytes = key.getBytes();
    iv = new byte[16];
    for(int i = 0; i < plainBytes.length && i < 16; i++) {
      iv[i] = plainBytes[i];
    }
    return iv;
  }

  public static String decryptString(String encryptedDataStr, byte[] key)
      throws Exception {
    int len = 0;
    byte[] encryptedData;
    byte[] enCodeFormat2 = null;
    try {
      encryptedData = android.util.Base64.decode(encryptedDataStr, android.util.Base64.DEFAULT);
      enCodeFormat2 = aesDecrypt(encryptedData, new String(key),
          "AES/CBC/NoPadding");
    } catch(Exception e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      // Only Base64 errors reach here, because aesDecrypt swallows its own failures.
      throw e;
    }

    // NoPadding leaves the zero fill at the end, so the length counts bytes up to the first zero.
    for(int i = 0; i < enCodeFormat2.length; i++) {
      if(enCodeFormat2[i] == 0) {
        break;
      }
      len++;
    }
    byte[] temp = new byte[len];
    for(int i = 0; i < len; i++) {
      temp[i] = enCodeFormat2[i];
    }

    return new String(temp);
  }

}
