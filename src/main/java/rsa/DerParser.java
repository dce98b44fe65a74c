/*
 * Checks an RSA PKCS#1 v1.5 signature and returns an int code. verify rebuilds the modulus and
 * exponent with toBigInteger and recovers the padded block with modPow. It then checks the padding
 * and compares the payload with the data itself, or with a DigestInfo built for each listed
 * algorithm. Codes: 0 match, -1 key or signature out of range, -2 bad padding, -3 no payload
 * match, -4 any exception.
 */
package rsa;

import asn1.RsaKeyParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

// RSA PKCS#1 v1.5 signature check with a public key parsed into 32-bit words (least significant word first).
public final class DerParser {
	public int verify(RsaKeyParser key, byte[] data, byte[] signature) {
		try {
			BigInteger n = toBigInteger(key.modulus);
			BigInteger e = toBigInteger(key.exponent);
			BigInteger s = new BigInteger(1, signature);
			if (n.signum() <= 0 || s.compareTo(n) >= 0) {
				return -1;
			}
			byte[] em = s.modPow(e, n).toByteArray();
			int k = (n.bitLength() + 7) / 8;
			byte[] block = new byte[k];
			// toByteArray may add a leading sign zero or drop leading zeros, so this right-aligns
			// it into k bytes. For k=256, a 257-byte array skips its first byte; a 255-byte array
			// lands at offset 1, leaving block[0] at 0.
			System.arraycopy(em, Math.max(0, em.length - k), block, Math.max(0, k - em.length), Math.min(k, em.length));
			// 00 01 FF .. FF 00 payload
			if (block[0] != 0 || block[1] != 1) {
				return -2;
			}
			int i = 2;
			while (i < k && block[i] == (byte) 0xff) {
				i++;
			}
			// i starts at 2, so i>=10 demands at least eight 0xFF bytes, and the zero separator
			// must come before the end.
			if (i < 10 || i >= k || block[i] != 0) {
				return -2;
			}
			byte[] payload = Arrays.copyOfRange(block, i + 1, k);
			// A payload equal to the raw data is accepted without hashing.
			if (Arrays.equals(payload, data)) {
				return 0;
			}
			// DigestInfo: the payload is the algorithm's DER prefix followed by the digest
			String[] algorithms = {"SHA-256", "SHA-1", "SHA-512", "SHA-384", "MD5"};
			byte[][] prefixes = {prefix(0x31, 0x01, 0x20),
					{0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14},
					prefix(0x51, 0x03, 0x40), prefix(0x41, 0x02, 0x30),
					{0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10}};
			for (int a = 0; a < algorithms.length; a++) {
				byte[] digest = MessageDigest.getInstance(algorithms[a]).digest(data);
				// The prefix followed by the digest must match the whole payload.
				byte[] expected = Arrays.copyOf(prefixes[a], prefixes[a].length + digest.length);
				System.arraycopy(digest, 0, expected, prefixes[a].length, digest.length);
				if (Arrays.equals(payload, expected)) {
					return 0;
				}
			}
			return -3;
		} catch (Exception ex) {
			return -4;
		}
	}

	/**
	 * Fills the length, oid and digestLength bytes of a template that three algorithms share.
	 */
	private static byte[] prefix(int length, int oid, int digestLength) {
		return new byte[] {0x30, (byte) length, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65,
				0x03, 0x04, 0x02, (byte) oid, 0x05, 0x00, 0x04, (byte) digestLength};
	}

	private static BigInteger toBigInteger(int[] words) {
		BigInteger value = BigInteger.ZERO;
		for (int i = words.length - 1; i >= 0; i--) {
			// Words are least significant first, so the loop starts at the top word. The mask
			// reads each word as unsigned, so {1, 2} gives 2·2^32 + 1.
			value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xffffffffL));
		}
		return value;
	}
}
