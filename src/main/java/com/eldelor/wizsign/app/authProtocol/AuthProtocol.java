/*
 * Runs a password-based key agreement modulo a prime q with generator g = 2 and exponent modulus r
 * = (q - 1) / 2, playing both sides in one process. One side picks a secret sa and sends wa = g^sa
 * mod q. The other side derives pi from the password, sets J = g^pi mod q, picks sb and returns wb
 * = (J * wa^h1)^sb mod q, where h1 is the SHA-256 of 0x01 followed by wa. z_s (from sb) and
 * computeZc (from sa and the password) are built to agree when the same password is used. sa, sb,
 * J, pi, wa and wb are static fields, so every instance shares them and calls must follow that
 * order.
 */
package com.eldelor.wizsign.app.authProtocol;

import com.eldelor.util.encoders.HexTranslator;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Calendar;

import eldelor.jce.provider.EldeLorProvider;

public class AuthProtocol implements AuthProtocolCaller, AuthProtocolKeeper {

	/**
	 * main overwrites this with its argument to pick the modulus; init() ignores it and loads the
	 * decimal modulus.
	 */
	public String algorithm = "iso11770-4-dl-1024";
	public String authDomain = "http://127.0.0.1";
	public String realm = "XXXX";
	
	private static BigInteger ZERO = BigInteger.valueOf(0);
	/**
	 * Secret exponents: w_A or generateZC set sa and w_B sets sb; computeZc reads sa and z_s reads
	 * sb.
	 */
	public static BigInteger sa = null;
	public static BigInteger sb = null;
	/**
	 * Per-instance group values: main or init() must set q and r before w_A, w_B, z_s or computeZc
	 * runs, since those methods reduce by them.
	 */
	public BigInteger q = null;
	public BigInteger r = null;
	public BigInteger g = new BigInteger("2");
	public static BigInteger J = null;
	/**
	 * SHA-256 digest written by piFunc and read as an unsigned integer by functionJ and computeZc.
	 */
	public static byte[] pi = null;
	
	public static BigInteger wa = null; // exchange
	public static BigInteger wb = null;
	public static String rValue = null;	
	
	static {
		// Registers the extra JCE provider once when the class loads, before any MessageDigest
		// lookup made here.
		Security.addProvider(new EldeLorProvider());
	}
		
	/**
	 * nextInt(89999) yields 0..89998, so the code is 10000..99998 and always five digits; a draw
	 * of 0 gives "10000".
	 */
	public static String generateAuthCode(){
		SecureRandom random = new SecureRandom();
        int val = random.nextInt(89999) + 10000;
        return Integer.toString(val);
	}
	
	public static String getR() {
		return rValue;
	}
	
	public static BigInteger getSb() {
		return sb;
	}
	
	public static BigInteger getWa() {
		return wa;
	}
	
	public static void hexdump(byte[] src){
		byte dst[] = new byte[1000];
		HexTranslator tt = new HexTranslator();
		tt.encode(src, 0, src.length, dst, 0);
	}

