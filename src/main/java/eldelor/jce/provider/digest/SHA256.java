/*
 * Exposes the SHA256EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.SHA256EldeLorDigest;

public class SHA256
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public SHA256()
    {
        super(new SHA256EldeLorDigest());
    }

    /**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
        SHA256 d = (SHA256)super.clone();
        // Replaces the engine reference copied by super.clone() with a new engine built from the
        // current one.
        d.digest = new SHA256EldeLorDigest((SHA256EldeLorDigest)digest);

        return d;
    }

}
