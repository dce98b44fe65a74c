/*
 * Exposes the SHA1EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.SHA1EldeLorDigest;

public class SHA1
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public SHA1()
    {
        super(new SHA1EldeLorDigest());
    }

	/**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
    	SHA1 d = (SHA1)super.clone();
        // super.clone() leaves both objects pointing at one engine, so the clone is given a new
        // engine made from the current one.
        d.digest = new SHA1EldeLorDigest((SHA1EldeLorDigest)digest);

        return d;
    }	
	
}
