package com.eldelor.wizsign.others.smartchannel.crypt.impl;

/**
 * Standard Base64 (RFC 4648) over bytes. decode() skips line breaks and white space.
 */
public class CuBASE64 {
    public static byte[] encode(byte[] data) {
        if (data == null)
            return null;
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        if (data == null)
            return null;
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
