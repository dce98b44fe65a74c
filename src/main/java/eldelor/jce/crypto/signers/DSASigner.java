/*
 * Signs and verifies DSA by handing the arithmetic to the single BouncyCastle DSASigner held in
 * engine. init turns the toolkit's key and random-carrying parameter types into BouncyCastle ones
 * before passing them on. Each sign or verify call first runs the message through the optional
 * digest set by setHash. digest reads the hash field on every call, so setHash works before or
 * after init. With no hash set, the message bytes go to the engine unchanged.
 */
package eldelor.jce.crypto.signers;

import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;

import eldelor.jce.crypto.common.DSA;
import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.params.DSAPrivateKeyParameters;
import eldelor.jce.crypto.params.DSAPublicKeyParameters;
import eldelor.jce.crypto.params.ParametersWithRandom;

/**
 * DSA (FIPS 186) over a hash: the message given is the hash, unless setHash names a digest to
 * apply first. The arithmetic is BouncyCastle's DSASigner.
 */
public class DSASigner implements DSA
{
    /**
     * Holds the mode and key from the last init; init must run before signSignature or
     * verifySignature.
     */
    private org.bouncycastle.crypto.signers.DSASigner engine = new org.bouncycastle.crypto.signers.DSASigner();
    private EldeLorDigest hash;

    public DSASigner()
    {
    }

    public void setHash(EldeLorDigest digest)
    {
        this.hash = digest;
    }

    public void init(
        boolean                 forSigning,
        EldeLorCipherParameters param)
    {
        engine.init(forSigning, toEngine(param));
    }

    /**
     * Works recursively: a ParametersWithRandom is unwrapped, its inner parameters are converted
     * and then rewrapped with the same SecureRandom. DSA keys are rebuilt from x or y plus their
     * domain parameters, and anything else passes through as is.
     */
    private static CipherParameters toEngine(CipherParameters param)
    {
        if (param instanceof ParametersWithRandom)
        {
            ParametersWithRandom rParam = (ParametersWithRandom)param;
            return new org.bouncycastle.crypto.params.ParametersWithRandom(toEngine(rParam.getParameters()), rParam.getRandom());
        }
        if (param instanceof DSAPrivateKeyParameters)
        {
            DSAPrivateKeyParameters k = (DSAPrivateKeyParameters)param;
            return new org.bouncycastle.crypto.params.DSAPrivateKeyParameters(k.getX(), k.getParameters());
        }
        if (param instanceof DSAPublicKeyParameters)
        {
            DSAPublicKeyParameters k = (DSAPublicKeyParameters)param;
            return new org.bouncycastle.crypto.params.DSAPublicKeyParameters(k.getY(), k.getParameters());
        }
        return param;
    }

    private byte[] digest(byte[] message)
    {
        if (hash == null)
        {
            return message;
        }
        // The engine receives getDigestSize bytes, not the message length; reset first drops
        // anything left in the digest from an earlier use.
        byte[] out = new byte[hash.getDigestSize()];
        hash.reset();
        hash.update(message, 0, message.length);
        hash.doFinal(out, 0);
        return out;
    }

    public BigInteger[] signSignature(
        byte[] message)
    {
        return engine.generateSignature(digest(message));
    }

    public boolean verifySignature(
        byte[]     message,
        BigInteger r,
        BigInteger s)
    {
        return engine.verifySignature(digest(message), r, s);
    }
}
