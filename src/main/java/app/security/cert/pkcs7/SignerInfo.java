package app.security.cert.pkcs7;

import java.math.BigInteger;
import java.security.cert.Certificate;

/**
 * The signer of a PKCS#7 signed-data message: algorithms, issuer and serial number of its
 * certificate, the signature and the certificates to carry. cachedEncoding holds the encoded
 * issuer once worked out; whoever changes a field drops it.
 */
public final class SignerInfo {

    public String digestAlgorithm;
    public String digestEncryptionAlgorithm;
    public byte[] issuerEncoded;
    public String issuerName;
    public BigInteger serialNumber;
    public byte[] signature;
    public Certificate[] certificates;
    public byte[] content;
    public byte[] cachedEncoding;

    /** The DER encoding of the issuer's name, or null when only its string form is known. */
    public byte[] encodedIssuer() {
        if (cachedEncoding == null && issuerEncoded != null) {
            cachedEncoding = issuerEncoded.clone();
        }
        return cachedEncoding;
    }
}
