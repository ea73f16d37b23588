package com.android.dazhihui.util.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.dazhihui.util.Functions;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the login password with the RSA public key that the quote server hands out. The key
 * (Base64 of its X.509 form) and its id are kept in the "RSA_KEY" preferences, so a later start
 * sends the id it has and the server only sends a new key when that one is stale.
 */
public class PasswordEncryptor {
    private static final String PREFS = "RSA_KEY";
    private final Context context;
    /** The server's key, null until one has been received. */
    public PublicKey publicKey;
    /** The id of the key held, 0 when none. */
    public int keyId;

    public PasswordEncryptor(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        if (this.context != null) {
            SharedPreferences p = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = p.getString("KEY", null);
            if (key != null && setKey(key)) {
                keyId = p.getInt("KEY_ID", 0);
            }
        }
    }

    private boolean setKey(String base64) {
        try {
            byte[] der = Base64.decode(base64, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            return true;
        } catch (Exception e) {
            Functions.logException();
            publicKey = null;
            return false;
        }
    }

    /** Takes a new key from the server (key text and id); unless temporary it is kept for later starts. */
    public void saveKey(String key, String id, boolean temporary) {
        if (!setKey(key)) {
            return;
        }
        keyId = Functions.parseInt(id);
        if (!temporary && context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("KEY", key).putInt("KEY_ID", keyId).apply();
        }
    }

    /** RSA (PKCS#1) encryption of data; null without a key or on failure. */
    public byte[] encrypt(byte[] data) {
        if (publicKey == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Functions.logException();
            return null;
        }
    }
}
