package eldelor.jce.crypto.engines;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES block cipher (64-bit block and key). Initialised with a KeyParameter; the block
 * function is BouncyCastle's DESEngine.
 */
public class DESCipherEngine extends DESEngine
{
    public DESCipherEngine()
    {
        super();
    }
}
