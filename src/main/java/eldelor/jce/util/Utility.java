package eldelor.jce.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *
 * 플랫폼에 상관없이 쓰일 수 있도록 JDK영역에만 기반한 유틸리티
 *
 */

public class Utility {
  private Utility() {
    super();
  }

  public static byte[] LongsToBytes(long iValue)
  {
  	try
  	{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeLong(iValue);
      return baos.toByteArray();
    } catch (IOException ex)
    {
    	return new byte[0];
    }

  }
  /**
   * Read a double from a byte array.
   *
   * @param  b         The byte array.
   * @param  position  The byte offset
   * @return           The double value
   * @see              setdouble
   */
  public static final double getdouble(byte b[], int position) {
    return Double.longBitsToDouble(getlong(b, position));
  }

  /**
   * Read a int from a byte array.
   *
   * @param  b         The byte array.
   * @param  position  The byte offest
   * @return           The integer value
   * @see              setint
   */
  public static final int getint(byte b[], int position) {
    int v = ((b[position] & 0xFF) << 24) | ((b[position + 1] & 0xFF) << 16) | ((b[position + 2] & 0xFF) << 8) | (b[position + 3] & 0xFF);

    return v;
  }

  /**
   * Read a long from a byte array.
   *
   * @param  b         The byte array.
   * @param  position  The byte offset
   * @return           The long value
   * @see              setlong
   */
  public static final long getlong(byte b[], int position) {
    long v = (((long) getint(b, position)) << 32) | (((long) getint(b, position + 4)) & 0xffffffffl);

    return v;
  }

  /**
   * Compare two byte array.
   *
   * @param  b1  The byte array.
   * @param  b2  The byte array.
   * @return     The boolean value.
   */
  public static boolean isEqual(byte b1[], byte b2[]) {
    if ((b1 == null) || (b2 == null))
    {
      return false;
    }
    if (b1.length != b2.length)
    {
      return false;
    }
    for (int i = b1.length; i-- > 0;) {
      if (b1[i] != b2[i])
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Write a double to a byte array.
   *
   * @param  b         The byte array.
   * @param  position  The byte offest
   * @param  v         The double value.
   * @see              getdouble
   */
  public static final byte[] setdouble(byte b[], int position, double v) {
    setlong(b, position, Double.doubleToLongBits(v));
    return b;
  }

  /**
   * Write an int to a byte array.
   *
   * @param  b         The byte array.
   * @param  position  The byte offest
   * @param  v         The integer value.
   * @see              getint
   */
  public static final byte[] setint(byte b[], int position, int v) {
    b[position] = (byte) ((v >>> 24) & 0xFF);
    b[position + 1] = (byte) ((v >>> 16) & 0xFF);
    b[position + 2] = (byte) ((v >>> 8) & 0xFF);
    b[position + 3] = (byte) ((v) & 0xFF);

    return b;
  }

  /**
   * Write a long to a byte array.
   *
   * @param  b         The byte array.
   * @param  position  The byte offest
   * @param  v         The long value.
   * @see              getlong
   */
  public static final byte[] setlong(byte b[], int position, long v) {
    setint(b, position, (int) (v >>> 32));
    setint(b, position + 4, (int) (v & 0xFFFFFFFFl));

    return b;
  }
}
