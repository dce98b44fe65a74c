/*
 * Generates random symmetric session material and RSA-encrypts it under a public key, returning
 * Base64 text. genSessionKey chooses the size from the algorithm name, and encrypt wraps the
 * result for sending.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;

import java.security.PublicKey;
import java.security.SecureRandom;

import javak.crypto.Cipher;

public class HtsSessionKey {

    public SecureRandom random = null;
    /**
     * Fixed to SEED with no setter here, so genSessionKey yields 32 bytes. That is the key-plus-IV
     * layout that HtsCryptoData and CipherUtil split in half.
     */
    private String Algorithm = "SEED";
    
    public HtsSessionKey() {
        this.random = new SecureRandom();
    }

    public byte[] encrypt(PublicKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipher.update(data, 0, data.length);
            // The Base64 output is the form CipherUtil.RSADecrypt decodes. Any failure is logged
            // and returns null.
            return Base64.encode(cipher.doFinal());

        } catch (Exception ex) {
            KCaseLogging.println("Error encrypt : " + ex.toString());
            return null;
        }
    }

    public byte[] genSessionKey() {
        byte[] keyAndIV = null;
        try {

            // Sizes cover key plus IV: SEED and DESEDE get 32 bytes and DES gets 16. Any other
            // name is logged and returns null.
            if (Algorithm.equalsIgnoreCase("SEED") || Algorithm.equalsIgnoreCase("DESEDE")) {
                keyAndIV = new byte[32];

            } else if (Algorithm.equalsIgnoreCase("DES")) {
                keyAndIV = new byte[16];

            } else {
                throw new Exception("Unsuported Algorithm.");
            }
            this.random.nextBytes(keyAndIV);
            return keyAndIV;
        } catch (Exception e) {
            KCaseLogging.println("Error genSessionKey : " + e.getMessage());
            return null;
        }
    }

    public String getAlgorithm() {
        return this.Algorithm;
    }

}
