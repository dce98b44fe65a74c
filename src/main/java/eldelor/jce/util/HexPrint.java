/*
 * Turns bytes into upper-case hex text, two digits per byte, either run together or joined by
 * colons. Both forms return null for a null array.
 */
package eldelor.jce.util;

/**
 * 바이트 배열을 16진수 문자열로 출력
 */
public class HexPrint
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String byteArrayToHexString(byte[] in)
	{
		if (in == null) return null;
		StringBuilder sb = new StringBuilder(in.length * 2);
		for (int i = 0; i < in.length; i++) {
			// The shift and mask take the high nibble even for a negative byte: 0xAB is -85, -85
			// >> 4 is -6, and -6 & 0x0f is 10, giving 'A'.
			sb.append(HEX[(in[i] >> 4) & 0x0f]).append(HEX[in[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static String toHexString(byte[] in)
	{
		return byteArrayToHexString(in);
	}

	/**
	 * "0A:1B:..." 형태
	 */
	public static String prettyPrintHex(byte[] in)
	{
		if (in == null) return null;
		StringBuilder sb = new StringBuilder(in.length * 3);
		for (int i = 0; i < in.length; i++) {
			if (i > 0) sb.append(':');
			sb.append(HEX[(in[i] >> 4) & 0x0f]).append(HEX[in[i] & 0x0f]);
		}
		return sb.toString();
	}
}
