/*
 * Exposes the RIPEMD160EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.RIPEMD160EldeLorDigest;

public class RIPEMD160
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public RIPEMD160()
    {
        super(new RIPEMD160EldeLorDigest());
    }

	/**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
		RIPEMD160 d = (RIPEMD160)super.clone();
        // After the shallow copy, the clone receives its own engine built from the current one
        // rather than the shared reference.
        d.digest = new RIPEMD160EldeLorDigest((RIPEMD160EldeLorDigest)digest);

        return d;
    }
	
}
