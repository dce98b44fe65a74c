/*
 * Derives a session key from a shared key and a peer value, then uses that key to build
 * authenticators and to encrypt strings. getAuthenticator and encodeStringWithZcToHex follow one
 * path. The Unix-second time becomes big-endian bytes zs, and Ra goes through Hex.decode to give
 * R. calculateKWithQ then AES-decrypts R under the shared key to get z, and computes K as the
 * HMAC-SHA1 of zs keyed by the first 16 bytes of z. getAuthenticator hashes text, dn and K into a
 * "time|hex" string, while encodeStringWithZcToHex AES-encrypts a string under the first 16 bytes
 * of K. Every method is static and keeps no state between calls.
 */
package com.eldelor.wizsign.app.authProtocol;

import com.eldelor.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecureChannel {
	static final public String HmacAlgorithm = "HmacSHA1";
	static final public String HashAlgorithm = "SHA1";

	/**
	 * ECB with PKCS5 padding encrypts each 16-byte block on its own and always adds padding, so a
	 * 5-byte plaintext becomes 16 bytes and a 16-byte one becomes 32.
	 */
	static final public String CipherAlgorithm = "AES/ECB/PKCS5Padding";
	static final public String CipherAlgorithmShort = "AES";
	static final public String CipherAlgorithm2 = "SEED/CBC/PKCS5Padding";
	static final public String CipherAlgorithmShort2 = "SEED";

	private static final String TAG = "SecureChannel";


	public static SecretKey createKeyFromLongByteArray(
			byte[] longerSharedFormat) {
		// Only bytes 0 to 15 become the key, giving AES-128; an array shorter than 16 bytes makes
		// SecretKeySpec throw IllegalArgumentException.
		return new SecretKeySpec(longerSharedFormat, 0, 16, CipherAlgorithm);
	}

	public static byte[] generateQ(byte[] sharedKey, byte[] R)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec sharedKeySpec = new SecretKeySpec(sharedKey,
				CipherAlgorithmShort);
		byte[] Q = encode(R, sharedKeySpec);
		return Q;
	}

	public static int getTimeSince1970() {
		long timeInMillisecond = System.currentTimeMillis();
		long time_t = timeInMillisecond / 1000;
		return (int) time_t;
	}

	public static byte[] timeToBytes(int time_t) {
		// The decimal round trip yields the minimal two's-complement big-endian form: 1700000000
		// (0x6553F100) gives the 4 bytes 65 53 F1 00, and 100 gives the single byte 64.
		BigInteger bigInt = new BigInteger(Integer.toString(time_t), 10);
		return bigInt.toByteArray();
	}

	public static byte[] decode(byte[] ciphertext, SecretKey sk)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(CipherAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, sk);
		// A wrong key or damaged ciphertext usually surfaces here as BadPaddingException, and a
		// length that is not a multiple of 16 as IllegalBlockSizeException.
		byte[] decrypted = cipher.doFinal(ciphertext);
		return decrypted;
	}

	public static byte[] encode(byte[] plaintext, SecretKey sk)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(CipherAlgorithm);
		cipher.init(Cipher.ENCRYPT_MODE, sk);
		byte[] encrypted = cipher.doFinal(plaintext);
		return encrypted;
	}

	public static byte[] calculateK(byte[] Q, byte[] z)
			throws InvalidKeyException, NoSuchAlgorithmException {

		Mac hmac = Mac.getInstance(HmacAlgorithm);
		SecretKey mackey = createKeyFromLongByteArray(z);
		hmac.init(mackey);

		// HMAC-SHA1 yields 20 bytes, enough for the 16-byte AES key that encodeStringWithZcToHex
		// cuts from K.
		byte[] K = hmac.doFinal(Q);

		return K;
	}

	public static byte[] calculateKWithQ(byte[] zs, byte[] R, byte[] sharedKey)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec sharedKeySpec = new SecretKeySpec(sharedKey,
				CipherAlgorithmShort);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Hex.encode(sharedKeySpec.getEncoded(), baos);
		baos.toString();

		// z must decrypt to at least 16 bytes, since calculateK keys the HMAC with its first 16;
		// zs then fills calculateK's Q parameter, so the time bytes are the HMAC message.
		byte[] z = decode(R, sharedKeySpec);

		baos = new ByteArrayOutputStream();
		Hex.encode(z, baos);
		baos.toString();

		byte[] K = calculateK(zs, z);

		baos = new ByteArrayOutputStream();
		Hex.encode(z, baos);
		baos.toString();

		return K;
	}

	// calculateAuthenticator
	public static String calculateAuthenticator(int time_t, String txt,
			String dn, byte[] K) throws IOException, NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance(HashAlgorithm);
		// Bytes come from the platform default charset and are fed as txt, dn, K; a different
		// charset or order gives a different digest.
		md.update(txt.getBytes());
		md.update(dn.getBytes()); // dn
		md.update(K); // k
		byte[] sha1 = md.digest();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Hex.encode(sha1, baos);
		// Formatting the stream calls its toString, so time 1700000000 gives "1700000000|"
		// followed by the 40 hex digits of the SHA-1.
		return String.format("%d|%s", time_t, baos);
	}

	// getAuthenticator
	public static String getAuthenticator(String Ra, String txt, String dn,
			byte[] sharedKey, int time_t) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// The same time_t goes into K as zs and also prefixes the result, so both depend on this
		// one value.
		byte[] zs = timeToBytes(time_t);
		byte[] R = Hex.decode(Ra);

		byte[] K = calculateKWithQ(zs, R, sharedKey);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Hex.encode(zs, baos);
		baos.toString();

		baos = new ByteArrayOutputStream();
		Hex.encode(R, baos);
		baos.toString();

		baos = new ByteArrayOutputStream();
		Hex.encode(K, baos);
		baos.toString();

		return calculateAuthenticator(time_t, txt, dn, K);
	}

	// encodeStringWithZcToHex
	public static byte[] encodeStringWithZcToHex(String Ra, String from,
			byte[] sharedKey, int time_t) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		byte[] zs = timeToBytes(time_t);
		byte[] R = Hex.decode(Ra);

		byte[] K = calculateKWithQ(zs, R, sharedKey);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Hex.encode(zs, baos);
		baos.toString();

		baos = new ByteArrayOutputStream();
		Hex.encode(R, baos);
		baos.toString();

		baos = new ByteArrayOutputStream();
		Hex.encode(R, baos);
		baos.toString();

		// K is 20 bytes, and its first 16 form the AES-128 key; from is turned into bytes with the
		// default charset, and the raw ciphertext is returned.
		SecretKeySpec sharedKeySpec = new SecretKeySpec(K, 0, 16,
				CipherAlgorithmShort);

		byte[] encoded = encode(from.getBytes(), sharedKeySpec);

		baos = new ByteArrayOutputStream();
		Hex.encode(encoded, baos);

		return encoded;
	}

}
