/*
 * Exposes the MD5EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.MD5EldeLorDigest;

public class MD5
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public MD5()
    {
        super(new MD5EldeLorDigest());
    }

	/**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
    	MD5 d = (MD5)super.clone();
        // Swaps the inherited engine reference for a new engine constructed from this one, so the
        // two objects do not share it.
        d.digest = new MD5EldeLorDigest((MD5EldeLorDigest)digest);

        return d;
    }	
	
}
