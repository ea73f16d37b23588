/*
 * Builds a TLS SSLContext that presents a client certificate loaded from the PKCS12 asset
 * client.p12. Server certificates are checked against the platform's default CA store. The same
 * password unlocks both the keystore and its private keys. Any failure is printed and the method
 * returns null, so callers must handle a null context.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SslContextFactory {

    public static SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream caInput = DzhApplication.getInstance().getApplicationContext().getResources().getAssets().open("client.p12");
            // The same char array is used at 822 to open the keystore and at 825 to recover the
            // key entries, so both must share this password.
            char[] pwd = "KEYSTORE_PASSWORD".toCharArray();
            keyStore.load(caInput, pwd);
            caInput.close();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, pwd);
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes TrustManagerFactory use the system default CA certificates.
            trustManagerFactory.init((KeyStore) null);
            sslContext = SSLContext.getInstance("TLS");
            // Supplies the client key managers, so the client certificate is sent when the server
            // asks for one.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            // A missing asset, wrong password or unsupported algorithm all end here and leave
            // sslContext null.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return sslContext;
    }
}
