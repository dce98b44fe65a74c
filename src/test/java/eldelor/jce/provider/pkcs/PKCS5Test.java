/*
 * Encrypts private keys into password-protected files with PKCS5 and reads them back. The first
 * test checks the PBES1 SEED output against an independent SHA-1 and SEED computation, then reads
 * the file from an NPKI directory, changes its password and expects the old password to fail with
 * error code 30024. The second encodes a KCDSA key under three PBES2 ciphers and decodes each one,
 * comparing the private value X. It then changes the password of key bytes held in memory, where a
 * wrong current password yields null.
 */
package eldelor.jce.provider.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.pkcs.EncryptedPrivateKeyInfo;

import eldelor.jce.crypto.interfaces.KCDSAPrivateKey;
import eldelor.jce.provider.pkcs.PrivateKeyException;
import eldelor.jce.provider.signer.spec.EPKIKCDSA2048Spec;
import eldelor.jce.util.JCEUtil;

/**
 * NPKI private key files: written by the code's own PKCS#5 encoders, read back with the password, password change,
 * and the refusal of a wrong password.
 */
public class PKCS5Test
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void npkiKeyFileReadsAndChangesPassword() throws Exception
    {
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        PrivateKey key = kpg.generateKeyPair().getPrivate();
        // A fixed eight-byte salt, so the independent derivation below can use the same input.
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The 2048 here must match the round count of the derivation below.
        PKCS5.PKCS5S1Encode(PKCS5.SEEDV1, "old-pass".toCharArray(), salt, 2048, key.getEncoded(), file);

        // KISA PBES1 with SEED, computed independently: DK = SHA1^c(P || S), key = DK[0..16], IV = SHA1(DK[16..20])[0..16]
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // update followed by digest(salt) hashes the password bytes and then the salt in one
        // digest, which is the first of the 2048 rounds.
        sha1.update("old-pass".getBytes());
        byte[] dk = sha1.digest(salt);
        // Rounds 2 to 2048 rehash the previous 20-byte digest, so with c = 2048 the loop body runs
        // 2047 times.
        for (int i = 1; i < 2048; i++) dk = sha1.digest(dk);
        // A SHA-1 digest is 20 bytes, so bytes 0 to 15 become the key and the last four bytes, 16
        // to 19, feed the IV digest, which is cut to SEED's 16-byte block.
        byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        // The BouncyCastle provider instance is passed in directly, so this check does not go
        // through the toolkit's own SEED.
        Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
        seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(dk, 16), "SEED"), new IvParameterSpec(iv));
        // The file holds an EncryptedPrivateKeyInfo, and its encrypted data, decrypted with the
        // derived key, must equal the key's encoding.
        EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(ASN1Sequence.fromByteArray(file.toByteArray()));
        assertArrayEquals(key.getEncoded(), seed.doFinal(info.getEncryptedData()));

        File dir = new File(tmp.getRoot(), "NPKI");
        // The password change below is given the temporary root and the name NPKI, and the
        // rewritten key is then read from signPri.key in that directory.
        dir.mkdirs();
        File signPri = new File(dir, "signPri.key");
        Files.write(signPri.toPath(), file.toByteArray());
        assertEquals(key, JCEUtil.readPrivateKey("old-pass", signPri.getPath()));

        assertTrue(JCEUtil.changePrivateKey(tmp.getRoot().getPath(), "NPKI", "old-pass".toCharArray(), "new-pass".toCharArray(), new SecureRandom(), 1));
        assertArrayEquals(key.getEncoded(), JCEUtil.readPrivateKey("new-pass", signPri.getPath()).getEncoded());
        try
        {
            JCEUtil.readPrivateKey("old-pass", signPri.getPath());
            fail("the old password must no longer open the key");
        }
        catch (PrivateKeyException expected)
        {
            // The reader throws and also leaves a numeric code in JCEUtil's static state, which is
            // read here after the catch.
            assertEquals(30024, JCEUtil.getErrorcode());
        }
    }

    @Test
    public void kcdsaKeyUnderPbes2AndWrongPasswords() throws Exception
    {
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", "Eldelor");
        kpg.initialize(new EPKIKCDSA2048Spec(), new SecureRandom());
        KeyPair kp = kpg.generateKeyPair();
        byte[] salt = new byte[8];

        // Each PBES2 cipher encodes the same key with the same salt and iteration count, so only
        // the algorithm differs between rounds.
        for (com.eldelor.asn1.ASN1ObjectIdentifier alg : new com.eldelor.asn1.ASN1ObjectIdentifier[] {PKCS5.SEEDV2, PKCS5.ARIACBC, PKCS5.DESedeV2})
        {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            PKCS5.PKCS5S2Encode(alg, "pw".toCharArray(), salt, 1024, kp.getPrivate().getEncoded(), file);
            PrivateKey back = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(file.toByteArray()), "pw".toCharArray());
            // The private value X is compared rather than the encoding, with the algorithm id as
            // the failure message.
            assertEquals(alg.getId(), ((KCDSAPrivateKey)kp.getPrivate()).getX(), ((KCDSAPrivateKey)back).getX());
        }

        // changing the password of a key given as bytes: a wrong current password gives no key at all
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        PKCS5.PKCS5S2Encode(PKCS5.SEEDV2, "pw".toCharArray(), salt, 1024, kp.getPrivate().getEncoded(), file);
        // A wrong current password returns null instead of throwing.
        assertEquals(null, JCEUtil.changePrivateKey(file.toByteArray(), "wrong".toCharArray(), "new".toCharArray()));
        byte[] changed = JCEUtil.changePrivateKey(file.toByteArray(), "pw".toCharArray(), "new".toCharArray());
        BigInteger x = ((KCDSAPrivateKey)PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(changed), "new".toCharArray())).getX();
        assertEquals(((KCDSAPrivateKey)kp.getPrivate()).getX(), x);
        // The new bytes must differ from the old ones, since they are encrypted under another
        // password.
        assertFalse(Arrays.equals(file.toByteArray(), changed));
    }
}
