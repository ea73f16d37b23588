/*
 * Handles the advisor service's replies. A keyRequest response loads the MD5 key and the RSA
 * public key that rsaEncrypt depends on. A submitRequest response either reports success and
 * closes the current activity, or reports failure. The shared instance holds the keys and both
 * handles, and handleResponse matches handles by identity, so each FormRequest must be stored in
 * its field before its response arrives.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

import android.util.Base64;

import com.android.dazhihui.network.request.FormRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.util.crypto.ByteEncoder;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsultSubmitter implements ResponseListener {
	public String md5Key;
	public String appSign;
	private String publicKey;
	public FormRequest submitRequest;
	public FormRequest keyRequest;
	private static ConsultSubmitter instance;
	public String baseUrl = "http://advisor.example:8413";

	/**
	 * Lazily creates the single instance on the first call; later calls return the same object
	 * together with its loaded keys.
	 */
	public static ConsultSubmitter getInstance() {
		if (instance == null) {
			instance = new ConsultSubmitter();
		}
		return instance;
	}

	/**
	 * Whole seconds since the epoch as text, truncated by integer division, so 5999 ms gives "5".
	 */
	public static String getTimestamp() {
		return System.currentTimeMillis() / 1000 + "";
	}

	/**
	 * Hashes appsign + key + appsign as UTF-8 bytes, encodes the digest with ByteEncoder and
	 * upper-cases the result. If hashing fails, the result is an empty string.
	 */
	public static String md5Sign(String appsign, String key) {
		String HashMD5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] byteArray = (appsign + key + appsign).getBytes("UTF-8");
			byte[] md5Bytes = digest.digest(byteArray);
			HashMD5 = ByteEncoder.encode(md5Bytes);
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return HashMD5.toUpperCase();
	}

	/**
	 * Needs publicKey from a keyRequest response first. If it is still null or malformed, the
	 * exception is caught and an empty string is returned. The Base64 text is decoded into an
	 * X.509 key spec for an RSA public key.
	 */
	public final String rsaEncrypt(String plainText) {
		String result = "";
		try {
			byte[] source = plainText.getBytes("UTF-8");
			org.apache.commons.codec.binary.Base64.decodeBase64(publicKey.getBytes());

			KeyFactory keyFactory;
			byte[] decodedKey;

			decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
			keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(keySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);

			int inputLen = source.length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offSet = 0;
			byte[] cache;
			int i = 0;
			// PKCS1 填充下每块最多加密 117 字节，分段加密
			int MAX_ENCRYPT_BLOCK = 117;
			// Each pass encrypts at most one block and appends its ciphertext. For example, 300
			// bytes go out as 117 at offset 0, 117 at offset 117 and 66 at offset 234, after which
			// offset 351 ends the loop. Empty input skips the loop entirely.
			while (inputLen - offSet > 0) {
				if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
					cache = cipher.doFinal(source, offSet, MAX_ENCRYPT_BLOCK);
				} else {
					cache = cipher.doFinal(source, offSet, inputLen - offSet);
				}
				out.write(cache, 0, cache.length);
				i++;
				offSet = i * MAX_ENCRYPT_BLOCK;
			}

			byte[] encryptedData = out.toByteArray();

			out.close();
			result = ByteEncoder.encode(encryptedData);

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		return result;
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		RawResponse rawResponse = (RawResponse) response;
		// 下载MD5与公钥
		if (requestHandle == keyRequest) {
			try {
				// The key response body is Base64 text that wraps JSON. Its data object carries
				// md5Key and pubKey, and the current app sign is captured alongside them.
				String body = new String(rawResponse.data, "UTF-8");
				byte[] decoded = org.apache.commons.codec.binary.Base64.decodeBase64(body.getBytes());
				body = new String(decoded, "UTF-8");
				JSONObject json = new JSONObject(body);
				JSONObject jsonObject = json.getJSONObject("data");
				md5Key = jsonObject.getString("md5Key");
				publicKey = jsonObject.getString("pubKey");
				appSign = TradeSession.getAppSign();
			} catch (JSONException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			} catch (UnsupportedEncodingException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}

		} else if (requestHandle == submitRequest) {
			// 发送结果
			try {
				String body = new String(rawResponse.data, "UTF-8");
				JSONObject json = new JSONObject(body);
				JSONObject jsonObject = json.getJSONObject("header");
				// Only an error code of exactly "200" in the header counts as success, and the
				// current activity is closed after the toast. A JSON parse failure also shows the
				// failure toast, while other exceptions are only logged.
				if (jsonObject.getString("error").equals("200")) {
					AppContext.getInstance().getCurrentActivity().showShortToast("已成功发送至投顾！");
					AppContext.getInstance().getCurrentActivity().finish();
				} else {
					AppContext.getInstance().getCurrentActivity().showShortToast("发送失败，请稍后重试！");
				}
			} catch (JSONException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				AppContext.getInstance().getCurrentActivity().showShortToast("发送失败，请稍后重试！");
			} catch (UnsupportedEncodingException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}

		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {

	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {

	}
}
