package eldelor.jce.crypto.engines;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * ARIA block cipher (KS X 1213, 128-bit block; 128/192/256-bit key). Initialised with a KeyParameter; the block
 * function is BouncyCastle's ARIAEngine.
 */
public class ARIACipherEngine extends ARIAEngine
{
    public ARIACipherEngine()
    {
        super();
    }
}
