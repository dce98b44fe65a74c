package eldelor.jce.crypto.common;

/**
 * Base of the password based key generators: holds password bytes, salt and iteration count.
 */
public abstract class PBEParametersGenerator
{
    protected byte[] password;
    protected byte[] salt;
    protected int    iterationCount;

    protected PBEParametersGenerator()
    {
    }

    public void init(
        byte[] password,
        byte[] salt,
        int    iterationCount)
    {
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public byte[] getPassword()
    {
        return password;
    }

    public byte[] getSalt()
    {
        return salt;
    }

    public int getIterationCount()
    {
        return iterationCount;
    }

    /** Key only; size in bits. */
    public abstract EldeLorCipherParameters generateDerivedParameters(int keySize);

    /** Key and IV; sizes in bits. */
    public abstract EldeLorCipherParameters generateDerivedParameters(int keySize, int ivSize);

    /** Key for a MAC; size in bits. */
    public abstract EldeLorCipherParameters generateDerivedMacParameters(int keySize);

    /**
     * PKCS#5 password conversion: each character becomes its low eight bits.
     */
    public static byte[] PKCS5PassToBytes(
        char[] password)
    {
        if (password == null)
        {
            return new byte[0];
        }

        byte[] bytes = new byte[password.length];

        for (int i = 0; i != bytes.length; i++)
        {
            bytes[i] = (byte)password[i];
        }

        return bytes;
    }
}
