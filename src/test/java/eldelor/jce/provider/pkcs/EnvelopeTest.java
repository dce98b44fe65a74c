package eldelor.jce.provider.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldelor.asn1.DEROctetString;
import com.eldelor.asn1.cms.CMSObjectIdentifiers;
import com.eldelor.asn1.cms.ContentInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

import eldelor.jce.util.JCEUtil;
import standin.ca.StandInCA;

/**
 * PKCS#7 envelopes: enveloped (RSA PKCS#1 and OAEP key transport) and signed-and-enveloped data opened by the recipient, the streamed envelope
 * (EnvelopedDataGenerator, then CMSMessage.seperate), and refusal of a key that is not the recipient's.
 */
public class EnvelopeTest
{
    /**
     * The plaintext spans several cipher blocks, so decryption must chain blocks and strip padding
     * rather than handle a single block.
     */
    private static final byte[] MSG = "envelope test message, longer than one block of the cipher".getBytes();
    /**
     * Set once in certificates() and only read by the tests, so the order in which the tests run
     * does not matter.
     */
    private static KeyPair alice, bob;
    private static X509Certificate aliceCert, bobCert;

    @BeforeClass
    public static void certificates() throws Exception
    {
        JCEUtil.initProvider();
        StandInCA ca = new StandInCA("RSA", 1024);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        alice = kpg.generateKeyPair();
        bob = kpg.generateKeyPair();
        aliceCert = eldelor(ca.certify("CN=Alice,O=Test,C=KR", alice.getPublic()));
        bobCert = eldelor(ca.certify("CN=Bob,O=Test,C=KR", bob.getPublic()));
    }

    @Test
    public void envelopesOpenForTheRecipientOnly() throws Exception
    {
        // Each algorithm gets a fresh envelope addressed to Alice alone, and her key must return
        // the exact plaintext.
        for (String alg : new String[] {"SEED", "ARIA", "DESEDE"})
        {
            byte[] env = PKCS7.envelopedData(MSG, new Certificate[] {aliceCert}, alg);
            assertArrayEquals(alg, MSG, PKCS7.verifyPKCS7(new ByteArrayInputStream(env), aliceCert, alice.getPrivate(), null));
        }

        // Bob signs with SHA256 while Alice is the only recipient, so opening with Alice's key
        // must both decrypt and still yield the original plaintext.
        byte[] sae = PKCS7.signedAndEnvelopedData(MSG, bobCert, bob.getPrivate(), new Certificate[] {aliceCert}, "SEED", "SHA256");
        assertArrayEquals(MSG, PKCS7.verifyPKCS7(new ByteArrayInputStream(sae), aliceCert, alice.getPrivate(), null));

        // One CMSMessage instance makes both envelopes, which checks that the recipients of an
        // earlier call do not carry over into the next.
        CMSMessage cms = new CMSMessage();
        byte[] oo = cms.toEnveloped(MSG, new Certificate[] {bobCert}, "SEED");
        assertArrayEquals(MSG, new CMSMessage().verifyCMS(oo, bobCert, bob.getPrivate()));
        // the next envelope from the same object is for its own recipient only, not for Bob again
        byte[] next = cms.toEnveloped(MSG, aliceCert, "SEED");
        assertArrayEquals(MSG, new CMSMessage().verifyCMS(next, aliceCert, alice.getPrivate()));
        try
        {
            new CMSMessage().verifyCMS(next, bobCert, bob.getPrivate());
            fail("the second envelope must not open with Bob's key");
        }
        catch (PKCS7Exception expected)
        {
            // not a recipient
        }
        // a SHA1 signature verifies with the signer info's algorithm, not the CA's (SHA256); a failure throws
        byte[] cmsSae = new CMSMessage().toSignedAndEnveloped(MSG, bobCert, bob.getPrivate(), new Certificate[] {aliceCert}, "SEED", "SHA1");
        new CMSMessage().verifyCMS(cmsSae, aliceCert, alice.getPrivate());
        // A plain data ContentInfo carries no envelope, so the one-argument verifyCMS needs no key
        // and returns the octets as they are.
        assertArrayEquals(MSG, new CMSMessage().verifyCMS(new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(MSG)).getEncoded()));
        // CMS form: the content key goes RSA-OAEP wrapped
        byte[] cmsOaep = cms.toEnvelopedCMS(MSG, new Certificate[] {bobCert}, "ARIA");
        assertArrayEquals(MSG, new CMSMessage().verifyCMS(cmsOaep, bobCert, bob.getPrivate()));
        // The PKCS7 builder's OAEP form is read with verifyPKCS7CMS, the matching reader, rather
        // than with verifyPKCS7.
        byte[] pkcs7Oaep = PKCS7.envelopedDataCMS(MSG, new Certificate[] {aliceCert}, "SEED");
        assertArrayEquals(MSG, PKCS7.verifyPKCS7CMS(new ByteArrayInputStream(pkcs7Oaep), aliceCert, alice.getPrivate()));

