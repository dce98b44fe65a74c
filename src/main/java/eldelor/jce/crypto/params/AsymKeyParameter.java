package eldelor.jce.crypto.params;

import eldelor.jce.crypto.common.EldeLorCipherParameters;

/**
 * Base of the public and private key parameter sets.
 */
public class AsymKeyParameter extends org.bouncycastle.crypto.params.AsymmetricKeyParameter
    implements EldeLorCipherParameters
{
    public AsymKeyParameter(
        boolean privateKey)
    {
        super(privateKey);
    }
}
