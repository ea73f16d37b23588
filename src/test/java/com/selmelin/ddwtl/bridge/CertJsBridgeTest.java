/*
 * Exercises CertJsBridge, whose calls answer with JSON objects carrying code and desc fields:
 * getPkcs makes a key and a request, installCert takes an issued certificate, signData returns a
 * base64 signed message, and isCertInstalled answers 1 or 0 for an id. Each test first sets the
 * JVM key store type to BKS, as the store is read from android.bks. The @After hook restores
 * PKCS12 and nulls the static instance field of both provider classes, so no provider built in one
 * test carries into the next. issuedCertificate reads back the certificate that getPkcs stored, to
 * be installed as the issued one.
 */
package com.selmelin.ddwtl.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selmelin.ddwtl.cert.CertManager;
import com.selmelin.ddwtl.config.AppConfig;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

@RunWith(RobolectricTestRunner.class)
public class CertJsBridgeTest {

    @After
    public void restoreKeyStoreType() throws Exception {
        // Set back after every test so the BKS setting does not leak into tests that expect the
        // JVM default.
        Security.setProperty("keystore.type", "pkcs12");
        forgetProvider();
    }

    /** Drops the providers, as a new start of the app has none yet. */
    private static void forgetProvider() throws Exception {
        // Each class is looked up by name and its private static instance field set to null by
        // reflection.
        for (String name : new String[] {"SoftCertProvider", "HardwareCertProvider"}) {
            Field provider = Class.forName("com.selmelin.ddwtl.cert." + name).getDeclaredField("instance");
            provider.setAccessible(true);
            provider.set(null, null);
        }
    }

    /** A certificate for the soft key that getPkcs makes, as the broker issues it. */
    private static String issuedCertificate(Activity activity) throws Exception {
        assertEquals("1", new CertJsBridge(activity).getPkcs().getString("code"));
        // Opens the android.bks file in the app's private files with AppConfig.certPassword and
        // returns the certificate under InfosecAlias as base64 of its encoding.
        KeyStore store = KeyStore.getInstance("BKS");
        try (InputStream in = activity.openFileInput("android.bks")) {
            store.load(in, AppConfig.certPassword.toCharArray());
        }
        return Base64.toBase64String(store.getCertificate("InfosecAlias").getEncoded());
    }

    @Test
    public void softCertIsMadeStoredAndSignsAPkcs7Message() throws Exception {
        // Android's default key store type is BKS (the store is android.bks); the JVM's is PKCS12.
        Security.setProperty("keystore.type", "BKS");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CertJsBridge bridge = new CertJsBridge(activity);
        // No certificate yet: signing fails (签名数据失败), with no error text as its data.
        JSONObject none = bridge.signData("转账100元", "A0000001");
        assertEquals("签名数据失败", none.getString("desc"));
        assertEquals("", none.getString("signData"));

        JSONObject pkcs = bridge.getPkcs();
        assertEquals("1", pkcs.getString("code"));
        // The request is only checked by the prefix of its base64 text.
        assertTrue(pkcs.getString("pcks").startsWith("MII"));
        // A0000001 answers 1 and 1234 answers 0.
        assertEquals("1", bridge.isCertInstalled("A0000001").getString("code"));
        assertEquals("0", bridge.isCertInstalled("1234").getString("code"));

        JSONObject signed = bridge.signData("转账100元", "A0000001");
        assertEquals("1", signed.getString("code"));
        // signData is base64 of a ContentInfo; its content type is checked before the content is
        // read as SignedData, whose first certificate and first signer info are used below.
        ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(Base64.decode(signed.getString("signData"))));
        assertEquals("1.2.840.113549.1.7.2", info.getContentType().getId());
        SignedData sd = SignedData.getInstance(info.getContent());
        Certificate bcCert = Certificate.getInstance(sd.getCertificates().getObjectAt(0));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(bcCert.getEncoded()));
        // The certificate's public key must have a 2048-bit modulus.
        assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        SignerInfo signer = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
        // The signer's encrypted digest is verified as SHA1withRSA over the GBK bytes of the
        // message, so the bridge must sign exactly those bytes; the UTF-8 bytes of the same text
        // differ and would not verify.
        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(cert.getPublicKey());
        verify.update("转账100元".getBytes("GBK"));
        assertTrue(verify.verify(signer.getEncryptedDigest().getOctets()));

        // A wrong PIN opens no key store: the signature is refused, not reported as made.
        String pin = AppConfig.certPassword;
        AppConfig.certPassword = "000000";
        // The PIN is swapped inside try so finally restores it even when an assertion fails,
        // keeping later steps and tests on the right password.
        try {
            JSONObject refused = bridge.signData("转账100元", "A0000001");
            assertEquals("0", refused.getString("code"));
            assertEquals("", refused.getString("signData"));
        } finally {
            AppConfig.certPassword = pin;
        }
    }

    @Test
    public void certIssuedAfterARestartIsInstalled() throws Exception {
        Security.setProperty("keystore.type", "BKS");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String issued = issuedCertificate(activity);
        // The app starts again before the certificate comes back: a new provider installs it.
        forgetProvider();
        // A new bridge, with no provider instance left from getPkcs, must still install the
        // certificate.
        JSONObject installed = new CertJsBridge(activity).installCert(issued);
        assertEquals("证书安装成功", installed.getString("desc"));
    }

    @Test
    public void hardwareKeyInstallsAndSignsWithTheCertificatePin() throws Exception {
        Security.setProperty("keystore.type", "BKS");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String issued = issuedCertificate(activity);
        // Mode 2 is the path this test's name calls the hardware key, read by the bridge built
        // after it; finally puts mode 1 back so later tests start from it.
        CertManager.mode = 2;
        try {
            CertJsBridge bridge = new CertJsBridge(activity);
            assertEquals("1", bridge.getPkcs().getString("code"));
            assertEquals("证书安装成功", bridge.installCert(issued).getString("desc"));
            // Once the issued certificate is installed on this path, signing must succeed with
            // AppConfig.certPassword unchanged.
            assertEquals("1", bridge.signData("转账100元", "A0000001").getString("code"));
        } finally {
            CertManager.mode = 1;
        }
    }
}
