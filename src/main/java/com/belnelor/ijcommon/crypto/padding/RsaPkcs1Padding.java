/*
 * PKCS#1 v1.5 type-2 encoding without its leading zero byte. pad writes 0x02, random non-zero
 * filler, 0x00 and then the message. unpad finds the first zero after the marker and returns what
 * follows it.
 */
package com.belnelor.ijcommon.crypto.padding;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.belnelor.ijcommon.crypto.PaddingFactory;

/**
 * RSAES-PKCS1-v1_5 encryption block (type 2). pad returns the k-1 bytes after the leading 0x00:
 * 0x02, at least eight non-zero random bytes, 0x00, message. unpad takes the same k-1 bytes.
 */
public final class RsaPkcs1Padding extends PaddingFactory
{
    private final SecureRandom random;

    public RsaPkcs1Padding(SecureRandom random)
    {
        this.random = random;
    }

    @Override
    public final byte[] pad(byte[] message, int encodedLength) throws IllegalBlockSizeException
    {
        // Two bytes go to the marker and the separator. For encodedLength 255 a 100-byte message
        // gets 153 filler bytes, and messages longer than 245 bytes throw.
        int psLen = encodedLength - message.length - 2;
        if (psLen < 8)
            throw new IllegalBlockSizeException("Message too long.");

        byte[] out = new byte[encodedLength];
        out[0] = 0x02;
        byte[] one = new byte[1];
        for (int i = 1; i <= psLen; i++)
        {
            // Zero bytes are drawn again, because a zero in the filler would be read as the
            // separator and cut the message short.
            do
            {
                random.nextBytes(one);
            }
            while (one[0] == 0);
            out[i] = one[0];
        }
        out[psLen + 1] = 0x00;
        System.arraycopy(message, 0, out, psLen + 2, message.length);
        return out;
    }

    @Override
    public final byte[] unpad(byte[] encoded, int unused) throws BadPaddingException
    {
        // Anything shorter than 11 bytes or without the 0x02 marker is rejected.
        if (encoded.length < 11 || encoded[0] != 0x02)
            throw new BadPaddingException("Decryption error.");
        int index = 1;
        while (index < encoded.length && encoded[index] != 0)
            index++;
        // index - 1 is the filler length. A zero at index 5 leaves only 4 filler bytes and is
        // rejected, as is an input with no zero at all.
        if (index == encoded.length || index < 9)
            throw new BadPaddingException("Decryption error.");
        // A zero in the last byte yields an empty message.
        byte[] message = new byte[encoded.length - index - 1];
        System.arraycopy(encoded, index + 1, message, 0, message.length);
        return message;
    }
}
