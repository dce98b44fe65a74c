/*
 * Wraps an input stream so every byte read is also fed to the digest. Only bytes actually returned
 * are digested: the end-of-stream result -1 adds nothing, and a bulk read hashes just the n bytes
 * received.
 */
package eldelor.jce.crypto.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import eldelor.jce.crypto.common.EldeLorDigest;

public class DigestInputStream extends FilterInputStream
{
	public EldeLorDigest digest;


	public DigestInputStream(
		InputStream  stream, 
		EldeLorDigest     digest)
	{
		super(stream);
		
		this.digest = digest;
	}

	public EldeLorDigest getDigest()
	{
		return digest;
	}

	public int read()
		throws IOException
	{
		int     b = in.read();

		if (b >= 0)
		{
			digest.update((byte)b);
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
			digest.update(b, off, n);
		}

		return n;
	}
}
