package eldelor.jce.crypto.params;

import eldelor.jce.crypto.common.EldeLorCipherParameters;

/**
 * A symmetric key. The bytes are copied, so later changes to the caller's array do not reach it.
 */
public class KeyParameter extends org.bouncycastle.crypto.params.KeyParameter
    implements EldeLorCipherParameters
{
    public KeyParameter(
        byte[] key)
    {
        super(key);
    }

    public KeyParameter(
        byte[] key,
        int    keyOff,
        int    keyLen)
    {
        super(key, keyOff, keyLen);
    }
}
