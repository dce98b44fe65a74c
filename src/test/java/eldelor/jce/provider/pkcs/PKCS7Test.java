/*
 * A hand-built self-signed certificate backs a SignedData round trip: the signed bytes must give
 * back the message, and a copy with one content bit flipped must be refused. selfSigned fills a
 * TBS structure, signs its encoding with SHA256withRSA and wraps the three parts in a sequence
 * that the toolkit's factory parses. indexOf locates the message inside the signed bytes so the
 * test changes content, not structure.
 */
package eldelor.jce.provider.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x509.TBSCertificateStructure;
import com.eldelor.asn1.x509.Time;
import com.eldelor.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

import org.junit.Test;

import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;

/**
 * Signs a message as PKCS#7 SignedData with a fresh RSA key through the Eldelor provider, verifies
 * it and rejects a changed copy.
 */
public class PKCS7Test
{
    @Test
    public void signVerifyAndRejectChangedMessage() throws Exception
    {
        JCEUtil.initProvider();

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();

        Certificate cert = selfSigned(kp);
        // The factory returns the toolkit's own certificate class, and verifying with the key's
        // own public key proves the self-signature.
        assertTrue(cert instanceof X509CertificateObject);
        cert.verify(kp.getPublic());

        byte[] message = "PKCS7 test message 0123456789".getBytes("UTF-8");
        // The message is later found inside signed, so the output carries the content itself.
        byte[] signed = PKCS7.signedData(message, cert, kp.getPrivate(), "SHA256", false);

        byte[] content = PKCS7.verifyPKCS7(new ByteArrayInputStream(signed), cert, kp.getPrivate(), null);
        assertArrayEquals(message, content);

        byte[] changed = signed.clone();
        // at > 0 confirms that the content sits after some structure bytes inside the encoding.
        int at = indexOf(changed, message);
        assertTrue(at > 0);
        // Flipping the low bit of the sixth message byte leaves the encoding well formed, so only
        // the signature check can reject it.
        changed[at + 5] ^= 0x01;
        try
        {
            PKCS7.verifyPKCS7(new ByteArrayInputStream(changed), cert, kp.getPrivate(), null);
            fail("a changed message must not verify");
        }
        catch (PKCS7Exception expected)
        {
            // signature mismatch
        }
    }

    private static Certificate selfSigned(KeyPair kp) throws Exception
    {
        X500Name name = new X500Name("CN=PKCS7 Test,O=Eldelor,C=KR");
        // The same identifier, with NULL parameters, goes into the TBS structure and beside the
        // signature, and the two copies must match.
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        // A fixed serial of 7 is enough because this certificate is both issuer and subject.
        gen.setSerialNumber(new DERInteger(BigInteger.valueOf(7)));
        gen.setSignature(sigAlg);
        gen.setIssuer(name);
        gen.setSubject(name);
        // Starting one minute back (60000 ms) makes the certificate valid at once, and 86400000 ms
        // sets the end one day ahead.
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        // The public key's X.509 encoding is a SubjectPublicKeyInfo sequence, read back as the
        // object the generator needs.
        gen.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(
            (ASN1Sequence)new ASN1InputStream(kp.getPublic().getEncoded()).readObject()));
        TBSCertificateStructure tbs = gen.generateTBSCertificate();

        Signature s = Signature.getInstance("SHA256WITHRSA", "Eldelor");
        s.initSign(kp.getPrivate());
        // The signature covers the DER encoding of the TBS structure alone.
        s.update(tbs.getEncoded());

        // TBS structure, algorithm and signature bits, in this order, form the certificate
        // sequence.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(sigAlg);
        v.add(new DERBitString(s.sign()));

        return CertificateFactory.getInstance("X.509", "Eldelor")
            .generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded()));
    }

    /**
     * Linear search that returns the first start index of part in data, or -1; the bound i +
     * part.length <= data.length keeps the inner loop inside data, and an empty part matches at 0.
     */
    private static int indexOf(byte[] data, byte[] part)
    {
        outer:
        for (int i = 0; i + part.length <= data.length; i++)
        {
            for (int j = 0; j < part.length; j++)
            {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
