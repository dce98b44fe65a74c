/*
 * Wraps the toolkit's key parameters with an IV for a chaining mode: BouncyCastle's
 * ParametersWithIV holds both, and the EldeLorCipherParameters marker lets the result go wherever
 * either type is expected.
 */
package eldelor.jce.crypto.params;

import eldelor.jce.crypto.common.EldeLorCipherParameters;

/**
 * Parameters (normally a KeyParameter) together with an IV for a chaining mode.
 */
public class KeyParameterWithIV extends org.bouncycastle.crypto.params.ParametersWithIV
    implements EldeLorCipherParameters
{
    public KeyParameterWithIV(
        EldeLorCipherParameters parameters,
        byte[]                  iv)
    {
        super(parameters, iv);
    }

    /**
     * Takes only ivLen bytes of iv, starting at ivOff, as the IV.
     */
    public KeyParameterWithIV(
        EldeLorCipherParameters parameters,
        byte[]                  iv,
        int                     ivOff,
        int                     ivLen)
    {
        super(parameters, iv, ivOff, ivLen);
    }
}
