/*
 * Exposes the SHA384EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.SHA384EldeLorDigest;

public class SHA384
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public SHA384()
    {
        super(new SHA384EldeLorDigest());
    }

    /**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
        SHA384 d = (SHA384)super.clone();
        // The copied reference would be shared, so the clone is handed a new engine built from the
        // current one.
        d.digest = new SHA384EldeLorDigest((SHA384EldeLorDigest)digest);

        return d;
    }

}
