/*
 * Exercises algorithms obtained from the provider named by P, mostly by comparing its output with
 * the JDK's own providers or with a BouncyCastle instance that is passed in directly and never
 * registered. Ciphers are checked against fixed vectors and by round trips. Digests, MACs, RSA and
 * KCDSA signatures, password-based ciphers and SEED keys each get their own test, and one test
 * signs on four threads at once. The helpers at the end share one verification path in which a
 * SignatureException from a bad signature counts as a false result.
 */
package eldelor.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import eldelor.jce.crypto.interfaces.KCDSAPrivateKey;
import eldelor.jce.crypto.interfaces.KCDSAPublicKey;
import eldelor.jce.provider.signer.spec.EPKIKCDSA2048Spec;
import eldelor.jce.util.JCEUtil;

/**
 * The algorithm names the code asks the "Eldelor" provider for: known-answer vectors where the standards publish
 * them (SEED RFC 4269, ARIA RFC 5794, DES FIPS 81 example, HAS-160 TTAS.KO-12.0011), otherwise a cross-check with
 * the JDK or BouncyCastle; signatures verify and reject a changed message.
 */
public class EldeLorProviderTest
{
    private static final String P = "Eldelor";
    /**
     * Used as an explicit provider object in getInstance calls, so it needs no registration.
     */
    private static final Provider BC = new BouncyCastleProvider();
    /**
     * 43 bytes, not a multiple of 8 or 16, so every CBC/PKCS5 run below pads to 48 bytes.
     */
    private static final byte[] MSG = "The quick brown fox jumps over the lazy dog".getBytes();

    @BeforeClass
    public static void install()
    {
        // Runs once before any test; the by-name lookups of P rely on the provider this sets up.
        JCEUtil.initProvider();
    }

    @Test
    public void blockCiphersMatchPublishedVectors() throws Exception
    {
        // first CBC block under a zero IV is the bare block function
        assertFirstBlock("SEED", "00000000000000000000000000000000", "000102030405060708090a0b0c0d0e0f", "5ebac6e0054e166819aff1cc6d346cdb");
        // Same algorithm with key and plaintext swapped, giving a second vector for SEED.
        assertFirstBlock("SEED", "000102030405060708090a0b0c0d0e0f", "00000000000000000000000000000000", "c11f22f20140505084483597e4370f43");
        assertFirstBlock("ARIA", "000102030405060708090a0b0c0d0e0f", "00112233445566778899aabbccddeeff", "d718fbd6ab644c739da95f3be6451778");
        assertFirstBlock("DES", "133457799bbcdff1", "0123456789abcdef", "85e813540f0ab405");

        // whole CBC/PKCS5 messages agree with BouncyCastle / the JDK, and decrypt back
        byte[] k3 = Hex.decode("0123456789abcdeffedcba987654321089abcdef01234567");
        byte[] iv8 = Hex.decode("0102030405060708");
        byte[] iv16 = Hex.decode("0f0e0d0c0b0a09080706050403020100");
        crossCheck("SEED", Hex.decode("2b7e151628aed2a6abf7158809cf4f3c"), iv16, BC);
        crossCheck("ARIA", Hex.decode("2b7e151628aed2a6abf7158809cf4f3c"), iv16, BC);
        // The JDK's provider serves as the reference for DESede.
        crossCheck("DESede", k3, iv8, java.security.Security.getProvider("SunJCE"));
    }

