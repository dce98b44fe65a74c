/*
 * Feeds every byte read through the wrapped stream into the MAC, and getMac exposes it to the
 * caller. End of stream adds nothing, and bulk reads take in only the n bytes actually received.
 */
package eldelor.jce.crypto.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import eldelor.jce.crypto.common.EldeLorMac;

public class MacInputStream extends FilterInputStream
{
	public EldeLorMac mac;
	
	public MacInputStream(
		InputStream stream, 
		EldeLorMac       mac)
	{
		super(stream);
		
		this.mac = mac;
	}

	public EldeLorMac getMac()
	{
		return mac;
	}

	public int read()
		throws IOException
	{
		int     b = in.read();

		if (b >= 0)
		{
			mac.update((byte)b);
		}

		return b;
	}

	public int read(
		byte[]  b,
		int     off,
		int     len)
		throws IOException
	{
		int     n = in.read(b, off, len);

		if (n >= 0)
		{
			mac.update(b, off, n);
		}

		return n;
	}
}
