// Stands in for the keypad vendor's native crypto engine (ixSmart.cryptolite.engine.BelnelorCrypto).
// The native library is not part of this build, so isAvailable() is false and callers take their Java
// path; the methods still work, with the maths from bcprov-jdk18on and the JDK.
package com.belnelor.ixSmart.cryptolite.engine;

import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;
import com.belnelor.ixSmart.cryptolite.digest.SHA256Digest;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;
import com.inca.npcrypto.ARIAKey;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Server-key unwrapping and RSA key wrapping for the E2E mode.
 */
public class BelnelorCrypto {
    public BelnelorCrypto() {
    }

    /**
     * The native engine is never loaded here.
     */
    public static boolean isAvailable() {
        return false;
    }

    /**
     * The ARIA-256 key that wraps a server key: SHA-256(seed || iv), used with that IV.
     */
    public static ARIAKey getAriaKey(byte[] seed, byte[] iv) throws CryptoException {
        if (iv == null || iv.length != 16) {
            throw new CryptoException("IV must be 16 bytes");
        }
        byte[] material = new byte[(seed == null ? 0 : seed.length) + iv.length];
        if (seed != null) {
            System.arraycopy(seed, 0, material, 0, seed.length);
        }
        System.arraycopy(iv, 0, material, material.length - iv.length, iv.length);
        return new ARIAKey(SHA256Digest.encode(material), iv.clone());
    }

    /**
     * ARIA-CBC (PKCS#7) decryption under getAriaKey(keySeed, iv).
     */
    public static byte[] decrypt(byte[] data, byte[] keySeed, byte[] iv) throws CryptoNotInitialize, CryptoException {
        ARIAKey key = getAriaKey(keySeed, iv);
        byte[] plain;
        try {
            plain = IxCipher.getInstance("ARIA").decrypt(data, new KeySpec(key._key, key._iv));
        } catch (GeneralSecurityException e) {
            throw new CryptoNotInitialize("ARIA unavailable");
        }
        if (plain == null) {
            throw new CryptoException("decryption failed");
        }
        return plain;
    }

    /**
     * RSA-OAEP with SHA-256 and MGF1-SHA-256.
     */
    public static byte[] encryptRsa(byte[] data, RSAPublicKey publicKey) throws CryptoException, InvalidPublicKey {
        if (publicKey == null) {
            throw new InvalidPublicKey("no public key");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey,
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            return cipher.doFinal(data);
        } catch (java.security.InvalidKeyException e) {
            throw new InvalidPublicKey("unusable public key");
        } catch (GeneralSecurityException e) {
            throw new CryptoException("RSA encryption failed");
        }
    }
}
