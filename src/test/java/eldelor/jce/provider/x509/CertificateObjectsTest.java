package eldelor.jce.provider.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERObjectIdentifier;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.DERTaggedObject;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.GeneralSubtree;
import com.eldelor.asn1.x509.KeyUsage;
import com.eldelor.asn1.x509.NameConstraints;
import com.eldelor.asn1.x509.PolicyInformation;
import com.eldelor.asn1.x509.PolicyMappings;
import com.eldelor.asn1.x509.PolicyQualifierInfo;
import com.eldelor.asn1.x509.X509Extensions;
import com.eldelor.asn1.x509.X509ExtensionsGenerator;
import com.eldelor.wizsign.TestCa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eldelor.jce.provider.pkcs.CertException;
import eldelor.jce.util.JCEUtil;
import standin.ca.StandInCA;

/**
 * Certificate and CRL objects of the Eldelor factory and the JCEUtil readers: names, validity, key usage,
 * signature check (a changed signature fails), revocation entries and the error codes with their messages.
 */
public class CertificateObjectsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void certificateDetailsValidityAndSignature() throws Exception
    {
        JCEUtil.initProvider();
        StandInCA ca = new StandInCA("RSA", 1024);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate jdk = ca.certify("CN=Park Minsu,OU=Test,O=Test,C=KR", kp.getPublic());

        File der = tmp.newFile("signCert.der");
        Files.write(der.toPath(), jdk.getEncoded());
        // readCertificate reads the DER file at the path, and the result is used as the toolkit's
        // X509CertificateObject.
        X509CertificateObject cert = (X509CertificateObject)JCEUtil.readCertificate(der.getPath());
        assertEquals(jdk.getSerialNumber(), cert.getSerialNumber());
        // Only substrings are compared, so the test does not depend on how the DN string is
        // formatted.
        assertTrue(cert.getSubjectDN().getName(), cert.getSubjectDN().getName().contains("Park Minsu"));
        assertTrue(cert.getIssuerDN().getName(), cert.getIssuerDN().getName().contains("Stand-in CA"));
        assertEquals("SHA256WITHRSA", cert.getSigAlgName().toUpperCase());
        // Key usage bits follow X.509 order, so index 0 is digitalSignature and index 5 is
        // keyCertSign; the leaf must have the first and not the second.
        assertTrue(cert.getKeyUsage()[0]);
        assertFalse(cert.getKeyUsage()[5]);
        assertEquals(kp.getPublic(), cert.getPublicKey());
        cert.checkValidity();
        try
        {
            // One second after notAfter is the instant tested as expired.
            cert.checkValidity(new Date(jdk.getNotAfter().getTime() + 1000L));
            fail("expired");
        }
        catch (CertificateExpiredException expected)
        {
            // after notAfter
        }
        // getX509CertificateObject turns a JDK certificate into the toolkit's object.
        assertTrue(JCEUtil.getX509CertificateObject(jdk).getSubjectDN().getName().contains("Park Minsu"));

        cert.verify(ca.caCertificate().getPublicKey());
        byte[] changed = jdk.getEncoded();
        changed[changed.length - 3] ^= 1; // inside the signature value
        // Parsing succeeds despite the changed byte, so only verify below can reject the
        // certificate.
        X509CertificateObject forged = (X509CertificateObject)JCEUtil.getCert(new ByteArrayInputStream(changed));
        try
        {
            forged.verify(ca.caCertificate().getPublicKey());
            fail("a changed signature must not verify");
        }
        catch (SignatureException expected)
        {
            // rejected
        }

        // revocation list of the CA
        assertTrue(ca.revoke(jdk.getSerialNumber()));
        // The CA's CRL is parsed through the toolkit's factory and must list the serial revoked
        // above.
        X509CRLObject crl = (X509CRLObject)CertificateFactory.getInstance("X.509", "Eldelor").generateCRL(new ByteArrayInputStream(ca.crl()));
        assertTrue(crl.checkValidity(new Date()));
        // Two days ahead the CRL is outside its validity, and checkValidity reports this by
        // returning false, not by throwing.
        assertFalse(crl.checkValidity(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        assertTrue(crl.getIssuerDN2().getName().contains("Stand-in CA"));
        X509CRLEntryObject entry = (X509CRLEntryObject)crl.getRevokedCertificate(jdk.getSerialNumber());
        assertNotNull(entry.getRevocationDate());
        // A serial that is not listed gives null.
        assertNull(crl.getRevokedCertificate(jdk.getSerialNumber().add(java.math.BigInteger.ONE)));
        assertTrue(crl.isRevoked(cert));
        // This extension set holds only a critical digitalSignature key usage and is used for the
        // other CA's certificate.
        X509ExtensionsGenerator none = new X509ExtensionsGenerator();
        none.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        // Same serial and subject as the revoked certificate but issued by another CA, so
        // isRevoked must also compare the issuer names.
        byte[] otherCa = new TestCa("CN=Other CA,O=Test,C=KR").cert(jdk.getSerialNumber().longValue(), new X500Name("CN=Park Minsu,OU=Test,O=Test,C=KR"), kp, none);
        assertFalse("same serial, other issuer", crl.isRevoked(JCEUtil.getCert(new ByteArrayInputStream(otherCa))));
    }

    @Test
    public void extensionGettersGiveTheCertificatesValues() throws Exception
    {
        JCEUtil.initProvider();
        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        // One policy with one CPS qualifier, whose URI the qualifiers getter must return as its
        // only element.
        ext.addExtension(X509Extensions.CertificatePolicies, false, new DERSequence(new PolicyInformation(
            new DERObjectIdentifier("1.2.410.200004.5.2.1.2"), new DERSequence(new PolicyQualifierInfo("http://cps.example.kr/")))));
        Vector permitted = new Vector(), excluded = new Vector();
        permitted.add(new GeneralSubtree(new GeneralName(GeneralName.dNSName, "example.kr")));
        excluded.add(new GeneralSubtree(new GeneralName(GeneralName.dNSName, "bad.example.kr")));
        // The critical name constraints hold one permitted and one excluded DNS subtree, which the
        // getters return as plain strings.
        ext.addExtension(X509Extensions.NameConstraints, true, new NameConstraints(permitted, excluded));
        Hashtable mappings = new Hashtable();
        // One mapping from an issuer domain policy to a subject domain policy, which the getter
        // returns flattened in that order.
        mappings.put("1.2.410.200004.5.2.1.2", "1.2.410.200004.5.2.1.1");
        ext.addExtension(X509Extensions.PolicyMappings, false, new PolicyMappings(mappings));
        // Policy constraints holding only the implicit [0] field, requireExplicitPolicy with value
        // 2, which the getter returns as its first element.
        ext.addExtension(X509Extensions.PolicyConstraints, true, new DERSequence(new DERTaggedObject(false, 0, new DERInteger(2))));
        // A new Root CA signs a Sub CA name over fresh keys, since only the extensions are
        // checked.
        X509CertificateObject cert = (X509CertificateObject)JCEUtil.getCert(new ByteArrayInputStream(
            new TestCa("CN=Root CA,O=Test,C=KR").cert(2, new X500Name("CN=Sub CA,O=Test,C=KR"), TestCa.newKeys(), ext)));

        assertArrayEquals(new String[] {"http://cps.example.kr/"}, cert.getCPpolicyQualifiers());
        assertEquals("example.kr", cert.getNameConstraintPermittedSubtrees());
        assertEquals("bad.example.kr", cert.getNameConstraintsExcludedSubtrees());
        assertArrayEquals(new String[] {"1.2.410.200004.5.2.1.2", "1.2.410.200004.5.2.1.1"}, cert.getPolicyMappings());
        assertEquals(2, cert.getPolicyConstraints()[0]);
    }

    @Test
    public void readersSetErrorCodesWithMessages() throws Exception
    {
        JCEUtil.initProvider();
        try
        {
            JCEUtil.readCertificate(new File(tmp.getRoot(), "missing.der").getPath());
            fail();
        }
        catch (CertException expected)
        {
            // readCertificate throws CertException and leaves 20003 with its message in JCEUtil's
            // static error state.
            assertEquals(20003, JCEUtil.getErrorcode());
            assertEquals("The certificate file was not found.", JCEUtil.getErrormsg());
        }
        try
        {
            // Five bytes that are no certificate give code 50002 with the format message, a
            // different code from the missing-file case above.
            JCEUtil.getCert(new ByteArrayInputStream(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01}));
            fail();
        }
        catch (CertException expected)
        {
            assertEquals(50002, JCEUtil.getErrorcode());
            assertEquals("The certificate format is wrong.", JCEUtil.getErrormsg());
        }
    }
}
