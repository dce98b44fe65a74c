/*
 * Checks the message buffer and the keyed ciphers. CryptoBuffer's blocks are compared with
 * BouncyCastle ARIA-CBC. CipherBase is checked in three ways: block ciphers against known
 * single-block answers in ECB and against BouncyCastle in CBC, a SEED feedback-mode round trip and
 * a stream-cipher vector, and RSA in three paddings against the JDK in both directions. Every
 * cipher is built with CipherBase.getInstance(algorithm, mode, padding) and set to encrypt (1) or
 * decrypt (2) through initKey or init.
 */
package com.belnelor.truemessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belnelor.ijcommon.cipher.CipherBase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * K4: the message buffer and the keyed ciphers against the algorithms' published vectors and bcprov.
 */
public class CryptoHelpersTest {
    /**
     * One provider instance, passed straight to Cipher.getInstance without being registered.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final SecureRandom RANDOM = new SecureRandom();

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static byte[] bcCbc(String alg, byte[] key, byte[] iv, byte[] data) throws Exception {
        // alg is used both in the transformation and as the key algorithm name.
        Cipher c = Cipher.getInstance(alg + "/CBC/PKCS7Padding", BC);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    @Test
    public void bufferEncryptsEachKeyWithAria256Cbc() throws Exception {
        // A 32-byte key, so the buffer's ARIA runs with a 256-bit key.
        byte[] key = random(32);
        CryptoBuffer buffer = new CryptoBuffer();
        buffer.setKey(key);
        for (String s : new String[]{"p", "w", "!"}) {
            buffer.addKey(s);
        }
        // This drops "!", the last key added, leaving two entries.
        buffer.removeLastBlock();
        byte[] data = buffer.getKeyData();

        assertEquals(2, CryptoBuffer.getDataNum(data));
        for (int i = 0; i < 2; i++) {
            // Each entry is 32 bytes: a 16-byte IV, then one 16-byte block holding one padded
            // character; for i = 1, the IV is bytes 32 to 47 and the block is bytes 48 to 63.
            byte[] iv = Arrays.copyOfRange(data, 32 * i, 32 * i + 16);
            byte[] expected = bcCbc("ARIA", key, iv, new byte[]{(byte) "pw".charAt(i)});
            assertArrayEquals(expected, Arrays.copyOfRange(data, 32 * i + 16, 32 * i + 32));
        }
        // getPlainText reverses every entry with the same key.
        assertEquals("pw", CryptoBuffer.getPlainText(data, key));
    }

    /** ECB with PKCS#7: the first block is the published one, and the whole comes back. */
    static void block(int alg, String key, String plain, String cipher) throws Exception {
        // Per the block comment, mode 1 is ECB and padding 1 is PKCS#7.
        CipherBase c = CipherBase.getInstance(alg, 1, 1);
        c.initKey(1, Hex.decode(key));
        byte[] enc = c.doFinal(Hex.decode(plain));
        // A 16-byte input gains a whole padding block, so only the first 16 bytes of the output
        // are compared with the vector.
        assertEquals(cipher, Hex.toHexString(enc, 0, 16));
        c.initKey(2, Hex.decode(key));
        assertEquals(plain, Hex.toHexString(c.doFinal(enc)));
    }

