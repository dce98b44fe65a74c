// Stands in for the keypad vendor's PBKDF2 (ixSmart.cryptolite.digest.PBKDF2); the maths come from
// bcprov-jdk18on.
package com.belnelor.ixSmart.cryptolite.digest;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * PBKDF2 with HMAC-SHA256 (PKCS #5 v2).
 */
public final class PBKDF2 {
    private PBKDF2() {
    }

    public static byte[] deriveKey(byte[] password, byte[] salt, int iterations, int keyLength)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (password == null || salt == null || iterations <= 0 || keyLength <= 0) {
            throw new InvalidKeyException("no password, salt or length");
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new org.bouncycastle.crypto.digests.SHA256Digest());
        generator.init(password, salt, iterations);
        return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
    }
}
