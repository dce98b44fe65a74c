package eldelor.jce.provider.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        X509CertificateObject cert = (X509CertificateObject)JCEUtil.readCertificate(der.getPath());
        assertEquals(jdk.getSerialNumber(), cert.getSerialNumber());
        assertTrue(cert.getSubjectDN().getName(), cert.getSubjectDN().getName().contains("Park Minsu"));
        assertTrue(cert.getIssuerDN().getName(), cert.getIssuerDN().getName().contains("Stand-in CA"));
        assertEquals("SHA256WITHRSA", cert.getSigAlgName().toUpperCase());
        assertTrue(cert.getKeyUsage()[0]);
        assertFalse(cert.getKeyUsage()[5]);
        assertEquals(kp.getPublic(), cert.getPublicKey());
        cert.checkValidity();
        try
        {
            cert.checkValidity(new Date(jdk.getNotAfter().getTime() + 1000L));
            fail("expired");
        }
        catch (CertificateExpiredException expected)
        {
            // after notAfter
        }
        assertTrue(JCEUtil.getX509CertificateObject(jdk).getSubjectDN().getName().contains("Park Minsu"));

        cert.verify(ca.caCertificate().getPublicKey());
        byte[] changed = jdk.getEncoded();
        changed[changed.length - 3] ^= 1; // inside the signature value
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
        X509CRLObject crl = (X509CRLObject)CertificateFactory.getInstance("X.509", "Eldelor").generateCRL(new ByteArrayInputStream(ca.crl()));
        assertTrue(crl.checkValidity(new Date()));
        assertFalse(crl.checkValidity(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        assertTrue(crl.getIssuerDN2().getName().contains("Stand-in CA"));
        X509CRLEntryObject entry = (X509CRLEntryObject)crl.getRevokedCertificate(jdk.getSerialNumber());
        assertNotNull(entry.getRevocationDate());
        assertNull(crl.getRevokedCertificate(jdk.getSerialNumber().add(java.math.BigInteger.ONE)));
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
            assertEquals(20003, JCEUtil.getErrorcode());
            assertEquals("The certificate file was not found.", JCEUtil.getErrormsg());
        }
        try
        {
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
