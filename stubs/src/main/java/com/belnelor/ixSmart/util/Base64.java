// Stands in for the keypad vendor's Base64 helper (ixSmart.util.Base64).
package com.belnelor.ixSmart.util;

/**
 * Base64 decoding; line breaks and other non-alphabet characters in the text are skipped.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
