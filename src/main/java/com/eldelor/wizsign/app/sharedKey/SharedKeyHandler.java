/*
 * Decrypts and checks a message protected by a shared secret. calculateK turns the stored secret z
 * and the timestamp at the front of ktext into a 20-byte HMAC-SHA1 key k, and the caller then
 * passes k to one of the decode overloads. Each decode first rejects a sender timestamp too far
 * from the moment this handler was created. It then AES-decrypts the text with the first 16 bytes
 * of k, and returns the plaintext only when a SHA-1 over plaintext, mtext and k matches the digest
 * carried in key. The two overloads differ only in how etext is encoded and how the plaintext
 * bytes become a String.
 */
package com.eldelor.wizsign.app.sharedKey;

import com.eldelor.util.encoders.Hex;
import com.eldelor.wizsign.others.LogM;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

public class SharedKeyHandler {
	/**
	 * Algorithm name given to the HMAC key built in calculateK; decode builds its AES keys with
	 * its own name.
	 */
	public static final String Algorithm = "SEED";
	
	/**
	 * Allowed gap between this handler's clock and the sender's timestamp in decode; both sides of
	 * that comparison are whole seconds, and the product here is 10000.
	 */
	private static long TimeoutInSec = 10 * 1000;
	
	/**
	 * Seconds since the epoch, fixed once at construction, so every decode call measures the gap
	 * from when this handler was made, not from when decode runs.
	 */
	private long time = 0;
	
	public SharedKeyHandler() {
		time =  System.currentTimeMillis() / 1000;
	}
	
	public byte[] calculateK(SharedKeyDBHelper.SharedKeyTuple sk, String ktext) throws SharedKeyHandlerException {
		String k_z = sk.z;
		
		// ktext must start with a decimal timestamp ending at the first '|'; a missing '|' or
		// non-digit text throws here, before the try, so the error is not wrapped in
		// SharedKeyHandlerException.
		String strTimestamp = ktext.substring(0, ktext.indexOf("|"));
		long timestamp = Long.valueOf(strTimestamp, 10);
		
		
		try {
			Mac calculator = Mac.getInstance("HmacSHA1");
			LogM.d("[SEED]", "[SharedKeyHandler] calculateK() 1");
			// An odd-length hex z gets a leading zero so it decodes to whole bytes, e.g. "abc"
			// becomes "0abc", two bytes; only the first 16 decoded bytes form the key, and fewer
			// than 16 fails inside the try.
			calculator.init(new SecretKeySpec(Hex.decode(k_z.length() % 2 == 0 ? k_z : "0" + k_z), 0, 16, Algorithm)); // z is stored as BigInteger hex
			
			// The MAC input is the timestamp's minimal two's-complement bytes, e.g. 255 gives 00
			// FF; the 20-byte result is the k later passed to decode.
			byte[] k = calculator.doFinal(new BigInteger(Long.toString(timestamp, 10), 10).toByteArray());
			
			return k;
		} catch (Exception e) {
			throw new SharedKeyHandlerException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0223\u022d\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", true, e);
		}
	}
	
	/**
	 * Expects key as "seconds|hex SHA-1" and etext as Base64, and returns the plaintext read as
	 * UTF-8.
	 */
	public String decode(String etext, String key, String mtext, byte[] k) throws SharedKeyHandlerException {
		String stimeout = key.substring(0, key.indexOf("|"));
		
		long timeout = Long.valueOf(stimeout, 10);
		
		// E.g. time 1000 and a sent value of 990 give 10, which passes; differences from
		// -TimeoutInSec to +TimeoutInSec inclusive are accepted.
		long timespan = (time - timeout);
		
		if (timespan < -TimeoutInSec || TimeoutInSec < timespan) {
			throw new SharedKeyHandlerException("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb\ufffd\u00f0\ufffd \ufffd\ufffd\ufffd\ufffd(" + timespan + ")\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.", true);
		}
		
		byte[] dtext = null;
		
		try {
			Cipher decryptor = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Only the first 16 of k's bytes are the AES key; a wrong key, bad padding or bad
			// Base64 surfaces as an exception and is wrapped below.
			decryptor.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"));
			
			dtext = decryptor.doFinal(Base64.decode(etext));
		} catch (Exception e) {
			throw new SharedKeyHandlerException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0223\u022d\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", true, e);
		}
		
		// The received digest is the hex after the first '|' of key.
		byte[] mvac_rcv = Hex.decode(key.substring(key.indexOf("|") + 1));
		MessageDigest digest = null;
		
		try {
			digest = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {
			throw new SharedKeyHandlerException("\ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ae \ufffd\u02f0?\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", true, e);
		}
		
		// The order must match the sender's: decrypted bytes, then mtext in the platform default
		// charset, then all of k, including the 4 bytes AES did not use.
		digest.update(dtext);
		digest.update(mtext.getBytes());
		digest.update(k);
		
		byte[] mvac_snd = digest.digest();

		if (!MessageDigest.isEqual(mvac_rcv, mvac_snd)) {
			throw new SharedKeyHandlerException("\ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ae \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", true);
		}
		
		String plain = null;
		
		try {
			plain = new String(dtext, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SharedKeyHandlerException("\ufffd\ufffd\u0223\u022d\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd UTF-8\ufffd\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd \ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", true);
		}
		
		return plain;
	}
	
	
	/**
	 * Same checks as the other decode, but etext is hex rather than Base64.
	 */
	public String decode(String etext, byte[] k, String key, String mtext) throws SharedKeyHandlerException {
		String stimeout = key.substring(0, key.indexOf("|"));
		
		long timeout = Long.valueOf(stimeout, 10);
		
		long timespan = (time - timeout);
		
		if (timespan < -TimeoutInSec || TimeoutInSec < timespan) {
			throw new SharedKeyHandlerException("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb\ufffd\u00f0\ufffd \ufffd\ufffd\ufffd\ufffd(" + timespan + ")\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.", true);
		}
		
		byte[] dtext = null;
		
		try {
			Cipher decryptor = Cipher.getInstance("AES/ECB/PKCS5Padding");
			LogM.d("[SEED]", "[SharedKeyHandler] decode() 1");
			decryptor.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"));
			
			dtext = decryptor.doFinal(Hex.decode(etext));
		} catch (Exception e) {
			throw new SharedKeyHandlerException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0223\u022d\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", true, e);
		}
		
		byte[] mvac_rcv = Hex.decode(key.substring(key.indexOf("|") + 1));
		MessageDigest digest = null;
		
		try {
			digest = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {
			throw new SharedKeyHandlerException("\ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ae \ufffd\u02f0?\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", true, e);
		}
		
		digest.update(dtext);
		digest.update(mtext.getBytes());
		digest.update(k);
		
		byte[] mvac_snd = digest.digest();

		if (!MessageDigest.isEqual(mvac_rcv, mvac_snd)) {
			throw new SharedKeyHandlerException("같지 않음.", true);
		}

		// Unlike the other overload, no charset is named, so the platform default decodes the
		// bytes.
		String plain = new String(dtext);
		
		return plain;
	}
}
