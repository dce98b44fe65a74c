/*
 * Runs a password-based key agreement modulo q with g = 2 and exponent modulus r = (q - 1) / 2,
 * keeping q, r, sa and wb per instance. The caller side calls generateWA, which stores sa and
 * returns g^sa mod q, then generateZC. The keeper side's generateZS picks sb, builds wb with
 * calculateWb, stores it for getWb and returns its key. Both keys equal g^(sb*(sa + h2)) mod q
 * when the same auth code is used. Numbers are hashed through toByteArrayIgnoreSignBit, which
 * leaves out BigInteger's leading sign byte.
 */
package com.eldelor.wizsign.app.authProtocol;

import com.eldelor.util.encoders.HexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.logging.Logger;

import eldelor.jce.provider.EldeLorProvider;

public class AuthProtocolRevised implements AuthProtocolCaller, AuthProtocolKeeper {		
	
	public static final Logger LOG = Logger.getLogger(AuthProtocolRevised.class.getName());    
	
	public BigInteger q;
	public BigInteger r;
	public BigInteger sa;
	public BigInteger wb;
	
	
	static {
		Security.addProvider(new EldeLorProvider());
	}
	
	/**
	 * nextInt(89999) yields 0..89998, so the code is always five digits, from 10000 to 99998.
	 */
	public static String generateAuthCode(){
		SecureRandom random = new SecureRandom();
        int val = random.nextInt(89999) + 10000;
        return Integer.toString(val);
	}
	
