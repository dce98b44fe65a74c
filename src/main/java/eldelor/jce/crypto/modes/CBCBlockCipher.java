package eldelor.jce.crypto.modes;

import org.bouncycastle.crypto.BlockCipher;

/**
 * Cipher block chaining over a block engine. Initialised with a KeyParameterWithIV; a bare
 * KeyParameter keeps a zero IV.
 */
public class CBCBlockCipher extends org.bouncycastle.crypto.modes.CBCBlockCipher
{
    public CBCBlockCipher(
        BlockCipher cipher)
    {
        super(cipher);
    }
}
