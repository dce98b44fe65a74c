package eldelor.jce.crypto.engines;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * SEED block cipher (KISA, 128-bit block and key). Initialised with a KeyParameter; the block
 * function is BouncyCastle's SEEDEngine.
 */
public class SEEDCipherEngine extends SEEDEngine
{
    public SEEDCipherEngine()
    {
        super();
    }
}