    @Test
    public void ciphersMatchKnownVectorsAndRoundTrip() throws Exception {
        String k128 = "000102030405060708090a0b0c0d0e0f";
        String p = "00112233445566778899aabbccddeeff";
        block(4, k128, p, "d718fbd6ab644c739da95f3be6451778"); // ARIA-128, RFC 5794
        block(4, k128 + "101112131415161718191a1b1c1d1e1f", p, "f92bd7c79fb72e2f2b8f80c1972d24fc"); // ARIA-256
        block(2, "00000000000000000000000000000000", k128, "5ebac6e0054e166819aff1cc6d346cdb"); // SEED, RFC 4269
        block(3, k128, p, "69c4e0d86a7b0430d8cdb78070b4c55a"); // AES-128, FIPS-197
        // Padding 0 adds no block, so the full output equals the vector.
        CipherBase aes = CipherBase.getInstance(3, 1, 0); // no padding: a whole block stays one block
        aes.initKey(1, Hex.decode(k128));
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", Hex.toHexString(aes.doFinal(Hex.decode(p))));

        // Algorithm 5 with mode 0 and padding 0: the 9-byte plaintext gives exactly 9 bytes.
        CipherBase rc4 = CipherBase.getInstance(5, 0, 0);
        rc4.initKey(1, "Key".getBytes());
        assertEquals("bbf316e8d940af0ad3", Hex.toHexString(rc4.doFinal("Plaintext".getBytes())));

        // CBC with PKCS#7 (padding id 6, as the server key uses) against bcprov, and back
        String[] names = {null, null, "SEED", "AES", "ARIA"};
        byte[] data = "secure keypad cbc check".getBytes();
        for (int alg = 2; alg <= 4; alg++) {
            // 16-byte keys, so AES and ARIA run with 128-bit keys here.
            byte[] key = random(16);
            byte[] iv = random(16);
            CipherBase c = CipherBase.getInstance(alg, 2, 6);
            c.setIv("", iv);
            c.initKey(1, key);
            byte[] enc = c.doFinal(data);
            assertArrayEquals(names[alg], bcCbc(names[alg], key, iv, data), enc);
            // A fresh instance, set up with the same IV, decrypts.
            c = CipherBase.getInstance(alg, 2, 6);
            c.setIv("", iv);
            c.initKey(2, key);
            assertArrayEquals(data, c.doFinal(enc));
        }

        // SEED with ciphertext feedback (mode 3) comes back
        byte[] seedKey = random(16);
        // Mode 3 with padding 1; the test only checks that the same key brings the data back.
        CipherBase cfb = CipherBase.getInstance(2, 3, 1);
        cfb.initKey(1, seedKey);
        byte[] enc = cfb.doFinal(data);
        cfb = CipherBase.getInstance(2, 3, 1);
        cfb.initKey(2, seedKey);
        assertArrayEquals(data, cfb.doFinal(enc));

        // RSA: OAEP SHA-256 (9), OAEP SHA-1 (8), PKCS#1 v1.5 (1), read by the JDK, and the reverse
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair pair = kpg.generateKeyPair();
        Object[][] rsa = {
                {9, "RSA/ECB/OAEPPadding", new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                        PSource.PSpecified.DEFAULT)},
                {8, "RSA/ECB/OAEPWithSHA-1AndMGF1Padding", null},
                {1, "RSA/ECB/PKCS1Padding", null}};
        for (Object[] r : rsa) {
            // Algorithm 1 is RSA, and r[0] picks the padding id.
            CipherBase c = CipherBase.getInstance(1, 1, (Integer) r[0]);
            c.initPublicKey(1, pair.getPublic());
            Cipher jdk = Cipher.getInstance((String) r[1]);
            // A null spec leaves the JDK on the defaults of the transformation named in r[1].
            jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate(), (OAEPParameterSpec) r[2]);
            assertArrayEquals(data, jdk.doFinal(c.doFinal(data)));

            jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic(), (OAEPParameterSpec) r[2]);
            c = CipherBase.getInstance(1, 1, (Integer) r[0]);
            // init with the private key and mode 2 decrypts the JDK's ciphertext.
            c.init(2, pair.getPrivate());
            try {
                c.doFinal(new byte[10]); // too short: refused, and nothing of it stays for the next call
            } catch (javax.crypto.IllegalBlockSizeException expected) {
            }
            // The good ciphertext still decrypts after the refused call.
            assertArrayEquals(data, c.doFinal(jdk.doFinal(data)));
        }
    }
}
