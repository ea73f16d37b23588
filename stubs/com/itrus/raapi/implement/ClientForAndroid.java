// Stand-in for the hardware certificate device's client (com.itrus.raapi), which can't be had:
// a software "key" holding one key pair made by GenCSR, the PIN and the imported certificates.
package com.itrus.raapi.implement;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Holds a PIN, one key pair and imported certificate strings. VerifyUserPIN must match the PIN set
 * by CSetAdminPIN before ImportCert accepts a parsable X.509 certificate; FilterCert ignores its
 * filters and returns the first max imported. SignMessageBYTE signs with the pair from the latest
 * GenCSR; failed PIN, import, key and signing calls return -1 or an empty string, leaving the
 * reason for GetLastErrInfo.
 */
public class ClientForAndroid {

    private String pin = "";
    private boolean verified;
    private KeyPair keyPair;
    private final List<String> certs = new ArrayList<>();
    private String lastError = "0";

    public ClientForAndroid(Context context) {
    }

    public int SetLicense(String license) {
        return 0;
    }

    public int CSetAdminPIN(String adminPin, String userPin, int flags) {
        pin = userPin;
        return 0;
    }

    public int CInitUserPIN(String oldPin, String newPin) {
        if (!pin.equals(oldPin)) {
            return fail("pin");
        }
        pin = newPin;
        return 0;
    }

    public int VerifyUserPIN(String container, String userPin, int flags) {
        verified = pin.equals(userPin);
        return verified ? 0 : fail("pin");
    }

    public String[] FilterCert(String issuer, String subject, String serial, int flags, int max) {
        return certs.subList(0, Math.min(max, certs.size())).toArray(new String[0]);
    }

    public String GetCertSerialNumber(String cert) {
        X509Certificate c = parse(cert);
        return c == null ? null : c.getSerialNumber().toString(16).toUpperCase();
    }

    public String GetCertSubject(String cert) {
        X509Certificate c = parse(cert);
        return c == null ? null : c.getSubjectX500Principal().getName();
    }

    public int ImportCert(String container, String cert) {
        if (!verified || parse(cert) == null) {
            return fail("import");
        }
        certs.add(cert);
        return 0;
    }

    public String GetLastErrInfo() {
        return lastError;
    }

    public String GenCSR(String container, String dn, String a, String b, String c, int bits, String alg) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
            g.initialize(bits);
            keyPair = g.generateKeyPair();
            org.bouncycastle.jce.PKCS10CertificationRequest req = new org.bouncycastle.jce.PKCS10CertificationRequest(
                    "SHA1WithRSA", new X500Principal(dn), keyPair.getPublic(), null, keyPair.getPrivate());
            return Base64.encodeToString(req.getEncoded(), Base64.CRLF);
        } catch (Exception e) {
            fail(e.getMessage());
            return "";
        }
    }

    public String SignMessageBYTE(byte[] data, String cert, String hash, int flags) {
        try {
            Signature s = Signature.getInstance(hash + "WithRSA");
            s.initSign(keyPair.getPrivate());
            s.update(data);
            return Base64.encodeToString(s.sign(), Base64.CRLF);
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
            return "";
        }
    }

    private X509Certificate parse(String cert) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    private int fail(String why) {
        lastError = why;
        return -1;
    }
}
