/*
 * Cryptographic helpers for a client: it RSA-encrypts data under a server certificate's public
 * key, checks hex-encoded certificates against an embedded PEM certificate and against a hostname,
 * and offers SHA-256, PBKDF2 key derivation, AES key generation and AES in GCM and CBC modes. Hex
 * conversion and the all-zero input checks come from AuthenticationUtils. The static initializer
 * registers the Spongy Castle provider when the class loads, and every lookup that names the "SC"
 * provider depends on that. The public AES methods are thin wrappers that choose a mode and
 * delegate to private methods, which validate key and IV lengths before building the cipher.
 */
package com.welrotec.gmcc.richclient.internal.crypto;

import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.ISO7816d4Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class CryptoUtils {

	@SuppressWarnings("unused")
	private static final String TAG = CryptoUtils.class.getSimpleName();

	// Trusted CA certificates in PEM format.
	private static final String certificates[] = {
			"-----BEGIN CERTIFICATE-----\r\n"
			+ "MIIEJzCCAw+gAwIBAgIMR3MEC+g+qrTwpBFtMA0GCSqGSIb3DQEBCwUAMGoxCzAJ\r\n"
			+ "BgNVBAYTAkZSMQ4wDAYDVQQHDAVUb3VyczEQMA4GA1UECgwHR2VtYWx0bzE5MDcG\r\n"
			+ "A1UEAwwwR2VtYWx0byBCdXNpbmVzcyBTb2x1dGlvbnMgQ2VydGlmaWNhdGUgQXV0\r\n"
			+ "aG9yaXR5MB4XDTE1MDEyODEyNTQxNFoXDTI1MDEyNzEyNTUxNFowbDELMAkGA1UE\r\n"
			+ "BhMCU0cxEDAOBgNVBAoMB0dlbWFsdG8xGTAXBgNVBAsMEE1vYmlsZSBNYXJrZXRp\r\n"
			+ "bmcxMDAuBgNVBAMMJ0dNQ0MgR2VtYWx0byBTQUFTIENlcnRpZmljYXRlIEF1dGhv\r\n"
			+ "cml0eTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAIZfnP+ZNVY86eNi\r\n"
			+ "g1zIaAbMiA1Z38pMEGxCyMDZzjGIj1Cbx/lmQkAiU8nmWY4OIKnu4I0/NPv1EClU\r\n"
			+ "mn4dCDOU8rEN57K85MoDuXr+rVm/sUz99SE6AEDeoYgMJ97XClKvlRKXRxuuoklO\r\n"
			+ "4gnm6L8DJKyCVsFyVsr8+JHK6cawbhzIien3lmMJs5JBGR8liNpI69zuOg6yJw2H\r\n"
			+ "Umz3YpaysLQTNt9leT6bla2PeTaQc70N586HX3Bk3IOsMTNV2Y/7oWrViIMf3agP\r\n"
			+ "9PCTg0cYtKd4xE5d1aBbKPO1i4qLQgzuzwMuthzvVp6MJONdGuMyxqbbqBt7PFRv\r\n"
			+ "dg0hsE0CAwEAAaOByjCBxzASBgNVHRMBAf8ECDAGAQH/AgEAMB0GA1UdDgQWBBTj\r\n"
			+ "hjj/l+RqOvAqDe/G+hMz8oGpIjAfBgNVHSMEGDAWgBR3VfWnLWVDUohSlYrzg23y\r\n"
			+ "YaA2bjAOBgNVHQ8BAf8EBAMCAQYwYQYDVR0fBFowWDBWoFSgUoZQaHR0cDovL2Ny\r\n"
			+ "bC1icGtpLmdlbWFsdG8uY29tL0NSTC9HZW1hbHRvQnVzaW5lc3NTb2x1dGlvbnND\r\n"
			+ "ZXJ0aWZpY2F0ZUF1dGhvcml0eS5jcmwwDQYJKoZIhvcNAQELBQADggEBAIEL8DDO\r\n"
			+ "CsZzR9304H/NlYi3h/lHBCIadHK/XjS2K9o4bNcV7MLxF7ux8rdE40DzoYwSN1d4\r\n"
			+ "+ePDiPYjwR9AJFXOSHPu19nK318OFtgJ+fLhS84+f2GlcJFiO9Ec7gn3Dg+ONvGV\r\n"
			+ "+voUKs1JX36sxnlhVqjsbEsQ1UaCeBJpY0bvl8KZZSywAnz5D/txoxhVWsij+b4j\r\n"
			+ "IsowJl1JDhcHi6t6PwsyELzzXhpDDgauVq0RSeq10x+Lkqaec/KMiQzxOWcgknAP\r\n"
			+ "GOdVrRRFxYWxUGCOEiH2LJeMG1hBPxrd7TA2/dsxOKw1VT80cthdUCSGypefamt+\r\n"
			+ "Gk3aCwn2PSZKHRQ=\r\n"
			+ "-----END CERTIFICATE-----"
	};

	static {
		// Runs once at class load, before any static method can execute, so the "SC" lookups below
		// find the provider; Security.addProvider returns -1 and adds nothing if a provider of
		// that name is already installed.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Private constructor: the class has only static members and is never instantiated.
	 */
	private CryptoUtils() {
	}

	public static String encryptWithCertificate(String serverCertificate,
			byte[] data) throws CryptoException {
		// The hex string is decoded and parsed by parseCertificate, so malformed input surfaces as
		// CryptoException.
		X509Certificate certificate = parseCertificate(serverCertificate);
		// getEncoded yields the X.509 SubjectPublicKeyInfo bytes, the form rsaEncrypt rebuilds
		// through X509EncodedKeySpec.
		byte[] key = certificate.getPublicKey().getEncoded();
		// PKCS#1 v1.5 caps the plaintext at the modulus size minus 11 bytes, so a 2048-bit key
		// accepts at most 256 - 11 = 245 bytes of data.
		byte[] encryptedData = rsaEncrypt(key, data);
		return AuthenticationUtils.bytesToHex(encryptedData, "");
	}

	public static SecretKey generateAesKey() throws CryptoException {
		SecretKey aesKey = null;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES", "SC");
			// 128 bits gives a 16-byte key, one of the lengths the AES methods in this class
			// accept.
			kgen.init(128, new SecureRandom());
			aesKey = kgen.generateKey();
		} catch (NoSuchAlgorithmException e) {
			// Both lookup failures are rethrown as CryptoException, keeping the original exception
			// as the cause.
			throw new CryptoException(e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			throw new CryptoException(e.getMessage(), e);
		}

		return aesKey;
	}

	/**
	 * Verifies the certificate chain
	 * 
	 * @param hexCertificate
	 *            Certificate to verify in hex string.
	 * 
	 * @return true if the certificate is verified, false otherwise.
	 * 
	 * @throws CryptoException
	 */
	public static boolean verifyCertificateChain(String hexCertificate)
			throws CryptoException {

		boolean certificateValid = false;

		Algorithm algorithm = Algorithm.RSA;
		try {
			CertificateFactory factory = CertificateFactory
					.getInstance("X.509");
			// The bound i <= 0 visits only index 0, the single entry of the certificates array.
			for (int i = 0; i <= 0; i++) {
				String certificate = certificates[i];
				// The PEM text is plain ASCII, so converting it with the default charset yields
				// the same bytes on any platform.
				Certificate cert = factory.generateCertificate(new ByteArrayInputStream(certificate.getBytes()));
				
				byte[] key = cert.getPublicKey().getEncoded();
				// Returns true only when the supplied certificate is signed by the embedded
				// certificate's RSA key and is within its validity period; the loop stops at the
				// first match.
				certificateValid = verifyCertificate(key, AuthenticationUtils.hexToBytes(hexCertificate), algorithm);
				if (certificateValid)
					break;

			}
		} catch (CertificateException e) {
			throw new CryptoException(e.getMessage(), e);
		}

		return certificateValid;
	}

	/**
	 * Returns true if the certificate is valid for the hostname specified
	 * 
	 * @param hostname
	 *            hostname to validate
	 * @param hexCertificate
	 *            certificate to check in hex string encoding
	 * 
	 * @return true if the certificate is valid for the host supplied, else false
	 */
	public static boolean isCertificateValidForHost(final String hostname,
			final String hexCertificate) {

		boolean valid = false;
		byte[] certBytes = AuthenticationUtils.hexToBytes(hexCertificate);

		ByteArrayInputStream ba = new ByteArrayInputStream(certBytes);

		try {
			CertificateFactory cf = CertificateFactory
					.getInstance("X.509", "SC");
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(ba);
			// StrictHostnameVerifier throws SSLException on a mismatch, and its wildcards cover a
			// single label: "*.example.com" matches "a.example.com" but not "a.b.example.com".
			new StrictHostnameVerifier().verify(hostname, cert);
			// Reached only when parsing and hostname matching both succeed; any exception in the
			// try skips this line and the method returns false.
			valid = true;
		} catch (GeneralSecurityException | SSLException e) {
		}

		return valid;
	}

	/**
	 * Verifies certificate given as input parameter
	 * 
	 * @param key
	 *            Public key in X.509 format.
	 * @param crtData
	 *            Certificate data in raw binary format.
	 * @param algorithm
	 *            The certificate algorithm
	 * @return if the certificate is verified
	 * @throws CryptoException
	 */
	private static boolean verifyCertificate(byte[] key, byte[] crtData,
			Algorithm algorithm) throws CryptoException {

		// These guards throw IllegalArgumentException, not CryptoException, so callers that catch
		// only CryptoException will not intercept them.
		if (AuthenticationUtils.isAllZero(key)
				|| AuthenticationUtils.isAllZero(crtData))
			throw new IllegalArgumentException(
					"Public key or certificate data should not be "
							+ "null or empty.");

		boolean certificateValid = false;

		try {
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(key);
			String algorithmName = "";

			// Maps the enum to the KeyFactory algorithm name; any other constant throws instead of
			// proceeding with an empty name.
			switch (algorithm) {
			case ECDSA:
				algorithmName = "ECDSA";
				break;
			case RSA:
				algorithmName = "RSA";
				break;
			default:
				throw new CryptoException("CertificateAlgorithm " + algorithm
						+ " not supported");
			}

			KeyFactory keyFactory = KeyFactory.getInstance(algorithmName, "SC");
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

			CertificateFactory factory = CertificateFactory
					.getInstance("X.509", "SC");
			X509Certificate parentCertificate = (X509Certificate) factory
					.generateCertificate(new ByteArrayInputStream(crtData));
			// verify checks the certificate's signature against the issuer key and throws on
			// mismatch.
			parentCertificate.verify(publicKey);
			// checkValidity throws when the current time is outside the certificate's
			// notBefore–notAfter window, so an expired but correctly signed certificate still
			// yields false.
			parentCertificate.checkValidity();

			// Set only after both checks pass; every GeneralSecurityException leaves the result
			// false rather than propagating.
			certificateValid = true;
		} catch (GeneralSecurityException e) {
		}

		return certificateValid;
	}

	public static byte[] sha256(byte[] data) throws CryptoException {

		if (AuthenticationUtils.isAllZero(data))
			throw new IllegalArgumentException(
					"Data should not be null or empty.");

		byte[] digest;
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256", "SC");
			sha256.update(data);
			// The SHA-256 digest is always 32 bytes, whatever the input length.
			digest = sha256.digest();
		} catch (NoSuchAlgorithmException e) {
			// The provider exception is not kept as a cause here, unlike generateAesKey.
			throw new CryptoException(
					"Unable to generate SHA256 data.");
		} catch (NoSuchProviderException e) {
			throw new CryptoException(
					"Unable to generate SHA256 data.");
		}

		return digest;
	}

	public static byte[] deriveKey(byte key[], byte salt[]) {
		final int NUM_ITERATIONS = 100;
		final int KEY_LENGTH = 128;

		PKCS5S2ParametersGenerator pbkdf2Generator;
		// PBKDF2 with HMAC-SHA256 as the pseudorandom function.
		pbkdf2Generator = new PKCS5S2ParametersGenerator(new SHA256Digest());

		pbkdf2Generator.init(key, salt, NUM_ITERATIONS);
		// Asking for 128 bits returns a 16-byte key after 100 iterations, sized to fit the 16-byte
		// AES key accepted by processAesGcm and processAesCbc.
		return ((KeyParameter) pbkdf2Generator
				.generateDerivedMacParameters(KEY_LENGTH)).getKey();
	}

	public static byte[] decryptAesGcm(byte[] key, byte[] iv, byte[] data)
			throws CryptoException {
		// In decrypt mode GCM checks the authentication tag, and a tag mismatch throws a
		// GeneralSecurityException, which processAesGcm reports as CryptoException.
		return processAesGcm(key, iv, data, Cipher.DECRYPT_MODE);
	}

	private static byte[] processAesGcm(byte[] key, byte[] iv, byte[] data,
			int cipherMode) throws CryptoException {
		if (AuthenticationUtils.isAllZero(key)
				|| AuthenticationUtils.isAllZero(data))
			throw new IllegalArgumentException(
					"Key or data should not be " + "null or empty!");

		// The three accepted lengths correspond to AES-128, AES-192 and AES-256.
		if (key.length != 16 && key.length != 24 && key.length != 32)
			throw new IllegalArgumentException(
					"Key length has to be either 16, 24, or 32!");

		if (iv == null)
			throw new IllegalArgumentException("iv can't be null");

		// A 16-byte IV is demanded here for GCM as well as for CBC.
		if (iv.length != 16)
			throw new IllegalArgumentException("iv length has to be 16!");

		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

		try {
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding", "SC");
			c.init(cipherMode, keySpec, new IvParameterSpec(iv));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(
					"Error in AESGCMNoPadding algorithm.");
		}
	}

	private static X509Certificate parseCertificate(String hexCertificate)
			throws CryptoException {

		X509Certificate certificate = null;
		try {

			byte[] b = AuthenticationUtils.hexToBytes(hexCertificate);
			ByteArrayInputStream byteInput = new ByteArrayInputStream(b);
			// The byte array is wrapped in a BufferedInputStream before CertificateFactory parses
			// it.
			BufferedInputStream bufInput = new BufferedInputStream(byteInput);
			CertificateFactory cf = CertificateFactory
					.getInstance("X.509", "SC");
			certificate = (X509Certificate) cf
					.generateCertificate(bufInput);

		} catch (CertificateException e) {
			// Parse errors and a missing provider both become CryptoException with the original as
			// cause.
			throw new CryptoException(e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			throw new CryptoException(e.getMessage(), e);
		}

		return certificate;
	}

	private static byte[] rsaEncrypt(byte[] key, byte[] data)
			throws CryptoException {
		if (AuthenticationUtils.isAllZero(key)
				|| AuthenticationUtils.isAllZero(data))
			throw new IllegalArgumentException(
					"Private key or data should not be null or empty.");

		Cipher c;
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA", "SC");

			PublicKey pubKey = kf.generatePublic(new X509EncodedKeySpec(key));
			// No provider is named, so the JCE picks the first installed provider in preference
			// order that supports this transformation.
			c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, pubKey);
			// Encryption uses the public key; with PKCS#1 v1.5 padding the output length equals
			// the modulus size, for example 256 bytes for a 2048-bit key.
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Unable to decrypt!");
		}
	}

	public static byte[] encryptAesCbc(byte[] key, byte[] iv, byte[] data)
			throws CryptoException {
		// PKCS5 padding rounds the ciphertext up to the next 16-byte block and adds a full block
		// when the input is already aligned: 20 bytes encrypt to 32, and 16 bytes also encrypt to
		// 32.
		return processAesCbc(key, iv, data, Cipher.ENCRYPT_MODE);
	}

	private static byte[] processAesCbc(byte[] key, byte[] iv, byte[] data,
			int cipherMode) throws CryptoException {
		if (AuthenticationUtils.isAllZero(key)
				|| AuthenticationUtils.isAllZero(data))
			throw new IllegalArgumentException(
					"Key or data should not be " + "null or empty!");

		if (key.length != 16 && key.length != 24 && key.length != 32)
			throw new IllegalArgumentException(
					"Key length has to be either 16, 24, or 32!");

		if (iv == null)
			throw new IllegalArgumentException("iv can't be null");

		if (iv.length != 16)
			throw new IllegalArgumentException("iv length has to be 16!");

		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

		try {
			Cipher c = Cipher.getInstance(
					"AES/CBC/PKCS5Padding", "SC");
			c.init(cipherMode, keySpec, new IvParameterSpec(iv));
			// When decrypting with a wrong key or IV, the padding check usually fails with
			// BadPaddingException, which the catch below turns into CryptoException.
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(
					"Error in AESCBCPKCS5Padding algorithm.");
		}
	}

	/**
	 * Uses the lightweight Spongy Castle API directly rather than a JCE Cipher, with ISO 7816-4
	 * padding: a 0x80 byte followed by zeros up to the block boundary.
	 */
	private static byte[] decryptAesCbcIso7816(byte[] key, byte[] iv,
			byte[] data, int cipherMode) throws CryptoException {
		if (AuthenticationUtils.isAllZero(key)
				|| AuthenticationUtils.isAllZero(data))
			throw new IllegalArgumentException(
					"Key or data should not be " + "null or empty!");

		if (key.length != 16 && key.length != 24 && key.length != 32)
			throw new IllegalArgumentException(
					"Key length has to be either 16, 24, or 32!");

		if (iv == null)
			throw new IllegalArgumentException("iv can't be null");

		if (iv.length != 16)
			throw new IllegalArgumentException("iv length has to be 16!");

		ISO7816d4Padding padding = new ISO7816d4Padding();
		PaddedBufferedBlockCipher bc = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new AESEngine()), padding);
		ParametersWithIV key_spec = new ParametersWithIV(new KeyParameter(key),
				iv);
		// The first argument false sets the cipher to decrypt.
		bc.init(false, key_spec);
		// The buffer gets the upper-bound size because the padding length is known only once
		// doFinal has stripped it.
		byte[] returnArray = new byte[bc.getOutputSize(data.length)];
		int outputLengthActual = bc.processBytes(data, 0, data.length,
				returnArray, 0);
		try {
			// doFinal writes the last block after the bytes already produced and returns how many
			// bytes remain once padding is removed; a bad padding marker throws
			// InvalidCipherTextException.
			int outputLengthActual2 = bc.doFinal(returnArray,
					outputLengthActual);
			// Trims the buffer to the real plaintext length; a 32-byte ciphertext that hid 20
			// bytes of data returns 20 bytes.
			return Arrays.copyOfRange(returnArray, 0,
					outputLengthActual + outputLengthActual2);
		} catch (DataLengthException e) {
			throw new CryptoException(
					"Error in AESCBCISO7816D4Padding algorithm.");
		} catch (IllegalStateException e) {
			throw new CryptoException(
					"Error in AESCBCISO7816D4Padding algorithm.");
		} catch (InvalidCipherTextException e) {
			throw new CryptoException(
					"Error in AESCBCISO7816D4Padding algorithm.");
		}
	}

	public static byte[] decryptAesCbc(byte[] key, byte[] iv, byte[] data)
			throws CryptoException {
		// Shares the validation and cipher setup of encryptAesCbc, so the same key, IV and padding
		// must be used on both sides.
		return processAesCbc(key, iv, data, Cipher.DECRYPT_MODE);
	}

	public static byte[] decryptAesCbcIso7816Padded(byte[] key, byte[] iv,
			byte[] data) throws CryptoException {
		// Decrypts CBC data that was padded with the ISO 7816-4 scheme instead of PKCS5.
		return decryptAesCbcIso7816(key, iv, data, Cipher.DECRYPT_MODE);
	}
}
