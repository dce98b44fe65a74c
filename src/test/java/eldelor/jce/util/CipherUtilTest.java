/*
 * Generates an RSA key pair and has HtsSessionKey produce a 32-byte key-and-IV block. It then
 * checks that RSA wrapping of that block round-trips through PsJSecure and CipherUtil, including
 * wrapping to a certificate. The SEED-CBC output of CipherUtil is compared byte for byte with
 * BouncyCastle's and crossed between the encrypt and decrypt entry points of the three classes.
 * The last part uses a flipped key bit, a cut ciphertext and an unrelated private key, and none of
 * them may yield the message.
 */
package eldelor.jce.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import standin.ca.StandInCA;

/**
 * Tax-office session: a SEED session key made by HtsSessionKey travels RSA-wrapped, the message SEED-CBC
 * encrypted by CipherUtil / PsJSecure and opened by HtsCryptoData (checked against BouncyCastle's SEED);
 * a wrong key or a changed ciphertext opens nothing.
 */
public class CipherUtilTest
{
    private static final byte[] MSG = "tax invoice 2026-12-17 amount=1000000".getBytes();

    @Test
    public void sessionKeyWrapAndSeedMessages() throws Exception
    {
        // The getInstance call below names its provider by string, and JCA looks that name up
        // among installed providers, so initProvider has to run first.
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        KeyPair server = kpg.generateKeyPair();

        HtsSessionKey session = new HtsSessionKey();
        byte[] keyAndIv = session.genSessionKey();
        // The block is a 16-byte SEED key followed by a 16-byte IV, which is how the reference
        // cipher below slices it.
        assertEquals(32, keyAndIv.length);
        byte[] wrapped = session.encrypt(server.getPublic(), keyAndIv); // Base64
        assertArrayEquals(keyAndIv, PsJSecure.decryptSessionInfo(server.getPrivate(), wrapped));
        assertArrayEquals(keyAndIv, CipherUtil.RSADecrypt(server.getPrivate(), wrapped));
        // This overload takes the server's public key out of a certificate the StandInCA issues
        // for it, so the same private key opens the result.
        byte[] viaCert = CipherUtil.RSAEncrypt(new StandInCA("RSA", 1024).certify("CN=Tax Office,C=KR", server.getPublic()), keyAndIv);
        assertArrayEquals(keyAndIv, CipherUtil.RSADecrypt(server.getPrivate(), viaCert));

        byte[] ct = new CipherUtil("SEED", keyAndIv, true).doEncrypt(MSG);
        Cipher bc = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
        // Reference cipher: key from bytes 0 to 15, IV from bytes 16 to 31. The 37-byte message
        // pads to 48 bytes, three 16-byte SEED blocks.
        bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 16, "SEED"), new IvParameterSpec(keyAndIv, 16, 16));
        assertArrayEquals(bc.doFinal(MSG), ct);
        assertArrayEquals(ct, PsJSecure.encryptMsgNot(keyAndIv, MSG));
        // decrypt is given Base64 text, while decryptNot takes raw ciphertext bytes.
        assertArrayEquals(MSG, HtsCryptoData.decrypt(keyAndIv, Base64.encode(ct)));
        assertArrayEquals(MSG, HtsCryptoData.decryptNot(keyAndIv, HtsCryptoData.encryptNot(keyAndIv, MSG)));
        assertArrayEquals(MSG, PsJSecure.decryptMsg(keyAndIv, HtsCryptoData.encrypt(keyAndIv, MSG)));
        // Key and IV passed separately must act exactly like the packed 32-byte form.
        assertArrayEquals(MSG, new CipherUtil("SEED", Arrays.copyOf(keyAndIv, 16), Arrays.copyOfRange(keyAndIv, 16, 32), false).doDecrypt(ct));

        byte[] other = keyAndIv.clone();
        // Flips the lowest bit of the first key byte. A wrong CBC key mostly fails the padding
        // check, and the null case is accepted as well as a different plaintext.
        other[0] ^= 1;
        byte[] wrong = HtsCryptoData.decryptNot(other, ct);
        assertFalse(wrong != null && Arrays.equals(MSG, wrong));
        // At 47 bytes the length is no longer a multiple of the 16-byte block, so decryption
        // cannot finish and doDecrypt answers null instead of throwing.
        byte[] cut = Arrays.copyOf(ct, ct.length - 1);
        assertNull(new CipherUtil("SEED", keyAndIv, false).doDecrypt(cut));
        // A key pair freshly drawn from the same generator cannot unwrap the session block, and
        // RSADecrypt reports that as null.
        assertNull(CipherUtil.RSADecrypt(kpg.generateKeyPair().getPrivate(), wrapped));
    }
}
