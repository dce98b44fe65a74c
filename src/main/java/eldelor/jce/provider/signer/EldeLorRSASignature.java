/*
 * Implements RSA signing and verification over a DigestInfo encoding as a JCA Signature engine.
 * Update calls feed the injected digest. Sign wraps the final hash in a fixed prefix chosen by the
 * digest's algorithm name and passes it through the injected block cipher. Verify runs the
 * signature through the cipher with the public key, pulls the hash back out of the recovered
 * block, and compares both the hash and the whole re-encoded block. engineInitSign or
 * engineInitVerify must run first, since each resets the digest and sets the cipher's direction,
 * and failures are rethrown after a JCEUtil error code is recorded unless getErrorcode already
 * reports nonzero.
 */
package eldelor.jce.provider.signer;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.rsa.common.AsymBlockCipher;
import eldelor.jce.rsa.params.RSAKeyParameters;
import eldelor.jce.rsa.params.RSAPrivateCrtKeyParameters;
import eldelor.jce.util.JCEUtil;

public class EldeLorRSASignature extends java.security.Signature
{
    // DigestInfo prefixes, each followed by room for the digest value
    private static final byte[] SHA1_Digest_Info = java.util.Arrays.copyOf(new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 }, 35); //To PKCS#1 1_5
    /**
     * copyOf pads each prefix with zeros to prefix length plus digest length, leaving the hash
     * slot at the prefix's end: 15 + 20 = 35 here for SHA1, 18 + 16 = 34 for this one, and 19 + 32
     * = 51 for SHA256; those prefix lengths are the offsets used by derEncode and derDecode.
     */
    private static final byte[] MD5_Digest_Info = java.util.Arrays.copyOf(new byte[] { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 }, 34);
    private static final byte[] SHA256_Digest_Info = java.util.Arrays.copyOf(new byte[] { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 }, 51);
    /**
     * Accumulates the message between init and sign or verify; its getAlgorithmName result picks
     * the prefix and offset in derEncode and derDecode.
     */
    private EldeLorDigest digest;
    /**
     * Set up for private-key use (true) by engineInitSign or public-key use (false) by
     * engineInitVerify; calcBlock performs the RSA step in either direction.
     */
    private AsymBlockCipher cipher;

    public EldeLorRSASignature(String inAlgorithm, EldeLorDigest inDigest, AsymBlockCipher inCipher)
    {
        super(inAlgorithm);

        digest = inDigest;
        cipher = inCipher;
    }

    /**
     * Copies the digest-sized hash out of a recovered block, starting at the prefix length for the
     * current digest; for a 35-byte SHA1 block the offset is 15 and bytes 15 through 34 are
     * returned.
     */
    private byte[] derDecode(byte[] encoding)
    {
        int digLen = digest.getDigestSize();
        byte[] digest_info = new byte[digLen];
        int offset = 0;

        // A recovered block of any other length, for instance from a wrong key or a corrupted
        // signature, fails here and reaches the engineVerify catch as a SignatureException.
        if ((encoding.length != SHA1_Digest_Info.length) && (encoding.length != MD5_Digest_Info.length) && (encoding.length != SHA256_Digest_Info.length)) {
            throw new java.lang.UnsupportedOperationException("(EldeLor) derDecode error ! T is invalid.");
        }

        if (digest.getAlgorithmName().equals("SHA1"))
        {
            offset = 15;
        }
        else if ((digest.getAlgorithmName().equals("MD5")) || (digest.getAlgorithmName().equals("MD2")))
        {
            offset = 18;
        }
        else if (digest.getAlgorithmName().equals("SHA256"))
        {
            offset = 19;
        }
        else
        {
            throw new java.lang.UnsupportedOperationException("(EldeLor) " + digest.getAlgorithmName() + "WithRSA Verfication unsupported");
        }

        System.arraycopy(encoding, offset, digest_info, 0, digLen);

        return digest_info;
    }

    /**
     * Copies the hash into a clone of the matching template so the static arrays stay unchanged
     * between calls; the result is what engineSign runs through the private-key cipher and what
     * engineVerify compares the recovered block against.
     */
    private byte[] derEncode(byte[] hash)
    {
        if (digest.getAlgorithmName().equals("SHA1"))
        {
            byte[] info = SHA1_Digest_Info.clone();
            System.arraycopy(hash, 0, info, 15, hash.length);
            return info;
        }
        if ((digest.getAlgorithmName().equals("MD5")) || (digest.getAlgorithmName().equals("MD2")))
        {
            byte[] info = MD5_Digest_Info.clone();
            System.arraycopy(hash, 0, info, 18, hash.length);
            return info;
        }
        if (digest.getAlgorithmName().equals("SHA256"))
        {
            byte[] info = SHA256_Digest_Info.clone();
            System.arraycopy(hash, 0, info, 19, hash.length);
            return info;
        }
        throw new java.lang.UnsupportedOperationException("(EldeLor)" + digest.getAlgorithmName() + "WithRSA Signature unsupported");
    }

    /**
     * Parameters are not supported in either direction; this and engineSetParameter always throw.
     */
    public Object engineGetParameter(java.lang.String param)
    {
        throw new java.lang.UnsupportedOperationException("(EldeLor) engineSetParameter unsupported");
    }

    /**
     * A CRT key is converted with all its CRT components; any other key is cast to RSAPrivateKey
     * with only modulus and private exponent, so a non-RSA key fails the cast and surfaces as
     * InvalidKeyException with code 300008.
     */
    public void engineInitSign(java.security.PrivateKey key)
            throws java.security.InvalidKeyException
    {
        try
        {
            if (key == null) {
                JCEUtil.setErrorcode("20007");
                throw new java.security.InvalidKeyException("(EldeLor) private key value is null");
            }
            RSAKeyParameters param;
            if ((key instanceof RSAPrivateCrtKey))
            {
                RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;

                param = new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
            }
            else
            {
                RSAPrivateKey k = (RSAPrivateKey)key;

                param = new RSAKeyParameters(true, k.getModulus(), k.getPrivateExponent());
            }
            // Resetting discards anything fed before init, so each new signature covers only data
            // supplied after this call.
            digest.reset();
            this.cipher.init(true, param);
        }
        catch (Exception e)
        {
            // The null-key branch already set 20007, so 300008 is only recorded when nothing was
            // set; the InvalidKeyException thrown inside the try is caught here too and rewrapped
            // with the digest name.
            if (JCEUtil.getErrorcode() == 0)
            {
              JCEUtil.setErrorcode("300008");
            }
            throw new java.security.InvalidKeyException("(EldeLor) EldeLorRSASignature's engineInitSign process error, Digest alg : " + this.digest.getAlgorithmName() + "    " + e.toString());
        }
    }

    public void engineInitVerify(java.security.PublicKey key)
            throws java.security.InvalidKeyException
    {
        try
        {
            if (key == null) {
              JCEUtil.setErrorcode("20007");
              throw new java.security.InvalidKeyException("(EldeLor) public key value is null");
            }
            // This rejection sets no code itself, so the catch records 300010 for a non-RSA key.
            if (!(key instanceof java.security.interfaces.RSAPublicKey)) {
              throw new java.security.InvalidKeyException("(EldeLor) EldeLorRSASignature's Supplied key is not a RSAPublicKey instanse.");
            }
            java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey)key;
            RSAKeyParameters param = new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent());

            this.digest.reset();
            this.cipher.init(false, param);
        }
        catch (Exception e)
        {
            if (JCEUtil.getErrorcode() == 0)
            {
              JCEUtil.setErrorcode("300010");
            }
            throw new java.security.InvalidKeyException("(EldeLor) EldeLorRSASignature's engineInitVerify process error, Digest alg : " + this.digest.getAlgorithmName() + "    " + e.toString());
        }
    }


    public void engineSetParameter(java.lang.String param, Object value)
    {
    throw new java.lang.UnsupportedOperationException("(EldeLor) engineSetParameter unsupported");
    }

    /**
     * Finalising the digest closes the message; the DER-wrapped hash goes through the private-key
     * cipher, whose output is returned as the signature.
     */
    public byte[] engineSign()
            throws java.security.SignatureException
    {
        byte[] hash = new byte[this.digest.getDigestSize()];
        this.digest.doFinal(hash, 0);
        try
        {
            byte[] sig = this.derEncode(hash);

            return this.cipher.calcBlock(sig, 0, sig.length);
        }
        catch (Exception e)
        {
            if (JCEUtil.getErrorcode() == 0)
            {
              JCEUtil.setErrorcode("80015");
            }
            throw new java.security.SignatureException("(EldeLor) EldeLorRSASignature's engineSign process error, Digest alg : " + this.digest.getAlgorithmName() + "    " + e.toString());
        }
    }

    public void engineUpdate(byte value)
            throws java.security.SignatureException
    {
        try
        {
            this.digest.update(value);
        }
        catch (Exception e)
        {
            if (JCEUtil.getErrorcode() == 0)
            {
              JCEUtil.setErrorcode("300009");
            }
            throw new java.security.SignatureException("(EldeLor) EldeLorRSASignature's engineUpdate process error, Digest alg : " + this.digest.getAlgorithmName() + "    " + e.toString());
        }
    }

    public void engineUpdate(byte[] b, int off, int len)
            throws java.security.SignatureException
    {
        try
        {
            // Null input sets 20007 first, which the catch keeps instead of writing 300009.
            if (b == null) {
              JCEUtil.setErrorcode("20007");
              throw new java.security.SignatureException("(EldeLor) input value is null");
            }
            this.digest.update(b, off, len);
        }
        catch (Exception e)
        {
            if (JCEUtil.getErrorcode() == 0)
            {
              JCEUtil.setErrorcode("300009");
            }
            throw new java.security.SignatureException("(EldeLor) EldeLorRSASignature's engineUpdate process error , Digest alg : " + this.digest.getAlgorithmName() + "    " + e.toString());
        }
    }

    /**
     * Never returns false: a wrong block length, a differing hash byte or a differing DigestInfo
     * each throws, and the catch rewraps it with code 80014 unless a code is already set, so a bad
     * signature reaches callers as an exception.
     */
    public boolean engineVerify(byte[] sigBytes)
            throws java.security.SignatureException
    {
        try
        {
            if (sigBytes == null) {
              JCEUtil.setErrorcode("20007");
              throw new java.security.SignatureException("(EldeLor) sign value is null");
            }
            int digLen = this.digest.getDigestSize();
            byte[] hash = new byte[digLen];

            this.digest.doFinal(hash, 0);

            byte[] block = this.cipher.calcBlock(sigBytes, 0, sigBytes.length);
            byte[] sig = derDecode(block);
            if (digLen != sig.length) {
              throw new java.security.SignatureException("(EldeLor) EldeLorRSASignature's engineVerify data lenght different");
            }
            // The loop stops at the first differing byte between the recovered hash and the
            // freshly computed one.
            for (int i = 0; i < digLen; i++) {
              if (sig[i] != hash[i]) {
                throw new java.security.SignatureException("(EldeLor) EldeLorRSASignature's engineVerify data value different");
              }
            }
            // Comparing the whole block against a fresh encoding also checks the prefix bytes that
            // derDecode skipped over.
            if (!java.util.Arrays.equals(block, derEncode(hash))) {
              throw new java.security.SignatureException("(EldeLor) EldeLorRSASignature's engineVerify DigestInfo different");
            }
            return true;
        }
        catch (Exception e)
        {
            if (JCEUtil.getErrorcode() == 0)
            {
              JCEUtil.setErrorcode("80014");
            }
            throw new java.security.SignatureException("(EldeLor) EldeLorRSASignature's engineVerify process error, Digest alg : " + this.digest.getAlgorithmName() + "    " + e.toString());
        }
    }
}
