/*
 * Wraps the JDK's Base64: encoding uses the basic alphabet with no line breaks, and decoding uses
 * the MIME decoder.
 */
package eldelor.jce.util;

/**
 * Base64 인코딩/디코딩 (RFC 2045 문자표, 디코딩 시 공백/줄바꿈 무시)
 */
public class Base64
{
	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	public static String encode2(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(byte[] data)
	{
		// The MIME decoder skips characters outside the alphabet.
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(String data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
