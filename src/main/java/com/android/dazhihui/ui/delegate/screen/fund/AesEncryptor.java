/*
 * Encrypts a string with AES in ECB mode and no padding, using the UTF-8 bytes of the key string
 * as the key. It returns the ciphertext as Base64 text, or null when any step throws.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.util.Functions;
import com.alvotec.base.Base64Codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {

	public static String encrypt(String key, String data) {
		String outString = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");// "算法/模式/补码方式"
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// With NoPadding, data whose UTF-8 length is not a multiple of 16 bytes makes doFinal
			// throw, so the catch below leaves outString null.
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			outString = Base64Codec.encode(encrypted);// 此处使用BASE64做转码。
		} catch (Exception e) {
			Functions.logError();
		}
		return outString;
	}

}
