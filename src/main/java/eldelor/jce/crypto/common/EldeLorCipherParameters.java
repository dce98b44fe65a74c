package eldelor.jce.crypto.common;

/**
 * Marker for every parameter set handed to an engine, mode, MAC or signer. It is also a
 * BouncyCastle CipherParameters, so the symmetric parameters pass straight to the BC engines.
 */
public interface EldeLorCipherParameters extends org.bouncycastle.crypto.CipherParameters
{
}
