package eldelor.jce.crypto.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;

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
    private static final String BASE = "o=Government of Korea,c=KR";
    private static final String CA_DN = "cn=Test CA," + BASE;
    private static final String USER_DN = "cn=Choi Jiwoo," + BASE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void certificatesAndCrlFromDirectory() throws Exception
    {
        JCEUtil.initProvider();
        StandInCA ca = new StandInCA("RSA", 1024);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        X509Certificate user = ca.certify("CN=Choi Jiwoo,O=Government of Korea,C=KR", kpg.generateKeyPair().getPublic());
        X509Certificate revoked = ca.certify("CN=Old Key,O=Government of Korea,C=KR", kpg.generateKeyPair().getPublic());
        ca.revoke(revoked.getSerialNumber());

        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(BASE);
        cfg.setSchema(null);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer dir = new InMemoryDirectoryServer(cfg);
        dir.add(BASE, new Attribute("objectClass", "organization"), new Attribute("o", "Government of Korea"));
        dir.add(CA_DN, new Attribute("objectClass", "pkiCA"), new Attribute("cn", "Test CA"),
            new Attribute("cACertificate;binary", ca.caCertificate().getEncoded()),
            new Attribute("certificateRevocationList;binary", ca.crl()));
        dir.add(USER_DN, new Attribute("objectClass", "inetOrgPerson"), new Attribute("cn", "Choi Jiwoo"),
            new Attribute("userCertificate;binary", user.getEncoded()));
        dir.startListening();
        String url = "ldap://ldap.gcc.go.kr:" + dir.getListenPort(); // host goes through ServerSetting.host
        System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + dir.getListenPort());
        try
        {
            DirContext ctx = LDAPUtil.createLDAP(url);
            assertTrue(LDAPUtil.compareLDAPUrl(ctx, url));
            X509Certificate caCert = LDAPUtil.findCertificatesFromLDAP(ctx, CA_DN)[0];
            assertArrayEquals(ca.caCertificate().getEncoded(), caCert.getEncoded());
            X509CRL crl = LDAPUtil.findCRLFromLDAP(ctx, CA_DN)[0];
            assertTrue(crl instanceof X509CRLObject);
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
                assertEquals(50035, JCEUtil.getErrorcode());
            }
            LDAPUtil.closeLDAP(ctx);

            LocalCert store = new LocalCert(tmp.getRoot().getPath(), USER_DN, LocalCert.SN_CERT);
            assertNull(store.load());
            assertArrayEquals(user.getEncoded(), store.save(url).getEncoded());
            Certificate cached = new LocalCert(tmp.getRoot().getPath(), USER_DN).load();
            assertArrayEquals(user.getEncoded(), cached.getEncoded());
        }
        finally
        {
            System.clearProperty(ServerSetting.PROPERTY);
            dir.shutDown(true);
        }
    }
}