        // The negative case repeats the CMS check above, this time through the PKCS7 builder and
        // reader.
        byte[] env = PKCS7.envelopedData(MSG, new Certificate[] {aliceCert}, "SEED");
        try
        {
            PKCS7.verifyPKCS7(new ByteArrayInputStream(env), bobCert, bob.getPrivate(), null);
            fail("an envelope for Alice must not open with Bob's key");
        }
        catch (PKCS7Exception expected)
        {
            // not a recipient
        }
    }

    @Test
    public void signEnvFileReportsAFailure() throws Exception
    {
        try
        {
            // Empty strings for the first four arguments and paths that do not exist; whichever
            // step fails, the test requires PKCS7Exception to reach the caller.
            new CMSMessageUtil().makeSignEnvFile("", "", "", "", "no such input", "no such output");
            fail("a certificate that does not decode must not pass silently");
        }
        catch (PKCS7Exception expected)
        {
            // reported to the caller
        }
    }

    @Test
    public void streamedEnvelopeSeparatesAndDecrypts() throws Exception
    {
        // Declared outside the loop so the Bob check below reuses the message and ciphertext of
        // the last round, the SEED round for MSG.
        CMSMessage msg = null;
        ByteArrayOutputStream content = null;
        // DESEDE has 8-byte blocks: 70000 bytes pad to 70008, which is no multiple of 16
        for (byte[] data : new byte[][] {new byte[70000], MSG})
        {
            // Identity comparison picks SEED only for MSG; the zero-filled 70000-byte array goes
            // through DESEDE, and since 70000 is 8750 blocks of 8, padding adds one whole extra
            // block.
            EnvelopedDataGenerator gen = new EnvelopedDataGenerator(data == MSG ? "SEED" : "DESEDE");
            gen.addRecipient(aliceCert);
            gen.setContent(new ByteArrayInputStream(data));
            ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
            // generate writes the encrypted output, merge builds the complete message from it into
            // whole, and seperate then splits that again into the message structure and the
            // separated content.
            gen.generate(encrypted);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            gen.merge(null, new ByteArrayInputStream(encrypted.toByteArray()), whole);

            content = new ByteArrayOutputStream();
            msg = CMSMessage.seperate(new ByteArrayInputStream(whole.toByteArray()), content);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            // Decryption uses the recipient data held in msg and reads the ciphertext from
            // content, writing the plaintext to plain.
            msg.getNonEnvelopedData(aliceCert, alice.getPrivate(), new ByteArrayInputStream(content.toByteArray()), plain);
            assertArrayEquals(data, plain.toByteArray());
        }

        try
        {
            // Bob's key is not among the recipients held in msg, so decrypting the same content
            // must fail with the message prefix checked below.
            msg.getNonEnvelopedData(bobCert, bob.getPrivate(), new ByteArrayInputStream(content.toByteArray()), new ByteArrayOutputStream());
            fail("Bob is no recipient of the stream");
        }
        catch (PKCS7Exception expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("[3013]"));
        }
    }

    static X509Certificate eldelor(X509Certificate c) throws Exception
    {
        // Re-encodes the certificate and parses it with the toolkit's X.509 factory, giving the
        // same certificate as the toolkit's own object type.
        return (X509Certificate)CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(c.getEncoded()));
    }
}
