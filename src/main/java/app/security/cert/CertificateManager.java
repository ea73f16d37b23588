/*
 * Creates an RSA key pair and a self-signed certificate, saves them in a private app keystore
 * file, and returns a Base64 PKCS#10 request. It can later replace that entry's chain with
 * imported certificates, report the stored serial number in hex, and sign data into a Base64
 * PKCS#7 structure that it builds by hand. Every method shares the file "android.bks", and all but
 * getSerialNumber2 use the alias "InfosecAlias", so createSelfSignedCertificate must run first.
 * Each public method sets errorCode to "00000000" on entry and to its own code on failure. On
 * failure it returns text starting "Error Msg:" instead of throwing.
 */
package app.security.cert;

import app.security.cert.pkcs7.DerEncoder;
import app.security.cert.pkcs7.Pkcs7Message;
import app.security.cert.pkcs7.SignerInfo;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public final class CertificateManager {

	/**
	 * Status of the most recent call. It stays "00000000" unless a failure path overwrites it, so
	 * callers read it right after each call.
	 */
	public String errorCode;

	/**
	 * Used only to open the private keystore file for reading and writing.
	 */
	private Context context;

	public CertificateManager(Context context) {
		// Security.addProvider returns -1 and changes nothing when a provider of the same name is
		// already installed, so building several managers, or the repeat inside
		// createSelfSignedCertificate, adds no duplicates.
		Security.addProvider(new BouncyCastleProvider());
		this.context = context;
	}

	/**
	 * Runs in stages: key pair, certificate, keystore file, then CSR, and each stage has its own
	 * error code. The keystore is written before the CSR is built, so a CSR failure still leaves
	 * the new key saved.
	 */
	@SuppressWarnings("deprecation")
	public final String createSelfSignedCertificate(String dn, String algorithm, String bits, String password) {

		errorCode = "00000000";

		// Accepts only SHA1WithRSA in any case, bits of exactly "1024" or "2048", and a dn of at
		// least 4 characters after trimming. dn, algorithm and bits are dereferenced before any
		// null check, so a null for one of them throws instead of returning the error string.
		if ((dn.trim().length() < 4) || (!algorithm.trim().equalsIgnoreCase("SHA1WithRSA"))
				|| (!bits.equals("1024") && !bits.equals("2048")) || password == null ||
				password.trim().length() <= 0) {
			errorCode = "10010001";
			return "Error Msg:参数错误";
		}

		Security.addProvider(new BouncyCastleProvider());

		/*
		 * Create an RSA key pair generator with the requested key size
		 */
		KeyPairGenerator rsakpg;
		KeyPair rsaKeyPair = null;
		PublicKey pubKey;
		PrivateKey privKey;

		try {
			rsakpg = KeyPairGenerator.getInstance("RSA", new BouncyCastleProvider());
			// bits has already been checked as "1024" or "2048", so the integer parse cannot fail
			// here.
			rsakpg.initialize(new Integer(bits).intValue(), new SecureRandom());

			/*
			 * Generate the rsa key pair
			 */
			rsaKeyPair = rsakpg.generateKeyPair();

			pubKey = rsaKeyPair.getPublic();
			privKey = rsaKeyPair.getPrivate();

		} catch (Exception e) {
			errorCode = "10010007";
			return "Error Msg:" + e.getMessage();
		}

		X509Certificate x509;
		try {

			String issueDN = "CN=root,O=SampleOrg";

			/*
			 * Generate the certificate
			 */

			int year = 0;
			// The validity length is year * 12 + month months, which is one month here. A
			// certificate made on 31 January gets a notAfter of 28 or 29 February, because
			// Calendar clamps to the last day of the shorter month.
			int month = 1; // 0 - 11 （月份范围）

			X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();

			v3CertGen.setSubjectDN(new X509Name(dn));

			// A constant, so each certificate made here has the same serial, which
			// getSerialNumber2 reports as "A0000001" until an import replaces the chain.
			BigInteger serialNumber = new BigInteger(new Long(2684354561l).toString());
			if (serialNumber.compareTo(BigInteger.ZERO) <= 0)
				throw new IllegalArgumentException("serial number must be a positive integer");
			v3CertGen.setSerialNumber(serialNumber);

			Long currentDate = new Long(new Date().getTime());

			Date startDate = new Date(currentDate.longValue());
			Calendar ca = Calendar.getInstance();
			ca.setTime(startDate);
			ca.add(Calendar.MONTH, year * 12 + month);

			Date lastYear = ca.getTime();
			v3CertGen.setNotBefore(new Date(currentDate.longValue()));
			v3CertGen.setNotAfter(lastYear);

			try {
				// Re-parses the encoded key as SubjectPublicKeyInfo and rebuilds it with the
				// default RSA KeyFactory. Any failure becomes IllegalArgumentException, which the
				// outer catch reports as 10010002.
				ByteArrayInputStream is = new ByteArrayInputStream(pubKey.getEncoded());
				ASN1InputStream as = new ASN1InputStream(is);
				v3CertGen.setPublicKey(java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(
						SubjectPublicKeyInfo.getInstance((ASN1Sequence) as.readObject()).getEncoded())));
			} catch (Exception e) {
				throw new IllegalArgumentException("unable to process key - " + e.toString());
			}

			// The issuer name is fixed and differs from the subject dn, even though the
			// certificate is signed with the subject's own private key.
			X509Name iss = new X509Name(issueDN);
			v3CertGen.setIssuerDN(iss);

			try {
				v3CertGen.setSignatureAlgorithm(algorithm);
			} catch (Exception e) {
				throw new IllegalArgumentException("Unknown signature type requested");
			}

			x509 = v3CertGen.generate(privKey);

		} catch (Exception e) {
			errorCode = "10010002";
			return "Error Msg:" + e.getMessage();
		}

		try {
			// setKeyEntry needs a certificate chain to store a private key, so the single
			// self-signed certificate serves as that chain.
			Certificate[] chain = new X509Certificate[1];
			chain[0] = x509;

			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty keystore, and MODE_PRIVATE overwrites the file
			// below, so any earlier entries in android.bks are lost.
			keyStore.load(null, null);
			// The same password protects both the entry and the file, and importCertificate and
			// signData need it to recover the key.
			keyStore.setKeyEntry("InfosecAlias", privKey, password.toCharArray(), chain);

			//需要写入文件，才会写入密钥库中去
			FileOutputStream os = context.openFileOutput("android.bks", Context.MODE_PRIVATE);
			try {
				keyStore.store(os, password.toCharArray());
			} finally {
				os.close();
			}
		} catch (Exception e) {
			errorCode = "10010003";
			return "Error Msg:" + e.getMessage();
		}

		// 制造CSR
		try {

			String signatureAlgorithm = algorithm;
			X500Principal subjectName = new X500Principal(dn);
			PublicKey key = rsaKeyPair.getPublic();

			// Signed with the new private key, with no request attributes.
			org.bouncycastle.jce.PKCS10CertificationRequest req = new org.bouncycastle.jce.PKCS10CertificationRequest(signatureAlgorithm, subjectName, key, null, rsaKeyPair.getPrivate());

			//置为sha1WithRSA
			org.bouncycastle.asn1.x509.AlgorithmIdentifier alg = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"));
			// Reflection overwrites the private sigAlgId field declared on CertificationRequest
			// after signing, putting in the commented identifier. A library without that field
			// throws NoSuchFieldException, reported as 10010099.
			Class classRef = org.bouncycastle.asn1.pkcs.CertificationRequest.class;
			Field signatureAlgorithmField = classRef.getDeclaredField("sigAlgId");
			signatureAlgorithmField.setAccessible(true);
			signatureAlgorithmField.set(req, alg);

			byte b[] = req.getEncoded();

			PrintStream print = System.out;
			new String(b).toString();

			// On success the result carries no "Error Msg:" prefix and errorCode stays "00000000".
			byte sign[] = Base64.encode(b);
			return new String(sign).toString();
		} catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			errorCode = "10010099";
			return "Error Msg:" + ex.getMessage();
		}
	}

	/**
	 * Decodes Base64 certificate data, then stores the parsed certificates as the new chain of the
	 * existing key, keeping the private key. Returns errorCode, which is "00000000" on success.
	 */
	public final String importCertificate(String cert, String password) {

		errorCode = "00000000";
		if (cert == null || cert.trim().length() == 0 || password == null || password.trim().length() <= 0) {
			errorCode = "10020001";
			return "Error Msg:参数错误";
		}

		try {
			ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(cert.getBytes()));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> c = cf.generateCertificates(is);
			// Chain order is the order in which the factory reads the certificates from the input.
			Certificate[] certs = new X509Certificate[c.size()];
			c.toArray(certs);

			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

			FileInputStream is1 = context.openFileInput("android.bks");
			try {
				// A missing file or a wrong password fails here and lands in the generic catch as
				// 10020099.
				keyStore.load(is1, password.toCharArray());
			} finally {
				is1.close();
			}

			PrivateKey key = (PrivateKey) keyStore.getKey("InfosecAlias", password.toCharArray());
			keyStore.setKeyEntry("InfosecAlias", key, password.toCharArray(), certs);

			//需要写入文件，才会写入密钥库中去
			FileOutputStream os = context.openFileOutput("android.bks", Context.MODE_PRIVATE);

			try {
				keyStore.store(os, password.toCharArray());
			} finally {
				os.close();
			}
			return errorCode;

		} catch (CertificateParsingException ce) {
			errorCode = "10020012";
			return "Error Msg:" + ce.getMessage();
		} catch (Exception ex) {
			errorCode = "10020099";
			return "Error Msg:" + ex.getMessage();
		}
	}

	/**
	 * Loads the keystore with a null password, which skips the integrity check, and reads only the
	 * first alias. Returns the serial as uppercase hex, for example 2684354561 becomes "A0000001".
	 */
	public final String getSerialNumber2() {

		errorCode = "00000000";

		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream is1 = context.openFileInput("android.bks");
			try {
				keyStore.load(is1, null);
			} finally {
				is1.close();
			}

			String publicKeyHex = null;

			Enumeration<String> aliases = keyStore.aliases();
			if (aliases.hasMoreElements()) {
				String aliase = aliases.nextElement();
				X509Certificate x509cert = (X509Certificate) keyStore.getCertificate(aliase);
				return x509cert.getSerialNumber().toString(16).toUpperCase();
			}

			// With no aliases this returns null while errorCode stays "00000000".
			return publicKeyHex;
		} catch (KeyStoreException ke) {
			errorCode = "10030003";
			return "Error Msg:" + ke.getMessage();
		} catch (FileNotFoundException fe) {
			errorCode = "10030004";
			return "Error Msg:" + fe.getMessage();
		} catch (NoSuchAlgorithmException ne) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ne);
			errorCode = "10030005";
			return "Error Msg:" + ne.getMessage();
		} catch (CertificateException ce) {
			errorCode = "10030006";
			return "Error Msg:" + ce.getMessage();
		} catch (IOException ie) {
			errorCode = "10030008";
			return "Error Msg:" + ie.getMessage();
		} catch (Exception e) {
			errorCode = "10030099";
			return "Error Msg:" + e.getMessage();
		}
	}

	/**
	 * Signs data with SHA1WithRSA using the stored key, then assembles PKCS#7 signed data from
	 * byte pieces and returns it as Base64. The data goes only into the Signature. The message
	 * carries signerInfo.content, which is set to an empty array when null.
	 */
	public final String signData(byte data[], String password) {

		errorCode = "00000000";

		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream is1 = context.openFileInput("android.bks");
			try {
				keyStore.load(is1, password.toCharArray());
			} finally {
				is1.close();
			}

			Enumeration<String> aliases = keyStore.aliases();

			PrivateKey key = null;
			X509Certificate c = null;
			// Uses the certificate of the first key entry. If there is none, key and c stay null
			// and a later step throws into one of the catches.
			while (aliases.hasMoreElements()) {
				String aliase = aliases.nextElement();
				if (!keyStore.isKeyEntry(aliase))
					continue;
				key = (PrivateKey) keyStore.getKey("InfosecAlias", password.toCharArray());
				c = (X509Certificate) keyStore.getCertificate(aliase);
				PrintStream o = System.out;
				c.getSubjectDN().toString();
				break;
			}

			//Create a Signature object to sign the data
			Signature dsa = Signature.getInstance("SHA1WithRSA");
			//Initialize the signature
			dsa.initSign(key);

			//Supply the Signature Object With the data To be signed
			dsa.update(data);

			//将签名和算法包装成PKCS7格式

			byte[] sig = dsa.sign();

			// every change drops the signer info's cached encoding
			SignerInfo ency = new SignerInfo();
			// These fields feed the assembly below: the two algorithm strings become encoded
			// identifiers, issuerEncoded and serialNumber identify the signer certificate, and
			// certificates are embedded.
			ency.digestAlgorithm = "1.3.14.3.2.26";
			ency.cachedEncoding = null;
			ency.digestEncryptionAlgorithm = "1.2.840.113549.1.1.1";
			ency.cachedEncoding = null;
			ency.issuerEncoded = c.getIssuerX500Principal().getEncoded();
			ency.cachedEncoding = null;
			ency.serialNumber = c.getSerialNumber();
			ency.cachedEncoding = null;
			ency.signature = sig;
			ency.cachedEncoding = null;
			ency.certificates = new Certificate[]{c};
			ency.cachedEncoding = null;

			// Each block below fills a Pkcs7Message field only when it is null, so any value the
			// constructor already set is used as it stands.
			Pkcs7Message pkcs7Message = new Pkcs7Message(ency);

			//version    CMSVersion
			byte pkcs7Array[] = new byte[0];
			// Pieces are appended in order: version, digestAlgorithms, contentInfo, certificates,
			// signerInfos. The same version bytes also open the signer info at the
			// signerInfoBuffer step.
			byte structureBuffer[] = DerEncoder.concat(pkcs7Array, pkcs7Message.version);

			//digestAlgorithms
			if (pkcs7Message.digestAlgorithm == null) {
				// This encoding is used twice: inside the digestAlgorithms wrapper and again as
				// the signer info's digest algorithm.
				pkcs7Message.digestAlgorithm = Pkcs7Message.encodeAlgorithmIdentifier(pkcs7Message.signerInfo.digestAlgorithm);
			}
			if (pkcs7Message.digestAlgorithms == null) {
				pkcs7Message.digestAlgorithms = DerEncoder.wrap(49, pkcs7Message.digestAlgorithm);
			}
			structureBuffer = DerEncoder.concat(structureBuffer, pkcs7Message.digestAlgorithms);

			//contentInfo
			if (pkcs7Message.contentInfo == null) {
				pkcs7Message.contentInfo = Pkcs7Message.dataContentType;
				if (pkcs7Message.signerInfo.content == null) {
					pkcs7Message.signerInfo.content = new byte[0];
					pkcs7Message.signerInfo.cachedEncoding = null;
				}

				// contentInfo becomes wrap(48, dataContentType + wrap(160, wrap(4, content))).
				byte tempBuffer5[] = DerEncoder.wrap(160, DerEncoder.wrap(4, pkcs7Message.signerInfo.content));
				pkcs7Message.contentInfo = DerEncoder.concat(pkcs7Message.contentInfo, tempBuffer5);

				pkcs7Message.contentInfo = DerEncoder.wrap(48, pkcs7Message.contentInfo);
			}
			structureBuffer = DerEncoder.concat(structureBuffer, pkcs7Message.contentInfo);

			//pkcs7Message set Certificates
			if (pkcs7Message.certificates != null) {
				structureBuffer = DerEncoder.concat(structureBuffer, pkcs7Message.certificates);
			} else {
				if (pkcs7Message.signerInfo.certificates != null && pkcs7Message.signerInfo.certificates.length > 0) {
					Certificate[] certificates = pkcs7Message.signerInfo.certificates;
					pkcs7Message.certificates = new byte[0];
					for (int i = 0; i < certificates.length; i++) {
						// Certificate encodings are concatenated in array order, then wrapped once
						// with 160. Here there is exactly one certificate.
						pkcs7Message.certificates = DerEncoder.concat(pkcs7Message.certificates, certificates[i].getEncoded());
					}

					pkcs7Message.certificates = DerEncoder.wrap(160, pkcs7Message.certificates);
					structureBuffer = DerEncoder.concat(structureBuffer, pkcs7Message.certificates);
				}
			}

			//signerInfos

			//version    Version
			byte signerInfoBuffer[] = new byte[0];
			signerInfoBuffer = DerEncoder.concat(signerInfoBuffer, (pkcs7Message.version));

			//issuerAndSerialNumber
			if (pkcs7Message.issuerAndSerialNumber == null) {
				// Issuer bytes come from encodedIssuer() when present. Otherwise they come from
				// issuerName, or from a name rebuilt from issuerEncoded through X500Principal. If
				// neither is set, encodeName receives null.
				if (pkcs7Message.signerInfo.encodedIssuer() != null) {
					pkcs7Message.issuerAndSerialNumber = pkcs7Message.signerInfo.encodedIssuer();
				} else {
					String theName = null;
					if (pkcs7Message.signerInfo.issuerName != null) {
						theName = pkcs7Message.signerInfo.issuerName;
					} else if (pkcs7Message.signerInfo.issuerEncoded != null) {
						pkcs7Message.signerInfo.issuerName = new X500Principal(pkcs7Message.signerInfo.issuerEncoded).getName();
						theName = pkcs7Message.signerInfo.issuerName;
					}
					pkcs7Message.issuerAndSerialNumber = Pkcs7Message.encodeName(theName);
				}

				// toByteArray gives two's-complement bytes, so a serial with its top bit set gains
				// a leading zero. For example, 2684354561 encodes as the five bytes 00 A0 00 00
				// 01.
				byte tempBuffer2[] = DerEncoder.wrap(2, pkcs7Message.signerInfo.serialNumber.toByteArray());
				pkcs7Message.issuerAndSerialNumber = DerEncoder.concat(pkcs7Message.issuerAndSerialNumber, tempBuffer2);

				pkcs7Message.issuerAndSerialNumber = DerEncoder.wrap(48, pkcs7Message.issuerAndSerialNumber);
			}
			signerInfoBuffer = DerEncoder.concat(signerInfoBuffer, pkcs7Message.issuerAndSerialNumber);

			//digestAlgorithm     DigestAlgorithmIdentifier
			signerInfoBuffer = DerEncoder.concat(signerInfoBuffer, pkcs7Message.digestAlgorithm);

			pkcs7Message.digestEncryptionAlgorithm = Pkcs7Message.encodeAlgorithmIdentifier(pkcs7Message.signerInfo.digestEncryptionAlgorithm);

			//signatureAlgorithm      SignatureAlgorithmIdentifier
			signerInfoBuffer = DerEncoder.concat(signerInfoBuffer, pkcs7Message.digestEncryptionAlgorithm);

			// The raw signature bytes from dsa.sign() are wrapped with 4.
			pkcs7Message.encryptedDigest = DerEncoder.wrap(4, pkcs7Message.signerInfo.signature);

			// signature   SignatureValue
			signerInfoBuffer = DerEncoder.concat(signerInfoBuffer, pkcs7Message.encryptedDigest);

			//pkcs7Message signerInfos set cmssignerInfos
			signerInfoBuffer = DerEncoder.wrap(48, signerInfoBuffer);
			// The single signer info is wrapped with 48 and then 49, so it forms a one-element
			// group.
			signerInfoBuffer = DerEncoder.wrap(49, signerInfoBuffer);
			structureBuffer = DerEncoder.concat(structureBuffer, signerInfoBuffer);
			// The whole signed body is wrapped with 48, then 160. Next the signed-data type is
			// prepended and the result is wrapped with 48 to form the outermost structure.
			structureBuffer = DerEncoder.wrap(48, structureBuffer);
			structureBuffer = DerEncoder.wrap(160, structureBuffer);

			structureBuffer = DerEncoder.wrap(48, DerEncoder.concat(Pkcs7Message.signedDataContentType, structureBuffer));

			byte sign[] = Base64.encode(structureBuffer);
			return new String(sign).toString();
		} catch (InvalidKeyException ie) {
			// 10040005 is also used for NoSuchAlgorithmException, so the code alone does not tell
			// these two failures apart.
			errorCode = "10040005";
			return "Error Msg:" + ie.getMessage();
		} catch (SignatureException se) {
			errorCode = "10040015";
			return "Error Msg:" + se.getMessage();
		} catch (KeyStoreException ke) {
			errorCode = "10040003";
			return "Error Msg:" + ke.getMessage();
		} catch (FileNotFoundException fe) {
			// Caught ahead of IOException because it is a subclass, and the compiler requires that
			// order.
			errorCode = "10040004";
			return "Error Msg:" + fe.getMessage();
		} catch (UnrecoverableKeyException ue) {
			errorCode = "10040010";
			return "Error Msg:" + ue.getMessage();
		} catch (NoSuchAlgorithmException ne) {
			errorCode = "10040005";
			return "Error Msg:" + ne.getMessage();
		} catch (CertificateException ce) {
			errorCode = "10040006";
			return "Error Msg:" + ce.getMessage();
		} catch (IOException ie) {
			errorCode = "10040008";
			return "Error Msg:" + ie.getMessage();
		} catch (Exception e) {
			errorCode = "10040099";
			return "Error Msg:" + e.getMessage();
		}
	}
}
