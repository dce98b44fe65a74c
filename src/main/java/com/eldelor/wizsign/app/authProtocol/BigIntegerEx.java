package com.eldelor.wizsign.app.authProtocol;

import java.math.BigInteger;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BigIntegerEx extends BigInteger {
	private static final long serialVersionUID = 1L;

	public BigIntegerEx(BigInteger orig) {
		super(orig.toString(10), 10);
	}

	/**
	 * 바이트 배열을 리턴한다.
	 * BigInteger 원본은 부호 bit 때문에 맨 앞에 0 바이트를 추가할 수 있지만 여기서는 제거한다.
	 * @return 바이트 배열
	 */
	@Override
	public byte[] toByteArray() {
		byte[] tmp = super.toByteArray();
		// Drops a leading zero sign byte, so 255 gives 0xFF. Zero becomes an empty array.
		if(tmp[0]==0) {
			byte[] tp2 = new byte[tmp.length-1]; 
			System.arraycopy(tmp, 1, tp2, 0, tmp.length-1);
			return tp2;
		}
		else {
			return super.toByteArray();
		}
	}

	public SecretKey toSecretKey(String keyAlgorithm, int keySize) {
		// keySize counts bytes. Fewer available bytes than that throws IllegalArgumentException.
		return new SecretKeySpec(toByteArray(), 0, keySize, keyAlgorithm);
	}
	
}
