package eldelor.jce.crypto.params;

import java.security.SecureRandom;

import eldelor.jce.crypto.common.EldeLorCipherParameters;

/**
 * Parameters together with the SecureRandom a signer or padding should draw from.
 */
public class ParametersWithRandom extends org.bouncycastle.crypto.params.ParametersWithRandom
    implements EldeLorCipherParameters
{
    public ParametersWithRandom(
        EldeLorCipherParameters parameters,
        SecureRandom            random)
    {
        super(parameters, random);
    }

    public ParametersWithRandom(
        EldeLorCipherParameters parameters)
    {
        this(parameters, new SecureRandom());
    }
}
