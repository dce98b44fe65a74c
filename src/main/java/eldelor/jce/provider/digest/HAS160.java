/*
 * Exposes the HAS160EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.HAS160EldeLorDigest;

public class HAS160
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public HAS160()
    {
        super(new HAS160EldeLorDigest());
    }

    /**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
        HAS160 d = (HAS160)super.clone();
        // super.clone() copies only the field reference, so the clone gets a new engine built from
        // the current one.
        d.digest = new HAS160EldeLorDigest((HAS160EldeLorDigest)digest);

        return d;
    }
}
