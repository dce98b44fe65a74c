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
			System.arraycopy(em, Math.max(0, em.length - k), block, Math.max(0, k - em.length), Math.min(k, em.length));
			// 00 01 FF .. FF 00 payload
			if (block[0] != 0 || block[1] != 1) {
				return -2;
			}
			int i = 2;
			while (i < k && block[i] == (byte) 0xff) {
				i++;
			}
			if (i < 10 || i >= k || block[i] != 0) {
				return -2;
			}
			byte[] payload = Arrays.copyOfRange(block, i + 1, k);
			if (Arrays.equals(payload, data)) {
				return 0;
			}
			// DigestInfo: the digest is the payload's tail, its length tells the algorithm
			String[] algorithms = {"SHA-256", "SHA-1", "SHA-512", "SHA-384", "MD5"};
			for (String alg : algorithms) {
				byte[] digest = MessageDigest.getInstance(alg).digest(data);
				if (payload.length > digest.length
						&& Arrays.equals(Arrays.copyOfRange(payload, payload.length - digest.length, payload.length), digest)) {
					return 0;
				}
			}
			return -3;
		} catch (Exception ex) {
			return -4;
		}
	}

	private static BigInteger toBigInteger(int[] words) {
		BigInteger value = BigInteger.ZERO;
		for (int i = words.length - 1; i >= 0; i--) {
			value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xffffffffL));
		}
		return value;
	}
}
