/*
 * Performs single-block RSA. init accepts an RSA public key only for encryption (opmode 1) and a
 * private key only for decryption (opmode 2), derives the block size from the modulus and builds
 * the padding chosen by paddingType. For encryption, doFinal pads the buffered input and raises it
 * to the public exponent. For decryption, it raises the input to the private exponent, using CRT
 * when the key exposes its factors, and then strips the padding. Results become fixed-length
 * big-endian arrays through toFixedLength. init must run before doFinal, since the key, block size
 * and padding are set only there.
 */
package com.belnelor.ijcommon.cipher;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import com.belnelor.ijcommon.crypto.CipherBase;
import com.belnelor.ijcommon.crypto.PaddingFactory;
import com.belnelor.ijcommon.crypto.padding.RsaOaepPadding;
import com.belnelor.ijcommon.crypto.padding.RsaPkcs1Padding;

/**
 * RSA cipher engine.
 */
public final class RsaCipher extends CipherBase
{
    private Key key;
    private int blockSize;
    private ByteArrayOutputStream baos;
    /**
     * Chooses the padding in init. A value of 8, which the no-argument constructor uses, builds
     * RsaOaepPadding with only the random source. A value of 9 builds it with SHA-256 for both
     * digests, and any other value builds RsaPkcs1Padding.
     */
    private int paddingType = 5;

    private PaddingFactory rsaPadding;

    public RsaCipher()
    {
        this(8);
    }

    public RsaCipher(int paddingType)
    {
        mode = 1;
        baos = new ByteArrayOutputStream();
        this.paddingType = paddingType;
    }

    /**
     * Converts BigInteger to fixed-length byte array
     */
    private static byte[] toFixedLength(BigInteger bigInt, int expectedLength) throws IllegalBlockSizeException
    {
        // toByteArray is two's complement, so a value whose top bit is set gets an extra leading
        // zero byte. For example, 0x80 becomes {0x00, 0x80}, is trimmed to {0x80} and, for
        // expectedLength 3, is returned as {0x00, 0x00, 0x80}.
        byte[] rawBytes = bigInt.toByteArray();

        // Remove leading zero if present
        if (rawBytes[0] == 0)
        {
            byte[] temp = new byte[rawBytes.length - 1];
            System.arraycopy(rawBytes, 1, temp, 0, temp.length);
            rawBytes = temp;
        }

        // Only one byte is trimmed, so a value that still needs more than expectedLength bytes is
        // rejected.
        if (rawBytes.length > expectedLength)
            throw new IllegalBlockSizeException("BigInteger too large.");

        if (rawBytes.length == expectedLength)
            return rawBytes;

        // Pad with leading zeros if needed
        byte[] fixedBytes = new byte[expectedLength];
        System.arraycopy(rawBytes, 0, fixedBytes, expectedLength - rawBytes.length, rawBytes.length);
        return fixedBytes;
    }

    @Override
    public final void init(int opmode, Object rsaKey) throws InvalidKeyException
    {
        this.opmode = opmode;
        Key key = (Key)rsaKey;

        SecureRandom random = new SecureRandom();
        BigInteger modulus;

        if (key instanceof RSAPublicKey)
        {
            if (opmode != 1)
                throw new InvalidKeyException("Public keys can only be used for encryption.");
            modulus = ((RSAPublicKey)key).getModulus();
        }
        else if (key instanceof RSAPrivateKey)
        {
            if (opmode != 2)
                throw new InvalidKeyException("Private keys can only be used for decryption.");
            modulus = ((RSAPrivateKey)key).getModulus();
        }
        else
        {
            throw new InvalidKeyException("Key must be an RSA key.");
        }

        // This is the number of bytes needed to hold the modulus, rounded up. A 2048-bit modulus
        // gives 256, and so does a 2047-bit one.
        blockSize = (modulus.bitLength() + 7) / 8;

        // Create padding based on padding type
        if (paddingType == 8)
        {
            padding8:
            rsaPadding = new RsaOaepPadding(random);
        }
        else if (paddingType == 9)
        {
            // OAEP with SHA-256 digests
            try
            {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                MessageDigest sha256Mgf = MessageDigest.getInstance("SHA-256");
                rsaPadding = new RsaOaepPadding(random, sha256, sha256Mgf);
            }
            catch (Exception e)
            {
                // Digest unavailable: the padding is left as it was
            }
        }
        else
        {
            rsaPadding = new RsaPkcs1Padding(random);
        }

        this.key = key;
        // Clearing the buffer drops any bytes left over from an earlier use of this instance.
        baos.reset();
    }

