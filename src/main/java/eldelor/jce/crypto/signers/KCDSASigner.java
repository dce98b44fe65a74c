package eldelor.jce.crypto.signers;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.ExtendedDigest;

import eldelor.jce.crypto.common.DSA;
import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.params.KCDSAKeyParameters;
import eldelor.jce.crypto.params.KCDSAParameters;
import eldelor.jce.crypto.params.KCDSAPrivateKeyParameters;
import eldelor.jce.crypto.params.KCDSAPublicKeyParameters;
import eldelor.jce.crypto.params.ParametersWithRandom;

/**
 * KCDSA (TTAS.KO-12.0001) over the whole message, with the hash given by setHash:
 * Z = Y mod 2^l (l = hash input block length), H = h(Z || M); sign: W = g^k mod p,
 * R = h(W), E = (R xor H) mod q, S = x(k - E) mod q; verify: W' = y^S g^E mod p, h(W') == R.
 * W is hashed as a byte string as long as p. When the hash is longer than q, R and H keep
 * their low |q| bits.
 */
public class KCDSASigner implements DSA
{
    private KCDSAKeyParameters key;
    private SecureRandom       random;
    private EldeLorDigest      hash;

    public KCDSASigner()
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
        if (forSigning)
        {
            if (param instanceof ParametersWithRandom)
            {
                ParametersWithRandom rParam = (ParametersWithRandom)param;

                this.random = rParam.getRandom();
                this.key = (KCDSAPrivateKeyParameters)rParam.getParameters();
            }
            else
            {
                this.random = new SecureRandom();
                this.key = (KCDSAPrivateKeyParameters)param;
            }
        }
        else
        {
            this.key = (KCDSAPublicKeyParameters)param;
        }
    }

    public BigInteger[] signSignature(
        byte[] message)
    {
        KCDSAParameters params = key.getParameters();
        BigInteger p = params.getP();
        BigInteger q = params.getQ();
        BigInteger g = params.getG();
        BigInteger x = ((KCDSAPrivateKeyParameters)key).getX();
        BigInteger y = g.modPow(x.modInverse(q), p);

        byte[] h = hashMessage(y, message, params);

        for (;;)
        {
            BigInteger k;
            do
            {
                k = new BigInteger(q.bitLength(), random);
            }
            while (k.signum() == 0 || k.compareTo(q) >= 0);

            byte[] r = hashW(g.modPow(k, p), params);
            BigInteger e = new BigInteger(1, xor(r, h)).mod(q);
            BigInteger s = x.multiply(k.subtract(e)).mod(q);

            if (s.signum() != 0)
            {
                return new BigInteger[] { new BigInteger(1, r), s };
            }
        }
    }

    public boolean verifySignature(
        byte[]     message,
        BigInteger r,
        BigInteger s)
    {
        KCDSAParameters params = key.getParameters();
        BigInteger p = params.getP();
        BigInteger q = params.getQ();
        BigInteger y = ((KCDSAPublicKeyParameters)key).getY();

        if (r == null || s == null || r.signum() < 0 || s.signum() <= 0 || s.compareTo(q) >= 0)
        {
            return false;
        }

        byte[] h = hashMessage(y, message, params);
        if (r.bitLength() > h.length * 8)
        {
            return false;
        }
        byte[] rBytes = toFixed(r, h.length);

        BigInteger e = new BigInteger(1, xor(rBytes, h)).mod(q);
        BigInteger w = y.modPow(s, p).multiply(params.getG().modPow(e, p)).mod(p);

        return java.util.Arrays.equals(hashW(w, params), rBytes);
    }

    private EldeLorDigest hash()
    {
        if (hash == null)
        {
            throw new IllegalStateException("(EldeLor) KCDSA hash algorithm not set");
        }
        return hash;
    }

    /** H = h(Z || M), Z the low l bits of y as l/8 bytes. */
    private byte[] hashMessage(BigInteger y, byte[] message, KCDSAParameters params)
    {
        EldeLorDigest d = hash();
        int l = (d instanceof ExtendedDigest) ? ((ExtendedDigest)d).getByteLength() : 64;

        byte[] z = toFixed(y, l);

        d.reset();
        d.update(z, 0, z.length);
        d.update(message, 0, message.length);

        return truncate(doFinal(d), params);
    }

    /** R = h(W), W as a byte string as long as p. */
    private byte[] hashW(BigInteger w, KCDSAParameters params)
    {
        EldeLorDigest d = hash();
        byte[] wBytes = toFixed(w, (params.getP().bitLength() + 7) / 8);

        d.reset();
        d.update(wBytes, 0, wBytes.length);

        return truncate(doFinal(d), params);
    }

    private static byte[] doFinal(EldeLorDigest d)
    {
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    /** Keeps the low |q| bits (whole bytes) of a hash longer than q. */
    private static byte[] truncate(byte[] h, KCDSAParameters params)
    {
        int qLen = params.getQ().bitLength() / 8;
        if (h.length <= qLen)
        {
            return h;
        }
        byte[] t = new byte[qLen];
        System.arraycopy(h, h.length - qLen, t, 0, qLen);
        return t;
    }

    /** The low len bytes of v, big-endian, left padded with zeros. */
    private static byte[] toFixed(BigInteger v, int len)
    {
        byte[] b = v.toByteArray();
        byte[] out = new byte[len];
        if (b.length >= len)
        {
            System.arraycopy(b, b.length - len, out, 0, len);
        }
        else
        {
            System.arraycopy(b, 0, out, len - b.length, b.length);
        }
        return out;
    }

    private static byte[] xor(byte[] a, byte[] b)
    {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++)
        {
            out[i] = (byte)(a[i] ^ b[i]);
        }
        return out;
    }
}
