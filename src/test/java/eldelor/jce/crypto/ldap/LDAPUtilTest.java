package eldelor.jce.crypto.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.CRLDistPoint;
import com.eldelor.asn1.x509.DistributionPoint;
import com.eldelor.asn1.x509.DistributionPointName;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.GeneralNames;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x509.Time;
import com.eldelor.asn1.x509.V2TBSCertListGenerator;
import com.eldelor.asn1.x509.V3TBSCertificateGenerator;
import com.eldelor.asn1.x509.X509Extensions;
import com.eldelor.asn1.x509.X509ExtensionsGenerator;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import app.config.ServerSetting;
import eldelor.jce.provider.x509.X509CRLObject;
import eldelor.jce.util.JCEUtil;
import standin.ca.StandInCA;

/**
 * Certificates and CRLs from the directory (an in-memory LDAP server on 127.0.0.1 stands in for it): the CA
 * certificate and its CRL, a user's certificate saved to and loaded from the local store, a missing entry.
 */
public class LDAPUtilTest
{
    /**
     * Root of the directory tree; every entry added below hangs under it, so it must be the base
     * DN given to the server config.
     */
    private static final String BASE = "o=Government of Korea,c=KR";
    private static final String CA_DN = "cn=Test CA," + BASE;
    private static final String USER_DN = "cn=Choi Jiwoo," + BASE;
    private static final String ROOT_DN = "cn=Root CA," + BASE;
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used to place validity and update times
     * either side of now.
     */
    private static final long DAY = 86400000L;

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the local certificate
     * store starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void certificatesAndCrlFromDirectory() throws Exception
    {
        // The provider setup has to run before the CA, certificate parsing and CRL checks below.
        JCEUtil.initProvider();
        StandInCA ca = new StandInCA("RSA", 1024);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        X509Certificate user = ca.certify("CN=Choi Jiwoo,O=Government of Korea,C=KR", kpg.generateKeyPair().getPublic());
        X509Certificate revoked = ca.certify("CN=Old Key,O=Government of Korea,C=KR", kpg.generateKeyPair().getPublic());
        // Only this serial goes on the CA's CRL, which is what the revoked and not-revoked asserts
        // further down depend on.
        ca.revoke(revoked.getSerialNumber());

        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(BASE);
        // With no schema, the in-memory server accepts the object classes and binary attributes
        // without schema definitions for them.
        cfg.setSchema(null);
        // Port 0 lets the system pick a free port, which is read back with getListenPort once the
        // server is listening.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer dir = new InMemoryDirectoryServer(cfg);
        dir.add(BASE, new Attribute("objectClass", "organization"), new Attribute("o", "Government of Korea"));
        dir.add(CA_DN, new Attribute("objectClass", "pkiCA"), new Attribute("cn", "Test CA"),
            new Attribute("cACertificate;binary", ca.caCertificate().getEncoded()),
            new Attribute("certificateRevocationList;binary", ca.crl()));
        dir.add(USER_DN, new Attribute("objectClass", "inetOrgPerson"), new Attribute("cn", "Choi Jiwoo"),
            new Attribute("userCertificate;binary", user.getEncoded()));
        // Must come before getListenPort, because the port is only known once the listener is up.
        dir.startListening();
        String url = "ldap://ldap.gcc.go.kr:" + dir.getListenPort(); // host goes through ServerSetting.host
        // Points ServerSetting at the loopback listener for the duration of the test.
        System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + dir.getListenPort());
        try
        {
            DirContext ctx = LDAPUtil.createLDAP(url);
            assertTrue(LDAPUtil.compareLDAPUrl(ctx, url));
            // The CA entry holds a single certificate, so the first element is the one added
            // above.
            X509Certificate caCert = LDAPUtil.findCertificatesFromLDAP(ctx, CA_DN)[0];
            assertArrayEquals(ca.caCertificate().getEncoded(), caCert.getEncoded());
            X509CRL crl = LDAPUtil.findCRLFromLDAP(ctx, CA_DN)[0];
            // The CRL must come back as the provider's own CRL class, not another implementation.
            assertTrue(crl instanceof X509CRLObject);
            // Throws if the CRL was not signed by the key of the CA certificate just read.
            crl.verify(caCert.getPublicKey());
            assertTrue(crl.isRevoked(revoked));
            assertFalse(crl.isRevoked(user));

            try
            {
                LDAPUtil.findCertificatesFromLDAP(ctx, "cn=Nobody," + BASE);
                fail("no such entry");
            }
            catch (NamingException expected)
            {
                // The failed lookup leaves its error code in JCEUtil, and that code is checked
                // here.
                assertEquals(50035, JCEUtil.getErrorcode());
            }
            LDAPUtil.closeLDAP(ctx);

            // a self-signed certificate's CRL is taken when it signed it and it is current, and refused when out of date
            KeyPair rootKeys = kpg.generateKeyPair();
            // The certificate's distribution point URL names the loopback port, ROOT_DN and the
            // CRL attribute, so the CRL is read from the entry added next.
            X509Certificate root = selfSigned(rootKeys, "ldap://127.0.0.1:" + dir.getListenPort() + "/" + ROOT_DN + "?certificateRevocationList;binary");
            dir.add(ROOT_DN, new Attribute("objectClass", "pkiCA"), new Attribute("cn", "Root CA"),
                new Attribute("certificateRevocationList;binary", crl(rootKeys, -DAY)));
            ctx = LDAPUtil.createLDAP(url);
            // A fresh context is opened because the earlier one was closed.
            assertFalse(LDAPUtil.verifyCRLFromLDAP(ctx, root));
            // The same context is kept; only the stored CRL changes, now with a nextUpdate one day
            // ahead.
            dir.modify(ROOT_DN, new Modification(ModificationType.REPLACE, "certificateRevocationList;binary", crl(rootKeys, DAY)));
            assertTrue(LDAPUtil.verifyCRLFromLDAP(ctx, root));
            LDAPUtil.closeLDAP(ctx);

            // Store rooted in the temporary folder, keyed by the user's DN.
            LocalCert store = new LocalCert(tmp.getRoot().getPath(), USER_DN, LocalCert.SN_CERT);
            // Nothing has been saved yet, so load returns null.
            assertNull(store.load());
            // save fetches through the directory URL and returns the certificate it stored, which
            // must be the user's.
            assertArrayEquals(user.getEncoded(), store.save(url).getEncoded());
            // A second store object built from the same folder and DN reads the saved file,
            // showing the certificate persists on disk rather than in the first object.
            Certificate cached = new LocalCert(tmp.getRoot().getPath(), USER_DN).load();
            assertArrayEquals(user.getEncoded(), cached.getEncoded());
        }
        finally
        {
            // Clearing the property keeps the loopback redirect from leaking into other tests.
            System.clearProperty(ServerSetting.PROPERTY);
            dir.shutDown(true);
        }
    }

    /**
     * The same identifier goes both inside the to-be-signed data and in the outer signature field,
     * and the two must match.
     */
    private static final AlgorithmIdentifier SHA256_RSA = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

    /**
     * Builds a version 3 certificate with serial 1, issuer and subject both ROOT_DN, valid from
     * one day ago to one day ahead. It carries a non-critical CRL distribution point holding
     * crlUrl and is signed with the certificate's own key pair.
     */
    private static X509Certificate selfSigned(KeyPair keys, String crlUrl) throws Exception
    {
        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        ext.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(
            new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl))), null, null)}));
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new DERInteger(BigInteger.ONE));
        gen.setSignature(SHA256_RSA);
        gen.setIssuer(new X500Name(ROOT_DN));
        gen.setSubject(new X500Name(ROOT_DN));
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - DAY)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + DAY)));
        // The public key's X.509 encoding already is a SubjectPublicKeyInfo, so it is parsed
        // straight into one.
        gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(new ASN1InputStream(keys.getPublic().getEncoded()).readObject()));
        gen.setExtensions(ext.generate());
        byte[] der = signed(keys, gen.generateTBSCertificate().getEncoded());
        // Parsed through the "Eldelor" factory so the result is the provider's certificate class.
        return (X509Certificate)CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(der));
    }

    /** A CRL of ROOT_DN with no entries whose nextUpdate is nextUpdateFromNow away. */
    private static byte[] crl(KeyPair keys, long nextUpdateFromNow) throws Exception
    {
        // thisUpdate is two days ago so it stays before nextUpdate even when nextUpdateFromNow is
        // -DAY: now minus 2 days, then now minus 1 day.
        V2TBSCertListGenerator gen = new V2TBSCertListGenerator();
        gen.setSignature(SHA256_RSA);
        gen.setIssuer(new X500Name(ROOT_DN));
        gen.setThisUpdate(new Time(new Date(System.currentTimeMillis() - 2 * DAY)));
        gen.setNextUpdate(new Time(new Date(System.currentTimeMillis() + nextUpdateFromNow)));
        return signed(keys, gen.generateTBSCertList().getEncoded());
    }

    /**
     * Signs the given to-be-signed DER with SHA256withRSA and wraps it as SEQUENCE { tbs,
     * algorithm, BIT STRING signature }, the outer shape shared by certificates and CRLs.
     */
    private static byte[] signed(KeyPair keys, byte[] tbs) throws Exception
    {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(keys.getPrivate());
        s.update(tbs);
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The TBS bytes are parsed back into an ASN.1 object so they are embedded as a structure,
        // not as an octet string.
        v.add(new ASN1InputStream(tbs).readObject());
        v.add(SHA256_RSA);
        v.add(new DERBitString(s.sign()));
        return new DERSequence(v).getEncoded();
    }
}