	private byte[] sha1Of(String data) {
		MessageDigest md1 = null;
		try {
			md1 = MessageDigest.getInstance("SHA1");
			md1.update(data.getBytes());
			return md1.digest();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses the same 1- or 2-byte length form: for example 20 becomes 0x14, and 300 becomes 0x82
	 * followed by 0x2C. Lengths of 16384 or more throw.
	 */
	private byte[] encodeLength(int nLength) throws Exception{
		byte[] retByte = null;
		if(nLength < 128){
			retByte = new byte[]{(byte)nLength};
		}
		else if (nLength >=128 & nLength < 16384){
			int high = nLength >>> 7;
			high = high | 0x00000080;
			int low = nLength & 0x0000007f;
			retByte = new byte[]{(byte)high, (byte)low};
		}
		else throw new Exception("i의 범위가 초과하였습니다.");
		
		return retByte;
	}
	
	
	/**
	 * Returns null instead of throwing if the length can't be encoded.
	 */
	private byte[] lengthPrefixed(byte[] orgByte) {
		byte[] retByte = null;
		
		try {
			byte[] plusByte = encodeLength(orgByte.length);
			retByte = new byte[plusByte.length+orgByte.length];
			
			System.arraycopy(plusByte, 0, retByte, 0, plusByte.length);
			System.arraycopy(orgByte, 0, retByte, plusByte.length, orgByte.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retByte;
	}
	
	/**
	 * Computes wb = (g^pi * wa^h1)^sb mod q, where h1 is the SHA-256 of 0x01 followed by wa's
	 * unsigned bytes.
	 */
	public BigInteger calculateWb(String passwd, BigInteger sb, BigInteger wa) {
		
		BigInteger valueJ = generateJ(passwd);
		MessageDigest md = createMessageDigest();
		md.update((byte)0x01);
		md.update(toByteArrayIgnoreSignBit(wa));
		byte[] sha1OfWa = md.digest();

		// h(Wa)
		BigInteger h_wa = new BigInteger(1, sha1OfWa);
		BigInteger wa_h_wa_modP = wa.modPow(h_wa, getQ());
		BigInteger wb = valueJ.multiply(wa_h_wa_modP).modPow(sb, getQ());
		return wb;
	}

	/**
	 * Returns a new digest on each call, so no hashing state is shared between methods; a missing
	 * algorithm becomes a RuntimeException.
	 */
	public MessageDigest createMessageDigest() {
		try {
			return MessageDigest.getInstance("SHA256");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public String encodeHexString(byte[] sha1OfWaPlusWb) {
		try {
			HexEncoder df = new HexEncoder();
			ByteArrayOutputStream os2 = new ByteArrayOutputStream();
			df.encode(sha1OfWaPlusWb, 0, sha1OfWaPlusWb.length, os2);
			return os2.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns (sA*wA + pi)^-1 mod r, where generateZC passes h1 as wA. modInverse throws
	 * ArithmeticException when no inverse exists, which AuthProtocolAvoidNotInvertible catches.
	 */
	public BigInteger generateInverseJ(String authCode, BigInteger sA, BigInteger wA) {
		BigInteger jAuthCode = generatePi(authCode);
		BigInteger saPlusWa = sA.multiply(wA).add(jAuthCode);
		BigInteger inverseJ = saPlusWa.modInverse(getR());
		return inverseJ;
	}

	public BigInteger generateJ(String passwd) {
		BigInteger valueJ = generatePi(passwd);
		BigInteger preJ = this.getG();
		valueJ = preJ.modPow(valueJ, this.getQ());
		return valueJ;
	}

	/**
	 * pi is SHA-256 over the length-prefixed 20-byte SHA-1 of the code (21 bytes), read as a
	 * non-negative integer.
	 */
	public BigInteger generatePi(String passwd) {
		MessageDigest md1 = createMessageDigest();
		md1.update(lengthPrefixed(sha1Of(passwd)));
		byte[] pi = md1.digest();
		return new BigInteger(1, pi);
	}

	/**
	 * The bit length runs from half of big.bitLength()-1 up to that value, so each draw is below
	 * 2^(big.bitLength()-1), which is at most big. Draws of 0 and 1 are rejected, so the result is
	 * at least 2.
	 */
	public BigInteger generateRandomBigInteger(BigInteger small, BigInteger big) {
		int bitLength = big.bitLength()-1;
		int minBitLength = bitLength / 2;

		SecureRandom sr = new SecureRandom();
		int addBitLength = (sr.nextInt()&0xFF)*((bitLength-minBitLength)/255);    //255 = 0xFF (int)
		BigInteger ret;
		while (true) {
			ret = new BigInteger(minBitLength + addBitLength, sr);
			if (BigInteger.valueOf(1L).compareTo(ret) < 0) {
				break;
			} 
		}
		return ret;
	}

	/**
	 * Passing r - 1 keeps sa in 2..r-2.
	 */
	public BigInteger generateSa() {
		BigInteger one = BigInteger.valueOf(1);
		BigInteger greaterThanOne = this.getR().subtract(one);
		BigInteger sa = this.generateRandomBigInteger(one, greaterThanOne);
		return sa;
	}

	public BigInteger generateSb() {
		BigInteger one = BigInteger.valueOf(1);
		BigInteger nalpha = this.getR().subtract(one);
		BigInteger sb = this.generateRandomBigInteger(one, nalpha);
		return sb;
	}

	/**
	 * Stores sa for getSA and the later generateZC call.
	 */
	@Override
	public BigInteger generateWA() {
		BigInteger sa = this.generateSa(); 
		BigInteger g_alpha = this.getG();
		BigInteger wA = g_alpha.modPow(sa, this.getQ());  
		this.sa = sa; 
		return wA;
	}

	@Override
	public BigInteger generateZC(String authCode, BigInteger sA, BigInteger wA, BigInteger wB) {
		MessageDigest md2 = createMessageDigest(); 		
		md2.update((byte)0x02); 
		md2.update(toByteArrayIgnoreSignBit(wA)); 
		md2.update(toByteArrayIgnoreSignBit(wB)); 
		byte[] sha1OfWaPlusWb = md2.digest(); 		
		BigInteger h_waWb = new BigInteger(1, sha1OfWaPlusWb); 
		md2.reset();
		md2.update((byte)0x01);
		md2.update(toByteArrayIgnoreSignBit(wA));
		byte[] sha1OfWa = md2.digest();
		// h(Wa)
		BigInteger h_wa = new BigInteger(1, sha1OfWa);
		BigInteger j = generateInverseJ(authCode, sA, h_wa);
		BigInteger saPlusH_waWb_modR = (sA.add(h_waWb)).mod(this.getR());
		// Reads the fields this.r and this.q directly; these are filled because getR() on the line
		// above lazily loads r and, through getQ(), q.
		BigInteger saPlusH_waWb_modR_mul_j = saPlusH_waWb_modR.multiply(j).mod(this.r);
		BigInteger zc = wB.modPow(saPlusH_waWb_modR_mul_j, this.q); 
		return zc;
		
	}

	@Override
	public BigInteger generateZS(String authCode, BigInteger wA) {
		BigInteger sb = generateSb();
		BigInteger wB = calculateWb(authCode, sb, wA);
		MessageDigest md2 = createMessageDigest();
		md2.update((byte)0x02);
		md2.update(toByteArrayIgnoreSignBit(wA));
		md2.update(toByteArrayIgnoreSignBit(wB));
		byte[] sha1OfWaPlusWb = md2.digest();
		BigInteger h_waWb = new BigInteger(1, sha1OfWaPlusWb);
		BigInteger g_haWb_modQ = this.getG().modPow(h_waWb, this.getQ());
		BigInteger wa_g_haWb_modQ = wA.multiply(g_haWb_modQ);
		BigInteger zs = wa_g_haWb_modQ.modPow(sb, this.getQ());
		this.wb = wB;
		return zs;
	}

	public BigInteger getG() {
		return BigInteger.valueOf(2L);
	}

	/**
	 * Lazily loads the decimal modulus on first use; later calls return the cached value.
	 */
	public BigInteger getQ() {
		if ( q == null )
			q = new BigInteger("116675994497101486868759666897638244231061160746732748921817612266388814971034065289033254484816702723755828422437183372042368270950996346850804806769283263603633987733766664349488777837935459048838089682554153357222076220949516653431337057075584745034686186408538786903565625373676277918436345091130784696783", 10); // prime type must be a "safe prime"
		return q;
	}
	
	public BigInteger getR() {
		if ( r == null ) {
			r = getQ().subtract(BigInteger.valueOf(1)).divide(BigInteger.valueOf(2)); // calculate a subgroup order
		}
		return r;
	}

	@Override
	public BigInteger getSA() {
		return this.sa;
	}

	@Override
	public BigInteger getWb() {
		return this.wb;
	}

	@Override
	public void init() {
	}

	/**
	 * Drops the sign byte: 255 gives {0xFF}, whereas toByteArray() gives {0x00, 0xFF}. Odd-length
	 * hex is left-padded, so 10 becomes "0a" and then {0x0A}. Hashes here can therefore differ
	 * from ones built from toByteArray() when the top bit is set.
	 */
	public byte[] toByteArrayIgnoreSignBit(BigInteger num) {
		try {
			String oddLengthHexString = num.toString(16);
			if (oddLengthHexString.length() % 2 != 0) {
				oddLengthHexString = '0' + oddLengthHexString;
			}
			HexEncoder df = new HexEncoder();
			ByteArrayOutputStream os2 = new ByteArrayOutputStream();
			df.decode(oddLengthHexString, os2);
			return os2.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
