/*
 * Adapts the BouncyCastle HMac to the JCE MacSpi contract by forwarding every engine call to one
 * HMac that holds the key and the running state. Each nested subclass fixes the digest through a
 * public no-arg constructor that the provider framework can instantiate. engineInit must run
 * before any update or doFinal.
 */
package eldelor.jce.provider.mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HMAC (RFC 2104) SPI of the provider over MD5 / SHA-1 / SHA-2.
 */
public class EldeLorHMac extends MacSpi
{
	/**
	 * Created per SPI instance in the constructor and reused across messages after each doFinal or
	 * reset.
	 */
	private HMac mac;

	public EldeLorHMac(Digest digest)
	{
		this.mac = new HMac(digest);
	}

	protected int engineGetMacLength()
	{
		// The digest output size, e.g. 20 bytes for HmacSHA1 and 64 bytes for HmacSHA512.
		return mac.getMacSize();
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// A key whose getEncoded() is null has no raw bytes to use, so it is rejected like a null
		// key.
		if (key == null || key.getEncoded() == null)
		{
			throw new InvalidKeyException("(EldeLor) HMAC key is null");
		}
		// params is ignored; the encoded key bytes themselves become the HMAC key.
		mac.init(new KeyParameter(key.getEncoded()));
	}

	protected void engineUpdate(byte input)
	{
		mac.update(input);
	}

	protected void engineUpdate(byte[] input, int offset, int len)
	{
		mac.update(input, offset, len);
	}

	protected byte[] engineDoFinal()
	{
		byte[] out = new byte[mac.getMacSize()];
		// BouncyCastle HMac.doFinal also resets to the keyed initial state, so the next message
		// can follow without another engineInit.
		mac.doFinal(out, 0);
		return out;
	}

	protected void engineReset()
	{
		mac.reset();
	}

	public static class HmacMD5 extends EldeLorHMac
	{
		public HmacMD5() { super(new MD5Digest()); }
	}

	public static class HmacSHA1 extends EldeLorHMac
	{
		public HmacSHA1() { super(new SHA1Digest()); }
	}

	public static class HmacSHA256 extends EldeLorHMac
	{
		public HmacSHA256() { super(new SHA256Digest()); }
	}

	public static class HmacSHA384 extends EldeLorHMac
	{
		public HmacSHA384() { super(new SHA384Digest()); }
	}

	public static class HmacSHA512 extends EldeLorHMac
	{
		public HmacSHA512() { super(new SHA512Digest()); }
	}
}
