package eldelor.jce.crypto.interfaces;

import java.math.BigInteger;
import java.security.PublicKey;

public interface KCDSAPublicKey
    extends KCDSAKey, PublicKey
{
    /**
     * Return the public value y = g^(x^-1 mod q) mod p.
     */
    public BigInteger getY();
}
