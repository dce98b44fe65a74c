/*
 * Exposes the SHA512EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.SHA512EldeLorDigest;

public class SHA512
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public SHA512()
    {
        super(new SHA512EldeLorDigest());
    }

    /**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
        SHA512 d = (SHA512)super.clone();
        // Gives the clone a new engine built from the current one instead of the reference copied
        // by super.clone().
        d.digest = new SHA512EldeLorDigest((SHA512EldeLorDigest)digest);

        return d;
    }

}
