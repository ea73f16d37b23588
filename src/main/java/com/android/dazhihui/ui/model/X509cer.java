/*
 * Checks certificate bytes by their subject name and keeps parsed certificates in static fields.
 * setX509 parses the bytes into x509cer and finds the commonName value in the encoded subject. It
 * decodes that value as UTF-16BE and returns true only when the name starts with
 * AppConfig.getQsFlag() plus a fixed suffix. setCer parses a stream into cer only while cer is
 * still null.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509cer {

    /**
     * Holds the certificate from the latest successful parse in setX509; a failed parse returns
     * early and leaves the earlier one in place.
     */
    public static X509Certificate x509cer = null;

    public static X509Certificate cer = null;
    // DER encoding of the commonName attribute OID (2.5.4.3)
    private static final byte[] commonNameTag = new byte[]{6, 3, 85, 4, 3};

    public static boolean setX509(byte[] cerByte) {
        byte[] subjectName;
        boolean canCheck = false;
        if (cerByte != null && cerByte.length != 0) {
            InputStream inStream = new ByteArrayInputStream(cerByte);

            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                x509cer = (X509Certificate) factory.generateCertificate(inStream);
            } catch (CertificateException e) {
                Functions.logError();
                return canCheck;
            }

            try {
                inStream.close();
            } catch (IOException e) {
                Functions.logError();
            }

            subjectName = x509cer.getSubjectX500Principal().getEncoded();
            if (subjectName != null && subjectName.length != 0) {
                result:
                {
                    int index = 0;

                    search:
                    {
                        int len;
                        while (true) {
                            if (index + commonNameTag.length <= subjectName.length && subjectName[index] == commonNameTag[0] && subjectName[index + 1] == commonNameTag[1] && subjectName[index + 2] == commonNameTag[2] && subjectName[index + 3] == commonNameTag[3] && subjectName[index + 4] == commonNameTag[4]) {
                                // Skips the five tag bytes and the one byte after them, landing on
                                // the length byte; for example, a tag found at 10 gives a length
                                // byte at 16.
                                index += 6;
                                break;
                            }

                            // No match at this position: move one byte on, and leave search
                            // without a result once the end is reached.
                            len = index + 1;
                            index = len;
                            if (len >= subjectName.length) {
                                index = len;
                                break search;
                            }
                        }

                        if (index > 0 && index < subjectName.length) {
                            len = subjectName[index];
                            // The length is a signed byte, so values above 127 come out negative
                            // and are rejected; the check also keeps the copy inside the array,
                            // e.g. subject length 40 with index 16 allows at most 23 bytes.
                            if (len < 0 || len > subjectName.length - index - 1) {
                                break search;
                            }
                            byte[] tmp = new byte[len];
                            System.arraycopy(subjectName, index + 1, tmp, 0, len);

                            try {
                                String commonName = new String(tmp, "UTF-16BE");
                                int position = commonName.indexOf(AppConfig.getQsFlag() + "委托服务器证书");
                                // Position 0 means the name begins with the flag and suffix;
                                // finding them later in the string still fails.
                                if (position == 0) {
                                    canCheck = true;
                                    break result;
                                }
                            } catch (UnsupportedEncodingException e) {
                                Functions.logError();
                            }
                        }
                    }

                    // Reached on every path that did not break out of result: no tag, a bad
                    // length, no match or an encoding error.
                    canCheck = false;
                }

                return canCheck;
            }

            return false;
        }

        return false;
    }

    /**
     * A null stream is ignored; any other stream is closed even when cer was already set and
     * nothing is parsed.
     */
    public static void setCer(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }

        if (cer == null) {
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                cer = (X509Certificate) factory.generateCertificate(inputStream);
            } catch (CertificateException e) {
                Functions.logError();
            }
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            Functions.logError();
        }

    }
}
