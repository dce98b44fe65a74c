package eldelor.jce.crypto.engines;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES (EDE) block cipher; 128- or 192-bit key. Initialised with a KeyParameter; the block
 * function is BouncyCastle's DESedeEngine.
 */
public class DESedeCipherEngine extends DESedeEngine
{
    public DESedeCipherEngine()
    {
        super();
    }
}
