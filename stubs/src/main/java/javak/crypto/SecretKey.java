// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

/**
 * A secret key of the twin API; every one is also a javax.crypto.SecretKey, so JCA providers accept it.
 */
public interface SecretKey extends javax.crypto.SecretKey
{
}
