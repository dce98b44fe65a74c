/*
 * OAEP encoding without its leading zero byte. pad builds DB as lHash, zero bytes, 0x01 and the
 * message. It masks DB with MGF1 of a random seed, masks the seed with MGF1 of the masked DB, and
 * returns seed followed by DB. unpad removes the two masks in reverse order, then checks lHash and
 * the 0x01 separator. Both MessageDigest objects are kept in fields and reset on each use, so
 * calls on one instance share their state.
 */
package com.belnelor.ijcommon.crypto.padding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.belnelor.ijcommon.crypto.PaddingFactory;

/**
 * RSAES-OAEP encoding (PKCS #1 v2.1) with an empty label. pad returns the k-1 bytes that follow
 * the leading 0x00 of the encoded message; unpad takes the same k-1 bytes.
 */
public final class RsaOaepPadding extends PaddingFactory
{
    private final SecureRandom random;
    private final MessageDigest hash;
    private final MessageDigest mgfHash;

    /**
     * SHA-1 for the label hash and for MGF1.
     */
    public RsaOaepPadding(SecureRandom random)
    {
        this(random, sha1(), sha1());
    }

    public RsaOaepPadding(SecureRandom random, MessageDigest hash, MessageDigest mgfHash)
    {
        this.random = random;
        this.hash = hash;
        this.mgfHash = mgfHash;
    }

    private static MessageDigest sha1()
    {
        try
        {
            return MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * target ^= MGF1(seed, target.length).
     */
    private void mask(byte[] target, byte[] seed)
    {
        int done = 0;
        for (int counter = 0; done < target.length; counter++)
        {
            mgfHash.reset();
            mgfHash.update(seed);
            // The counter is appended as 4 big-endian bytes. Each digest covers one more run of
            // the mask, so a 235-byte DB with 20-byte SHA-1 digests takes counters 0 to 11.
            mgfHash.update(new byte[] { (byte)(counter >>> 24), (byte)(counter >>> 16), (byte)(counter >>> 8), (byte)counter });
            byte[] block = mgfHash.digest();
            for (int i = 0; i < block.length && done < target.length; i++)
                target[done++] ^= block[i];
        }
    }

    @Override
    public final byte[] pad(byte[] message, int encodedLength) throws IllegalBlockSizeException
    {
        hash.reset();
        // The digest of no input is the hash of the empty label, 20 bytes for SHA-1.
        byte[] lHash = hash.digest();
        int hLen = lHash.length;
        // encodedLength is k - 1: maskedSeed (hLen) followed by maskedDB (k - hLen - 1)
        int dbLen = encodedLength - hLen;
        // For a 2048-bit key, encodedLength 255 and hLen 20 give dbLen 235 and at most 214 message
        // bytes.
        if (message.length > dbLen - hLen - 1)
            throw new IllegalBlockSizeException("Message too long.");

        byte[] db = new byte[dbLen];
        System.arraycopy(lHash, 0, db, 0, hLen);
        // The bytes between lHash and the 0x01 stay zero from array creation.
        db[dbLen - message.length - 1] = 0x01;
        System.arraycopy(message, 0, db, dbLen - message.length, message.length);

        byte[] seed = new byte[hLen];
        random.nextBytes(seed);

        // Order matters: the seed is masked with the already masked DB, and unpad relies on that.
        mask(db, seed);
        mask(seed, db);

        byte[] out = new byte[encodedLength];
        System.arraycopy(seed, 0, out, 0, hLen);
        System.arraycopy(db, 0, out, hLen, dbLen);
        return out;
    }

    @Override
    public final byte[] unpad(byte[] encoded, int unused) throws BadPaddingException
    {
        hash.reset();
        byte[] lHash = hash.digest();
        int hLen = lHash.length;
        int dbLen = encoded.length - hLen;
        // DB must hold at least lHash and the 0x01 separator.
        if (dbLen < hLen + 1)
            throw new BadPaddingException("Decryption error.");

        byte[] seed = new byte[hLen];
        byte[] db = new byte[dbLen];
        System.arraycopy(encoded, 0, seed, 0, hLen);
        System.arraycopy(encoded, hLen, db, 0, dbLen);

        // The seed is unmasked first, using the still-masked DB, and the recovered seed then
        // unmasks DB.
        mask(seed, db);
        mask(db, seed);

        // A wrong lHash and a missing separator both end in the same exception and message.
        boolean bad = !MessageDigest.isEqual(lHash, java.util.Arrays.copyOf(db, hLen));
        int index = hLen;
        // Skips the run of zero bytes between lHash and the separator.
        while (index < dbLen && db[index] == 0)
            index++;
        if (bad || index == dbLen || db[index] != 0x01)
            throw new BadPaddingException("Decryption error.");

        byte[] message = new byte[dbLen - index - 1];
        System.arraycopy(db, index + 1, message, 0, message.length);
        return message;
    }
}
