/*
 * Exposes the MD2EldeLorDigest engine as a cloneable MessageDigest.
 */
package eldelor.jce.provider.digest;

import eldelor.jce.crypto.digests.MD2EldeLorDigest;

public class MD2
    extends EldeLorMessageDigest
    implements Cloneable
{
    /**
     * Standard constructor
     */
    public MD2()
    {
        super(new MD2EldeLorDigest());
    }

     /**
     * clone this object
     */
    public Object clone() throws CloneNotSupportedException
    {
        MD2 d = (MD2)super.clone();
        // The shallow copy would share the engine, so it is replaced with a new one built from the
        // current engine.
        d.digest = new MD2EldeLorDigest((MD2EldeLorDigest)digest);

        return d;
    }
}
