/*
 * Offers one-shot SEED CBC/PKCS5Padding encryption and decryption keyed by a single keyAndIv
 * array, which each call splits into a 16-byte key and a 16-byte IV. encrypt and decrypt carry the
 * ciphertext as Base64 text, while encryptNot and decryptNot work on raw ciphertext bytes.
 * Failures inside the try blocks are logged and returned as null.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

/**
 * Holds no state; every method builds its own key, IV and cipher.
 */
public class HtsCryptoData {
    
    
    public static byte[] decrypt(byte[] keyAndIv, byte[] data) {

        // The split runs before the try block, so a keyAndIv shorter than 32 bytes throws to the
        // caller instead of returning null. Bytes past the 32nd are ignored.
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(keyAndIv, 0, key, 0, 16);
        System.arraycopy(keyAndIv, 16, iv, 0, 16);
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "SEED");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // data is Base64 text, as produced by encrypt, and it is decoded before decryption.
            byte[] inputBuf = Base64.decode(data);

            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(inputBuf, 0, inputBuf.length);
            
        } catch (Exception e) {
            KCaseLogging.println("Decrypt Fail : " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Same as decrypt but takes raw ciphertext, matching the output of encryptNot.
     */
    public static byte[] decryptNot(byte[] keyAndIv, byte[] data) {

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(keyAndIv, 0, key, 0, 16);
        System.arraycopy(keyAndIv, 16, iv, 0, 16);
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "SEED");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(data, 0, data.length);
            
        } catch (Exception e) {
            KCaseLogging.println("Decrypt Fail : " + e.getMessage());
            return null;
        }
    }
    
    public static byte[] encrypt(byte[] keyAndIv, byte[] data) {

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(keyAndIv, 0, key, 0, 16);
        System.arraycopy(keyAndIv, 16, iv, 0, 16);
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "SEED");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // The ciphertext is Base64-encoded so that decrypt can reverse it. For example, 20
            // bytes of plaintext pad to 32 bytes of ciphertext, which become 44 Base64 characters.
            return Base64.encode(cipher.doFinal(data, 0, data.length));
            
        } catch (Exception ex) {
            KCaseLogging.println("Encrypt Fail : " + ex.getMessage());
            return null;
        }
    }
    
    /**
     * Returns raw ciphertext whose length is the plaintext length rounded up to the next multiple
     * of 16. When the plaintext is already a multiple of 16, a full extra block of padding is
     * added.
     */
    public static byte[] encryptNot(byte[] keyAndIv, byte[] data) {

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(keyAndIv, 0, key, 0, 16);
        System.arraycopy(keyAndIv, 16, iv, 0, 16);
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "SEED");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(data, 0, data.length);
            
        } catch (Exception ex) {
            KCaseLogging.println("Encrypt Fail : " + ex.getMessage());
            return null;
        }
    }

}
