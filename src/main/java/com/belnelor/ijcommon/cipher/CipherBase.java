package com.belnelor.ijcommon.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import com.belnelor.ijcommon.crypto.PaddingFactory;

/**
 * Base and factory of the cipher engines.
 * <p>
 * Algorithms: 1 RSA, 2 SEED, 3 AES, 4 ARIA, 5 RC4. Modes: 1 ECB, 2 CBC, 3 ciphertext feedback (SEED
 * only). Padding: see {@link PaddingFactory#create(int)}; for RSA 8 is OAEP with SHA-1, 9 OAEP with
 * SHA-256, anything else PKCS#1 v1.5. Opmode 1 encrypts, 2 decrypts.
 */
public abstract class CipherBase
{
    private static final int ALG_RSA = 1;
    private static final int ALG_SEED = 2;
    private static final int ALG_AES = 3;
    private static final int ALG_ARIA = 4;
    private static final int ALG_RC4 = 5;

    protected int mode;
    protected int opmode;
    protected byte[] key;
    protected PaddingFactory padding;

    public abstract void init(int opmode, Object key) throws InvalidKeyException;

    public abstract void setParameter(String param, Object value) throws IllegalBlockSizeException;

    public abstract byte[] doFinal(byte[] input) throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, ShortBufferException;

    public static CipherBase getInstance(int algorithm, int mode, int paddingMode) throws NoSuchAlgorithmException
    {
        switch (algorithm)
        {
            case ALG_RSA:
                return new RsaCipher(paddingMode);
            case ALG_SEED:
                return new KeyedCipher(mode, paddingMode);
            case ALG_AES:
                return new CbcMode(mode, paddingMode);
            case ALG_ARIA:
                return new CbcBlockMode(mode, paddingMode);
            case ALG_RC4:
                return new Rc4Cipher();
            default:
                throw new NoSuchAlgorithmException(String.valueOf(algorithm));
        }
    }

    /**
     * Sets the IV; the name is not used.
     */
    public final void setIv(String name, byte[] iv) throws IllegalBlockSizeException
    {
        setParameter("IV", iv);
    }

    public final void initKey(int opmode, byte[] key) throws InvalidKeyException
    {
        init(opmode, key);
    }

    public final void initPublicKey(int opmode, PublicKey key) throws InvalidKeyException
    {
        init(opmode, key);
    }

    /**
     * A fresh all-zero 16-byte IV for each caller.
     */
    public static byte[] defaultIv()
    {
        return new byte[16];
    }

    /**
     * data[i] ^= other[i] for the first n bytes.
     */
    public static void xor(int n, byte[] data, byte[] other)
    {
        for (int i = 0; i < n; i++)
            data[i] ^= other[i];
    }
}
