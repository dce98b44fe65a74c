/*
 * Passes every written byte to the MAC and then to the wrapped stream. The MAC therefore covers
 * each byte the caller asked to write, including bytes whose write then fails.
 */
package eldelor.jce.crypto.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import eldelor.jce.crypto.common.EldeLorMac;

public class MacOutputStream extends FilterOutputStream
{
	public EldeLorMac mac;
	
	public MacOutputStream(
		OutputStream stream, 
		EldeLorMac        mac)
	{
		super(stream);
		
		this.mac = mac;
	}

	public EldeLorMac getMac()
	{
		return mac;
	}

	public void write(
		int b) 
		throws IOException
	{
		mac.update((byte)b);
		
		out.write(b);
	}

	public void write(
		byte[] b, 
		int    off, 
		int    len) 
		throws IOException
	{
		mac.update(b, off, len);
		
		out.write(b, off, len);
	}
}
