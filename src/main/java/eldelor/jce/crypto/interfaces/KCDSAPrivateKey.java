package eldelor.jce.crypto.interfaces;

import com.eldelor.asn1.ASN1Set;

import java.math.BigInteger;
import java.security.PrivateKey;

public interface KCDSAPrivateKey
    extends KCDSAKey, PrivateKey
{



    /**
     * Return the value of the private key
     * @return value of a private key
     */
    BigInteger getX();


	/**
	 * Attributes carried with the key, as an ASN.1 set.
	 */
	ASN1Set getAttributes();
}
