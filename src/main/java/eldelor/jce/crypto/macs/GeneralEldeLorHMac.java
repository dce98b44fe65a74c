/*
 * Makes BouncyCastle's HMac usable through the EldeLorMac interface over any EldeLorDigest.
 */
package eldelor.jce.crypto.macs;

import org.bouncycastle.crypto.macs.HMac;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.common.EldeLorMac;

/**
 * HMAC (RFC 2104) over any EldeLorDigest; initialised with a KeyParameter.
 */
public class GeneralEldeLorHMac extends HMac
    implements EldeLorMac
{
    public GeneralEldeLorHMac(
        EldeLorDigest digest)
    {
        super(digest);
    }

    public void init(
        EldeLorCipherParameters params)
    {
        // The key comes from params, as HMac.init reads it.
        super.init(params);
    }
}
