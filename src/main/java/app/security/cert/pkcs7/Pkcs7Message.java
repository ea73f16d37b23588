package app.security.cert.pkcs7;

import javax.security.auth.x500.X500Principal;

/**
 * The parts of a PKCS#7 (RFC 2315) signed-data message for one signer, each kept as its DER
 * encoding once built.
 */
public final class Pkcs7Message {

    /** id-data, 1.2.840.113549.1.7.1 */
    public static final byte[] dataContentType = DerEncoder.objectIdentifier("1.2.840.113549.1.7.1");
    /** id-signedData, 1.2.840.113549.1.7.2 */
    public static final byte[] signedDataContentType = DerEncoder.objectIdentifier("1.2.840.113549.1.7.2");

    public final SignerInfo signerInfo;
    /** INTEGER 1, the version of the signed data and of the signer info. */
    public byte[] version = new byte[]{2, 1, 1};
    public byte[] digestAlgorithm;
    public byte[] digestAlgorithms;
    public byte[] contentInfo;
    public byte[] certificates;
    public byte[] issuerAndSerialNumber;
    public byte[] digestEncryptionAlgorithm;
    public byte[] encryptedDigest;

    public Pkcs7Message(SignerInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    /** AlgorithmIdentifier: SEQUENCE { OID, NULL }. */
    public static byte[] encodeAlgorithmIdentifier(String oid) {
        return DerEncoder.wrap(48, DerEncoder.concat(DerEncoder.objectIdentifier(oid), new byte[]{5, 0}));
    }

    /** The DER encoding of a distinguished name given as a string. */
    public static byte[] encodeName(String name) {
        return new X500Principal(name).getEncoded();
    }
}
