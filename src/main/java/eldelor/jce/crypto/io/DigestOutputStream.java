/*
 * Wraps an output stream so each written byte goes to the digest before the underlying stream.
 * Because the digest is updated first, bytes count in the digest even if the write then throws.
 */
package eldelor.jce.crypto.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import eldelor.jce.crypto.common.EldeLorDigest;

public class DigestOutputStream extends FilterOutputStream
{
	public EldeLorDigest digest;
	
	public DigestOutputStream(
		OutputStream  stream, 
		EldeLorDigest     digest)
	{
		super(stream);
		
		this.digest = digest;
	}

	public EldeLorDigest getDigest()
	{
		return digest;
	}

	public void write(
		int b) 
		throws IOException
	{
		digest.update((byte)b);
		
		out.write(b);
	}

	public void write(
		byte[] b, 
		int    off, 
		int    len) 
		throws IOException
	{
		digest.update(b, off, len);
		
		out.write(b, off, len);
	}
}