	/**
	 * Returns the milliseconds from just after the modulus is chosen to just after zc is compared
	 * with zs, and prints success or fail.
	 */
	public static String main(String algorithm) {				
		AuthProtocol ac = new AuthProtocol();
		// select a key size
		ac.algorithm = algorithm;
		Long start = null;
		Long stop = null;
		try {
			if (ac.algorithm.equals("iso11770-4-dl-2048")) ac.q = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
			else if (ac.algorithm.equals("iso11770-4-dl-4096")) ac.q = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A92108011A723C12A787E6D788719A10BDBA5B2699C327186AF4E23C1A946834B6150BDA2583E9CA2AD44CE8DBBBC2DB04DE8EF92E8EFC141FBECAA6287C59474E6BC05D99B2964FA090C3A2233BA186515BE7ED1F612970CEE2D7AFB81BDD762170481CD0069127D5B05AA993B4EA988D8FDDC186FFB7DC90A6C08F4DF435C934063199FFFFFFFFFFFFFFFF", 16);
			else if (ac.algorithm.equals("iso11770-4-dl-768")) ac.q = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A63A3620FFFFFFFFFFFFFFFF", 16);
			else if (ac.algorithm.equals("iso11770-4-dl-1024")) ac.q = new BigInteger("116675994497101486868759666897638244231061160746732748921817612266388814971034065289033254484816702723755828422437183372042368270950996346850804806769283263603633987733766664349488777837935459048838089682554153357222076220949516653431337057075584745034686186408538786903565625373676277918436345091130784696783", 10);
			else if (ac.algorithm.equals("iso11770-4-dl-1536")) ac.q = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA237327FFFFFFFFFFFFFFFF", 16); // prime type must be a "safe prime"
			// Random secrets are kept below r, and computeZc reduces its exponents mod r.
			ac.r = ac.q.subtract(BigInteger.valueOf(1)).divide(BigInteger.valueOf(2)); // calculate a subgroup order
		
			start = Calendar.getInstance().getTimeInMillis();
			// Needs r already set, because w_A sizes sa from r.bitLength(); it also stores sa in
			// the static field.
			wa = ac.w_A();
			
			// pi has to be set before functionJ, which raises g to it.
			ac.piFunc("12345");
						
			J = ac.functionJ();
			// w_B reads the static wa and J, so it must follow both lines above.
			wb = ac.w_B();
			BigInteger zs = ac.z_s();			
			// pi is cleared and rebuilt from the same password, so the computeZc side derives its
			// own pi.
			pi = null;
			ac.piFunc("12345");

			BigInteger zc = ac.computeZc();
			
			if(zc.compareTo(zs)==0)
			{
				System.out.println("success");
			}
			else
			{
				System.out.println("fail");
			}
			stop = Calendar.getInstance().getTimeInMillis();
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return String.valueOf(stop-start);
	}
	
	//SHA1 알고리즘 : 첫번째 digest값을 구한다..
	private byte[] sha1Of(String data) {
		// Hashes the platform-default-charset bytes of data into a 20-byte SHA-1 digest, or
		// returns null if the digest can't be created.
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

	public static void setJ(BigInteger j) {
		J = j;
	}
	
	public static void setR(String r) {
		rValue = r;		
	}

	public static void setWa(BigInteger wa) {
		AuthProtocol.wa = wa;
	}
	
	
	public static void setWb(BigInteger wb) {
		AuthProtocol.wb = wb;
	}

	/**
	 * Lengths 0..127 become one byte. Lengths 128..16383 become two bytes: the high part with bit
	 * 0x80 set, then the low 7 bits. For 300 the bytes are 0x82 (300 >>> 7 = 2, plus 0x80) and
	 * 0x2C (300 & 0x7F = 44). Larger lengths throw.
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
	
	private byte[] lengthPrefixedString(String message) {
		byte[] retByte = null;
		try {
			retByte = lengthPrefixed(message.getBytes());
		}catch(Exception e){
			e.printStackTrace();
		}
		return retByte;
	}
	
	/**
	 * Prepends encodeLength's bytes to orgByte. Returns null if the length is out of range or
	 * orgByte is null.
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
	 * Uses h2 = SHA-256(0x02, wa, wb) and h1 = SHA-256(0x01, wa), then returns wb^((sa + h2) *
	 * (sa*h1 + pi)^-1 mod r) mod q. Because wb carries the exponent sb*(pi + sa*h1), the inverse
	 * cancels that factor and leaves the exponent sb*(sa + h2) that z_s uses.
	 */
	private BigInteger computeZc() {
		byte[] byteZc = null;
		byte[] byteWa = null;
		
		try {
			MessageDigest md2 = MessageDigest.getInstance("SHA256");
			md2.update((byte)0x02);
			md2.update(wa.toByteArray());
			md2.update(wb.toByteArray());
			byteZc = md2.digest();
			
			
			// Resets the digest so h1 is not mixed with the 0x02 input already hashed for h2.
			md2.reset();
			md2.update((byte)0x01);
			md2.update(wa.toByteArray());
			
			byteWa = md2.digest();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		BigInteger Zc = new BigInteger(1, byteZc);
		BigInteger Wa = new BigInteger(1, byteWa);
		
		BigInteger m1 = sa.add(Zc).mod(r);
		BigInteger m2 = sa.multiply(Wa).add(new BigInteger(1, pi));
		// modInverse throws ArithmeticException when m2 has no inverse mod r; main's catch only
		// prints it.
		BigInteger n = m2.modInverse(r);
			
		BigInteger n1 = m1.multiply(n).mod(r); 
				
		BigInteger m3 = wb.modPow(n1, q);
		
		return m3;
	}


	/**
	 * Computes J = g^pi mod q. pi must have been set by piFunc first.
	 */
	public BigInteger functionJ(){
		BigInteger piValue = new BigInteger(1, pi);	
		BigInteger retVal = g.modPow(piValue, q);
		return retVal;
	}

	@Override
	public BigInteger generateWA() {
		return this.w_A();
	}

	@Override
	public BigInteger generateZC(String password, BigInteger sA, BigInteger wA, BigInteger wB) { 
		this.piFunc(password);
		AuthProtocol.wa = wA;
		AuthProtocol.wb = wB;
		AuthProtocol.sa = sA;
		return this.computeZc();
	}

	@Override
	public BigInteger generateZS(String password, BigInteger wA) {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public BigInteger getSA() {
		return sa;
	}

	@Override
	public BigInteger getWb() {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public void init() {
		this.q = new BigInteger("116675994497101486868759666897638244231061160746732748921817612266388814971034065289033254484816702723755828422437183372042368270950996346850804806769283263603633987733766664349488777837935459048838089682554153357222076220949516653431337057075584745034686186408538786903565625373676277918436345091130784696783", 10); // prime type must be a "safe prime"
		r = q.subtract(BigInteger.valueOf(1)).divide(BigInteger.valueOf(2)); // calculate a subgroup order
	}

	/**
	 * The SHA-1 digest is 20 bytes, so it gets a single length byte 0x14 and SHA-256 hashes 21
	 * bytes in total.
	 */
	public void piFunc(String password) {
		try {
			MessageDigest md1 = MessageDigest.getInstance("SHA-256");
			md1.update(lengthPrefixed(sha1Of(password)));
			pi = md1.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws sa with a random bit length between half of bitLen and bitLen. If r has 1023 bits,
	 * bitLen is 1022, the base is 511, the step is (1022 - 511) / 255 = 2, and the length falls in
	 * 511..1021.
	 */
	public BigInteger w_A() {
		SecureRandom sr = new SecureRandom();
		int bitLen = r.bitLength()-1;		
		int tmpLen = (bitLen / 2) + ((sr.nextInt()&0xFF)*((bitLen-(bitLen / 2))/255));
		// Redraws until sa is nonzero, so wa is never 1.
		do{ sa = new BigInteger(tmpLen, sr); } while (sa.equals(ZERO));
		// Keeps sa strictly below r by redrawing at the same length.
		while(true){
			if(sa.compareTo(r) == 1 || sa.compareTo(r) == 0)
				//	H.sa is a random integer between zero and the max
				sa = new BigInteger(tmpLen, sr);

			else
				break;
		}
				
		return g.modPow(sa, q);
	}

	/**
	 * Draws sb the same way w_A draws sa, then computes wb from the static wa and J.
	 */
	public BigInteger w_B() {
		SecureRandom sr = new SecureRandom();
		int bitLen = r.bitLength()-1;		
		int tmpLen = (bitLen / 2) + ((sr.nextInt()&0xFF)*((bitLen-(bitLen / 2))/255));
		do{ sb = new BigInteger(tmpLen, sr); } while (sb.equals(ZERO));
		while(true){

			if(sb.compareTo(r) == 1 || sb.compareTo(r) == 0)
				//	H.sb is a random integer between zero and the max
				sb = new BigInteger(tmpLen, sr);

			else
				break;
		}

		//Wb = j * Wa^h(Wa)) mod P
		//1.Wb = h(Wa)
		//2.Wb = Wa^Wb : 제곱
		//3.Wb = Wb mod P
		//4.Wb = j * Wb mod P
		//5.Wb = Wb^Sb mod P
		byte[] sha1OfWa = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA256");
			md.update((byte)0x01);
			md.update(wa.toByteArray());

			sha1OfWa = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Wb = (j * Wa^h(Wa))^Sb mod P
		BigInteger converted_1024bit = new BigInteger(1, sha1OfWa);
		// Raises wa to h1, multiplies by J, then raises the product to sb. This local wb is only
		// returned; main stores it in the static field.
		BigInteger convertedWa = wa.modPow(converted_1024bit, q);
		BigInteger jWa = J.multiply(convertedWa);
		BigInteger wb = jWa.modPow(sb, q);

		return wb;
	}

	/**
	 * Computes (wa * g^h2)^sb mod q, with h2 hashed from the static wa and wb. Both must already
	 * be set, and sb must come from w_B.
	 */
	public BigInteger z_s() {
		byte[] sha1OfWaPlusWb = null;
		
		try {
			MessageDigest md2 = MessageDigest.getInstance("SHA256");
			md2.update((byte)0x02);
			md2.update(wa.toByteArray());
			md2.update(wb.toByteArray());
			sha1OfWaPlusWb = md2.digest();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Zs = (Wa x g^converted_2048bit )^Sb mod P
		BigInteger converted_2048bit = new BigInteger(1, sha1OfWaPlusWb);
		BigInteger convertedWaPlusWb = g.modPow( converted_2048bit, q );
		BigInteger m4 = wa.multiply(convertedWaPlusWb);		
		BigInteger zs = m4.modPow(sb, q);

		return zs;
	}
}