    @Override
    public final void setParameter(String field, Object value)
    {
    }

    @Override
    public final byte[] doFinal(byte[] data) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
    {
        byte[] ret;

        baos.reset();
        baos.write(data, 0, data.length);

        // Padding is requested for blockSize - 1 bytes, one fewer than the modulus length; for a
        // 256-byte modulus, that is 255.
        if (opmode == 1)
        {
            // RSA Encryption
            byte[] paddedData = rsaPadding.pad(baos.toByteArray(), blockSize - 1);

            // Raw RSA operation
            BigInteger input = new BigInteger(1, paddedData);
            RSAPublicKey publicKey = (RSAPublicKey)key;
            BigInteger exponent = publicKey.getPublicExponent();
            BigInteger modulus = publicKey.getModulus();
            BigInteger max = modulus.subtract(BigInteger.ONE);

            if (input.compareTo(BigInteger.ZERO) < 0)
                throw new IllegalBlockSizeException("Ciphertext too small.");
            // Values above modulus - 1 are rejected before modPow, since they could not be
            // recovered after reduction by the modulus.
            if (input.compareTo(max) > 0)
                throw new IllegalBlockSizeException("CipherText too large.");

            BigInteger result = input.modPow(exponent, modulus);
            // The ciphertext is always blockSize bytes, left-padded with zeros when the result is
            // shorter.
            ret = toFixedLength(result, blockSize);
        }
        else
        {
            // RSA Decryption
            byte[] inputBytes;

            // Input longer than blockSize has its first byte dropped and the next blockSize bytes
            // kept. Shorter input is rejected.
            if (blockSize != baos.toByteArray().length)
            {
                // Remove first byte (may be 0x00 - sign byte)
                if (baos.toByteArray().length > blockSize)
                {
                    inputBytes = new byte[blockSize];
                    System.arraycopy(baos.toByteArray(), 1, inputBytes, 0, blockSize);
                }
                else
                    throw new IllegalBlockSizeException("Decryption error--data does not match required key size.");
            }
            else
            {
                inputBytes = baos.toByteArray();
            }

            BigInteger input = new BigInteger(1, inputBytes);
            RSAPrivateKey privateKey = (RSAPrivateKey)key;

            BigInteger result = null;

            if (!(privateKey instanceof RSAPrivateCrtKey))
            {
                // Standard RSA operation
                BigInteger exponent = privateKey.getPrivateExponent();
                BigInteger modulus = privateKey.getModulus();
                result = input.modPow(exponent, modulus);
            }
            else
            {
                // CRT optimization
                RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)privateKey;

                BigInteger p = crtKey.getPrimeP();
                BigInteger q = crtKey.getPrimeQ();
                BigInteger pExponent = crtKey.getPrimeExponentP();
                BigInteger qExponent = crtKey.getPrimeExponentQ();
                BigInteger coefficient = crtKey.getCrtCoefficient();

                // m1 and m2 are the results mod p and mod q. h = (m1 - m2) * coefficient mod p is
                // never negative because BigInteger.mod returns a nonnegative value. m = m2 + h *
                // q then gives the result mod n without a full-size exponentiation.
                BigInteger m1 = input.modPow(pExponent, p);
                BigInteger m2 = input.modPow(qExponent, q);
                BigInteger h = (m1.subtract(m2)).multiply(coefficient).mod(p);
                BigInteger m = h.multiply(q).add(m2);
                result = m;
            }

            // Plaintext is read back as blockSize - 1 bytes, matching the length used for padding
            // on encryption. A result needing more bytes throws IllegalBlockSizeException.
            byte[] rsaOutput = toFixedLength(result, blockSize - 1);
            ret = rsaPadding.unpad(rsaOutput, 0);
        }

        // The buffer is cleared again so the input does not stay in it after the call.
        baos.reset();
        return ret;
    }
}
