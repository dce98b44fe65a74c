package com.eldelor.cmp;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * CBC-MAC (ISO 9797-1 algorithm 1, zero padding) over a block cipher, used with DES for the
 * password based protection of CMP messages.
 */
public class CBCBlockCipherMac
{
	private org.bouncycastle.crypto.macs.CBCBlockCipherMac mac;

	public CBCBlockCipherMac(DESEngine cipher, int macSizeInBits)
	{
		this.mac = new org.bouncycastle.crypto.macs.CBCBlockCipherMac(cipher, macSizeInBits);
	}

	public int getMacSize()
	{
		return mac.getMacSize();
	}

	public void init(byte[] key)
	{
		mac.init(new KeyParameter(key));
	}

	public void EldeLorUpdate(byte[] in, int inOff, int len)
	{
		mac.update(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff)
	{
		return mac.doFinal(out, outOff);
	}

	public void reset()
	{
		mac.reset();
	}
}
