package hex;

import com.eldelor.util.encoders.Hex;

// Hex text <-> bytes (digests as text, signature files stored as hex text).
public final class HexEncoder2 {
	public static String toHex(byte[] data) {
		return new String(Hex.encode(data));
	}

	// Hex text to bytes; characters that are not hex digits (line breaks, spaces) are skipped.
	public static byte[] encodeBytes(byte[] text) {
		byte[] out = new byte[text.length / 2];
		int n = 0;
		int high = -1;
		for (byte b : text) {
			int d = Character.digit((char) (b & 0xff), 16);
			if (d < 0) {
				continue;
			}
			if (high < 0) {
				high = d;
			} else {
				out[n++] = (byte) ((high << 4) | d);
				high = -1;
			}
		}
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}
}
