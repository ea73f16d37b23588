/*
 * Checks that an X.509 certificate given as bytes was signed by a CA certificate and names a given
 * account holder. loadCaCertificate must run first: it fills the static caCertificate once, and
 * checkEntrustCertificate returns false while that field is null. The check parses the certificate
 * into the static certificate field and verifies its signature with the CA public key. It then
 * finds the common name value in the encoded subject by scanning for the commonNameOid bytes, and
 * accepts only UTF-16BE text starting with authorNo followed by a fixed suffix.
 */
package com.android.dazhihui.ui.delegate.model.compress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class TradeAccount {
    public static X509Certificate certificate = null;
    public static X509Certificate caCertificate = null;
    private static final byte[] commonNameOid = {6, 3, 85, 4, 3};

    public static boolean checkEntrustCertificate(byte[] uInfo, String authorNo) {
        if (uInfo == null || uInfo.length == 0) {
            return false;
        }
        InputStream in = new ByteArrayInputStream(uInfo);
        try {
            // The static field is set before any check, so it keeps the parsed certificate even
            // when the method returns false.
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            try {
                in.close();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            if (caCertificate == null) {
                return false;
            }
            try {
                certificate.verify(caCertificate.getPublicKey());
            } catch (GeneralSecurityException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return false;
            }
            byte[] subject = certificate.getSubjectX500Principal().getEncoded();
            if (subject == null || subject.length == 0) {
                return false;
            }
            int cnPos = 0;
            int i = 0;
            // locate the common name attribute in the encoded subject
            while (i + 4 < subject.length) {
                if (subject[i] == commonNameOid[0] && subject[i + 1] == commonNameOid[1] && subject[i + 2] == commonNameOid[2] && subject[i + 3] == commonNameOid[3] && subject[i + 4] == commonNameOid[4]) {
                    // Skips the five matched bytes and the byte after them; the byte at cnPos is
                    // taken as the value's length, and the value follows it.
                    cnPos = i + 6;
                    break;
                }
                i++;
            }
            if (cnPos > 0) {
                byte[] cn = new byte[subject[cnPos]];
                System.arraycopy(subject, cnPos + 1, cn, 0, cn.length);
                try {
                    // UTF-16BE uses two bytes per character, so a length of 10 gives five
                    // characters; indexOf == 0 means the name must start with the expected text.
                    if (new String(cn, "UTF-16BE").indexOf(String.valueOf(authorNo) + "委托服务器证书") == 0) {
                        return true;
                    }
                } catch (UnsupportedEncodingException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            return false;
        } catch (CertificateException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    public static void loadCaCertificate(InputStream in) {
        if (in == null) {
            return;
        }
        // Only the first successfully parsed CA is kept; if parsing fails the field stays null and
        // a later call tries again, and every stream passed in is closed.
        if (caCertificate == null) {
            try {
                caCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            } catch (CertificateException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        try {
            in.close();
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
