package eldelor.jce.crypto.common;

/**
 * A message authentication code over a key given by init.
 */
public interface EldeLorMac
{
    public void init(EldeLorCipherParameters params);

    public String getAlgorithmName();

    /** Output length in bytes. */
    public int getMacSize();

    public void update(byte in);

    public void update(byte[] in, int inOff, int len);

    /** Writes the MAC at outOff, resets the MAC and returns the number of bytes written. */
    public int doFinal(byte[] out, int outOff);

    public void reset();
}
