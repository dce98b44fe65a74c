/*
 * Tests chain and CRL checks of a server certificate whose CA certificate and CRL are read from an
 * in-memory LDAP directory. The class setup creates a TestCa and publishes its certificate and
 * ca.crl(3) on one directory entry. It then issues server certificates with serials 2 and 3 that
 * point at that entry, and registers a channel server for each. SecurechannelCrlTaskRx must accept
 * serial 2 and reject serial 3, and SecChannelWeb, opened with its flag set to true, must fail key
 * exchange with the serial 3 server. The directory is shut down after all tests.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.eldelor.asn1.x509.KeyUsage;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.task.SecurechannelCrlTaskRx;
import com.eldelor.wizsign.sdk.SecChannelWeb;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import eldelor.jce.util.JCEUtil;
import standin.StandInServers;
import standin.securechannel.SecureChannelServer;

/**
 * W8: chain and CRL validation of a server certificate whose CA certificate and CRL are published in an LDAP
 * directory (named by AIA and CRL distribution point); a revoked server certificate stops the secure channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCertCrlTest {
    static TestCa ca;
    static InMemoryDirectoryServer ldap;
    static X509Certificate good, revoked;
    static KeyPair goodKeys, revokedKeys;

    /**
     * Both the CRL distribution point and the AIA name the same entry, each followed by a query
     * naming the binary attribute to read.
     */
    static X509Certificate server(int serial, KeyPair keys, String ldapBase) throws Exception {
        byte[] der = ca.certify(serial, "C=KR,O=Test,CN=Server" + serial, keys,
            KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment, "1.2.410.100001.5.3.1.3",
            ldapBase + "?certificateRevocationList;binary", ldapBase + "?cACertificate;binary");
        return (X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(der));
    }

    @BeforeClass
    public static void publish() throws Exception {
        JCEUtil.initProvider();
        ca = new TestCa("C=KR,O=Test,CN=ChannelCA");
        goodKeys = TestCa.newKeys();
        revokedKeys = TestCa.newKeys();

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Test,c=KR");
        // With no schema, the directory accepts the pkiCA class and binary attributes without
        // schema checks.
        config.setSchema(null);
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        // The parent entry is added first because the directory rejects a child whose parent does
        // not exist.
        ldap.add(new Entry("o=Test,c=KR", new Attribute("objectClass", "top", "organization"), new Attribute("o", "Test")));
        ldap.add(new Entry("cn=ChannelCA,o=Test,c=KR", new Attribute("objectClass", "top", "pkiCA"), new Attribute("cn", "ChannelCA"),
            new Attribute("cACertificate;binary", ca.caCertificate()), new Attribute("certificateRevocationList;binary", ca.crl(3))));
        // The URL carries the directory's real listening port, and the entry DN matches the one
        // published above.
        String base = "ldap://ldap.example.com:" + ldap.getListenPort() + "/cn=ChannelCA,o=Test,c=KR";
        good = server(2, goodKeys, base);
        revoked = server(3, revokedKeys, base);
        StandInServers.handle("/wznet/crl-good", new SecureChannelServer(good, goodKeys.getPrivate(), req -> "ok " + req));
        StandInServers.handle("/wznet/crl-revoked", new SecureChannelServer(revoked, revokedKeys.getPrivate(), req -> "ok " + req));
    }

    @AfterClass
    public static void stop() {
        ldap.shutDown(true);
    }

    @Test
    public void validatesChainAndCrlFromLdap() throws Exception {
        StandInServers.start();
        // SccrlJobreturn returns true only when the chain and CRL checks pass.
        assertTrue(new SecurechannelCrlTaskRx(good).SccrlJobreturn());
        assertFalse(new SecurechannelCrlTaskRx(revoked).SccrlJobreturn());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecChannelWeb scw = new SecChannelWeb();
        String url = "https://bank.example.com/wznet/crl-good";
        // The expected DN is taken from the certificate itself, so only the CRL result decides
        // whether the two sessions differ.
        assertTrue(scw.openSession(activity, url, url, true, good.getSubjectDN().getName()));
        assertEquals("ok checked", scw.secureSend("checked".getBytes()));
        scw.closeSession();
        url = "https://bank.example.com/wznet/crl-revoked";
        try {
            scw.openSession(activity, url, url, true, revoked.getSubjectDN().getName());
            fail();
        } catch (WizsignException e) {
            // The revoked server certificate fails validation during key exchange, before any
            // request is sent.
            assertTrue(e.getMessage(), e.getMessage().contains("_ERR_makeKeyExchange_CERT_VALIDATE_FAIL"));
        }
    }
}