    @Test
    public void digestsAndMacs() throws Exception
    {
        assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hex(MessageDigest.getInstance("HAS160", P).digest("abc".getBytes())));
        // Empty input, so the digest of no data is checked too.
        assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", hex(MessageDigest.getInstance("HAS160", P).digest(new byte[0])));
        MessageDigest has = MessageDigest.getInstance("HAS160", P);
        has.update("ab".getBytes());
        MessageDigest copy = (MessageDigest)has.clone(); // the copy continues from the same state
        copy.update((byte)'c');
        // "ab" in the original plus 'c' in the copy must give the same digest as "abc" above,
        // which holds only if the clone carried the buffered state.
        assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hex(copy.digest()));

        // Each pair is the name asked of P, then the JDK's name for the same digest.
        for (String[] d : new String[][] {{"MD5", "MD5"}, {"SHA1", "SHA-1"}, {"SHA224", "SHA-224"}, {"SHA256", "SHA-256"},
                                          {"SHA384", "SHA-384"}, {"SHA512", "SHA-512"}, {"MD2", "MD2"}})
        {
            // The assert message is the name asked of P, so a failure shows which digest differs.
            assertArrayEquals(d[0], MessageDigest.getInstance(d[1]).digest(MSG), MessageDigest.getInstance(d[0], P).digest(MSG));
        }
        // BouncyCastle is the reference for RIPEMD-160.
        assertArrayEquals(MessageDigest.getInstance("RIPEMD160", BC).digest(MSG), MessageDigest.getInstance("RIPEMD160", P).digest(MSG));

        for (String m : new String[] {"HmacMD5", "HmacSHA1", "HmacSHA256", "HmacSHA512"})
        {
            // One 3-byte key object serves both MACs, so any difference comes from the MAC itself.
            SecretKeySpec key = new SecretKeySpec("key".getBytes(), m);
            Mac ours = Mac.getInstance(m, P);
            Mac jdk = Mac.getInstance(m);
            ours.init(key);
            jdk.init(key);
            assertArrayEquals(m, jdk.doFinal(MSG), ours.doFinal(MSG));
        }
    }

    @Test
    public void rsaCiphersAndSignaturesInteroperate() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", P);
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();

        // Decrypted by the JDK with PKCS#1 v1.5 padding, so the bare name "RSA" on P has to mean
        // that padding for the round trip to pass.
        Cipher enc = Cipher.getInstance("RSA", P);
        enc.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        assertArrayEquals(MSG, jdk.doFinal(enc.doFinal(MSG)));

        // The JDK side uses OAEP with SHA-1 and MGF1, so P's plain OAEPPadding must use the same
        // parameters to decrypt.
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPPadding", P);
        oaep.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        Cipher jdkOaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        jdkOaep.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        assertArrayEquals(MSG, jdkOaep.doFinal(oaep.doFinal(MSG)));

        // Each signature made by P is verified by the JDK, and P's own verifier must refuse it for
        // a one-bit changed message.
        for (String alg : new String[] {"MD5WITHRSA", "SHA1WITHRSA", "SHA256WITHRSA"})
        {
            Signature s = Signature.getInstance(alg, P);
            s.initSign(kp.getPrivate());
            s.update(MSG);
            byte[] sig = s.sign();
            Signature v = Signature.getInstance(alg);
            v.initVerify(kp.getPublic());
            v.update(MSG);
            assertTrue(alg, v.verify(sig));
            assertFalse(alg, verify(alg, kp, sig, changed(MSG)));
        }
        // the whole DigestInfo counts: the SHA-1 hash under RIPEMD-160's identifier (same length) is refused
        byte[] info = Arrays.copyOf(Hex.decode("3021300906052b0e03021a05000414"), 35);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(MSG), 0, info, 15, 20);
        // The JDK's PKCS#1 cipher encrypting with the private key yields a raw signature over
        // exactly the bytes given, DigestInfo included.
        Cipher raw = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        raw.init(Cipher.ENCRYPT_MODE, kp.getPrivate());
        // The hand-built DigestInfo is accepted, which shows the raw block is a valid signature.
        assertTrue(verify("SHA1WITHRSA", kp, raw.doFinal(info), MSG));
        // Overwrites 4 bytes at offset 7, inside the prefix; the hash at 15..34 is unchanged.
        System.arraycopy(new byte[] {0x24, 0x03, 0x02, 0x01}, 0, info, 7, 4);
        assertFalse(verify("SHA1WITHRSA", kp, raw.doFinal(info), MSG));
        // PSS: BouncyCastle's SHA256withRSA/PSS (salt = hash length) agrees
        Signature pss = Signature.getInstance("SHA256WITHRSAANDMGF1", P);
        pss.initSign(kp.getPrivate());
        pss.update(MSG);
        Signature bcPss = Signature.getInstance("SHA256withRSAandMGF1", BC);
        bcPss.initVerify(kp.getPublic());
        bcPss.update(MSG);
        assertTrue(bcPss.verify(pss.sign()));

        // a bare PKCS#1 RSAPrivateKey in a PKCS8EncodedKeySpec is read too
        byte[] pkcs1 = PrivateKeyInfo.getInstance(new ASN1InputStream(kp.getPrivate().getEncoded()).readObject()).getPrivateKey().getEncoded();
        RSAPrivateKey bare = (RSAPrivateKey)KeyFactory.getInstance("RSA", P).generatePrivate(new PKCS8EncodedKeySpec(pkcs1));
        // The private exponent shows the bare encoding was read as the same key.
        assertEquals(((RSAPrivateKey)kp.getPrivate()).getPrivateExponent(), bare.getPrivateExponent());
        // a key spec the factory does not give out is refused as the KeyFactory contract says
        try
        {
            KeyFactory.getInstance("RSA", P).getKeySpec(kp.getPublic(), RSAPublicKeySpec.class);
            fail("RSAPublicKeySpec is not given out");
        }
        catch (InvalidKeySpecException expected)
        {
            // refused
        }
    }

    @Test
    public void rsaSignaturesOnSeveralThreadsEachSignTheirOwnHash() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A 512-bit key keeps the 2000 sign-and-verify rounds per thread quick.
        kpg.initialize(512);
        KeyPair kp = kpg.generateKeyPair();
        // One flag per thread, each written only by its own thread and read after join, which
        // makes the writes visible.
        boolean[] wrong = new boolean[4];
        Thread[] threads = new Thread[4];
        for (int t = 0; t < 4; t++)
        {
            // Each thread signs a different message, so a hash mixed up between threads would fail
            // verification.
            byte[] msg = (t + " thread's message").getBytes();
            // Copy of t that the lambda can capture, as t itself changes in the loop.
            int me = t;
            threads[t] = new Thread(() -> {
                try
                {
                    // Each thread gets its own Signature objects; only the key pair and P's
                    // implementation are shared.
                    Signature s = Signature.getInstance("SHA256WITHRSA", P);
                    Signature v = Signature.getInstance("SHA256withRSA");
                    // Stops after 2000 rounds or at the first wrong result.
                    for (int i = 0; i < 2000 && !wrong[me]; i++)
                    {
                        s.initSign(kp.getPrivate());
                        s.update(msg);
                        v.initVerify(kp.getPublic());
                        v.update(msg);
                        wrong[me] = !v.verify(s.sign());
                    }
                }
                catch (Exception e)
                {
                    // Exceptions inside the thread would not fail the test on their own, so they
                    // are turned into a failure flag.
                    wrong[me] = true;
                }
            });
            threads[t].start();
        }
        for (Thread t : threads)
            t.join();
        assertFalse(wrong[0] || wrong[1] || wrong[2] || wrong[3]);
    }

    @Test
    public void kcdsaSignsVerifiesAndHoldsItsKeyEquation() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", P);
        // The key pair is generated from the parameter set of EPKIKCDSA2048Spec.
        kpg.initialize(new EPKIKCDSA2048Spec(), new SecureRandom());
        KeyPair kp = kpg.generateKeyPair();
        KCDSAPrivateKey x = (KCDSAPrivateKey)kp.getPrivate();
        KCDSAPublicKey y = (KCDSAPublicKey)kp.getPublic();
        BigInteger p = y.getParams().getP(), q = y.getParams().getQ(), g = y.getParams().getG();
        assertEquals(g.modPow(x.getX().modInverse(q), p), y.getY()); // y = g^(x^-1 mod q) mod p

        for (String alg : new String[] {"KCDSA", "SHA1WITHKCDSA", "SHA256WITHKCDSA"})
        {
            Signature s = Signature.getInstance(alg, P);
            s.initSign(kp.getPrivate());
            s.update(MSG);
            byte[] sig = s.sign();
            assertTrue(alg, verify(alg, kp, sig, MSG));
            assertFalse(alg, verify(alg, kp, sig, changed(MSG)));

            // a malformed signature leaves no data behind for the next verify on the same object
            Signature v = Signature.getInstance(alg, P);
            v.initVerify(kp.getPublic());
            v.update(MSG);
            // Three bytes cannot be a valid signature; the helper maps a SignatureException to
            // false, so either outcome passes this assert.
            assertFalse(alg, verify(v, new byte[] {1, 2, 3}));
            // The message is fed again because verify consumed the data given before it.
            v.update(MSG);
            assertTrue(alg, v.verify(sig));
        }
    }

    @Test
    public void passwordBasedCiphersAndSecretKeys() throws Exception
    {
        char[] pwd = "pass1234".toCharArray();
        // 8-byte salt and 1024 iterations, used by both providers.
        PBEParameterSpec spec = new PBEParameterSpec(Hex.decode("0102030405060708"), 1024);
        // PKCS#5 PBES1 (SHA-1, DES) and PKCS#12 3DES agree with BouncyCastle
        for (String alg : new String[] {"PBEWithSHA1AndDES", "PBEWithSHAAnd3-KeyTripleDES-CBC"})
        {
            // P's key comes from the password alone; salt and iteration count reach its cipher
            // through spec at init.
            SecretKey key = SecretKeyFactory.getInstance(alg, P).generateSecret(new PBEKeySpec(pwd));
            Cipher c = Cipher.getInstance(alg, P);
            c.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] ct = c.doFinal(MSG);
            Cipher b = Cipher.getInstance(alg, BC);
            // BouncyCastle's key is built with the salt and iteration count taken from spec, so
            // both sides derive from the same inputs.
            b.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(alg, BC).generateSecret(new PBEKeySpec(pwd, spec.getSalt(), 1024)), spec);
            assertArrayEquals(alg, MSG, b.doFinal(ct));
        }
        // No reference provider here, so PBE with SEED is checked only as an encrypt/decrypt round
        // trip on P.
        SecretKey seedPbe = SecretKeyFactory.getInstance("PBEWithSHA1AndSEED", P).generateSecret(new PBEKeySpec(pwd));
        // JCA algorithm names are case-insensitive, so this upper-case name reaches the same
        // algorithm as the factory's.
        Cipher c = Cipher.getInstance("PBEWITHSHA1ANDSEED", P);
        c.init(Cipher.ENCRYPT_MODE, seedPbe, spec);
        byte[] ct = c.doFinal(MSG);
        // The same cipher object is re-initialised for decryption with the same key and
        // parameters.
        c.init(Cipher.DECRYPT_MODE, seedPbe, spec);
        assertArrayEquals(MSG, c.doFinal(ct));

        SecretKey seed = javax.crypto.KeyGenerator.getInstance("SEED", P).generateKey();
        // A SEED key from the generator is 16 bytes.
        assertEquals(16, seed.getEncoded().length);
        // Rebuilding a key from the raw bytes must give back identical bytes.
        SecretKey again = SecretKeyFactory.getInstance("SEED", P).generateSecret(new javak.crypto.spec.SecretKeySpec(seed.getEncoded(), "SEED"));
        assertArrayEquals(seed.getEncoded(), again.getEncoded());
    }

    /**
     * CBC with a zero IV makes the first ciphertext block the block cipher applied to the
     * plaintext alone. A one-block plaintext also gets a full padding block, so only the first
     * block of the output is compared.
     */
    private static void assertFirstBlock(String alg, String key, String plain, String cipher) throws Exception
    {
        Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5Padding", P);
        // A 16-character hex key is 8 bytes and means an 8-byte block (DES); 32 characters is 16
        // bytes and means a 16-byte block (SEED, ARIA).
        int block = key.length() == 16 ? 8 : 16;
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decode(key), alg), new IvParameterSpec(new byte[block]));
        assertEquals(alg, cipher, hex(Arrays.copyOf(c.doFinal(Hex.decode(plain)), block)));
    }

    /**
     * Encrypts MSG with P and with the other provider under the same key and IV, then requires
     * equal ciphertexts and that P decrypts its own back to MSG.
     */
    private static void crossCheck(String alg, byte[] key, byte[] iv, Provider other) throws Exception
    {
        String t = alg + "/CBC/PKCS5Padding";
        Cipher c = Cipher.getInstance(t, P);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        byte[] ct = c.doFinal(MSG);
        Cipher o = Cipher.getInstance(t, other);
        o.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        assertArrayEquals(alg, o.doFinal(MSG), ct);
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        assertArrayEquals(alg, MSG, c.doFinal(ct));
    }

    /**
     * Verifies with P's implementation of alg and the pair's public key.
     */
    private static boolean verify(String alg, KeyPair kp, byte[] sig, byte[] msg) throws Exception
    {
        Signature v = Signature.getInstance(alg, P);
        v.initVerify(kp.getPublic());
        v.update(msg);
        return verify(v, sig);
    }

    /**
     * A SignatureException, thrown for a malformed signature, is reported as false so callers can
     * assert on a plain result.
     */
    private static boolean verify(Signature v, byte[] sig) throws Exception
    {
        try
        {
            return v.verify(sig);
        }
        catch (java.security.SignatureException e)
        {
            return false;
        }
    }

    /**
     * Flips the lowest bit of byte 3 in a copy, so MSG's space at index 3 becomes '!'; the input
     * needs at least 4 bytes.
     */
    private static byte[] changed(byte[] m)
    {
        byte[] c = m.clone();
        c[3] ^= 1;
        return c;
    }

    private static String hex(byte[] b)
    {
        return Hex.toHexString(b);
    }
}
