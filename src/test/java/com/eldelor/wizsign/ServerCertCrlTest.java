package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.DERObjectIdentifier;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.AuthorityInformationAccess;
import com.eldelor.asn1.x509.AuthorityKeyIdentifier;
import com.eldelor.asn1.x509.BasicConstraints;
import com.eldelor.asn1.x509.CRLDistPoint;
import com.eldelor.asn1.x509.DistributionPoint;
import com.eldelor.asn1.x509.DistributionPointName;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.GeneralNames;
import com.eldelor.asn1.x509.KeyUsage;
import com.eldelor.asn1.x509.PolicyInformation;
import com.eldelor.asn1.x509.SubjectKeyIdentifier;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x509.Time;
import com.eldelor.asn1.x509.V2TBSCertListGenerator;
import com.eldelor.asn1.x509.V3TBSCertificateGenerator;
import com.eldelor.asn1.x509.X509Extensions;
import com.eldelor.asn1.x509.X509ExtensionsGenerator;
import com.eldelor.asn1.x509.X509ObjectIdentifiers;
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
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import eldelor.jce.util.JCEUtil;
import standin.StandInServers;
import standin.securechannel.SecureChannelServer;

/**
 * W8: chain and CRL validation of a server certificate whose CA certificate and CRL are published in an LDAP
 * directory (named by AIA and CRL distribution point); a revoked server certificate stops the secure channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCertCrlTest {
    static final X500Name CA = new X500Name("C=KR,O=Test,CN=ChannelCA");
    static final AlgorithmIdentifier ALG = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
    static KeyPair caKeys;
    static InMemoryDirectoryServer ldap;
    static X509Certificate good, revoked;
    static KeyPair goodKeys, revokedKeys;

    static SubjectPublicKeyInfo spki(KeyPair kp) throws Exception {
        return new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(kp.getPublic().getEncoded()).readObject());
    }

    static byte[] keyId(KeyPair kp) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(spki(kp).getPublicKeyData().getBytes());
    }

    static byte[] signed(ASN1Encodable tbs) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(caKeys.getPrivate());
        s.update(tbs.getDEREncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(ALG);
        v.add(new DERBitString(s.sign()));
        return new DERSequence(v).getEncoded();
    }

    static byte[] cert(int serial, X500Name subject, KeyPair key, X509ExtensionsGenerator ext) throws Exception {
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new DERInteger(serial));
        gen.setSignature(ALG);
        gen.setIssuer(CA);
        gen.setSubject(subject);
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L * 365)));
        gen.setSubjectPublicKeyInfo(spki(key));
        gen.setExtensions(ext.generate());
        return signed(gen.generateTBSCertificate());
    }

    static AuthorityKeyIdentifier aki() throws Exception {
        return new AuthorityKeyIdentifier(keyId(caKeys), new GeneralNames(new GeneralName(CA)), BigInteger.ONE);
    }

    static X509Certificate server(int serial, KeyPair keys, String ldapBase) throws Exception {
        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        ext.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
        ext.addExtension(X509Extensions.AuthorityKeyIdentifier, false, aki());
        ext.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId(keys)));
        ext.addExtension(X509Extensions.CertificatePolicies, false, new DERSequence(new PolicyInformation(new DERObjectIdentifier("1.2.410.100001.5.3.1.3"))));
        GeneralNames crl = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, ldapBase + "?certificateRevocationList;binary"));
        ext.addExtension(X509Extensions.CRLDistributionPoints, false,
            new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(crl), null, null)}));
        ext.addExtension(X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(X509ObjectIdentifiers.id_ad_caIssuers,
            new GeneralName(GeneralName.uniformResourceIdentifier, ldapBase + "?cACertificate;binary")));
        return (X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor")
            .generateCertificate(new ByteArrayInputStream(cert(serial, new X500Name("C=KR,O=Test,CN=Server" + serial), keys, ext)));
    }

    @BeforeClass
    public static void publish() throws Exception {
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        caKeys = kpg.generateKeyPair();
        goodKeys = kpg.generateKeyPair();
        revokedKeys = kpg.generateKeyPair();

        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        ext.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
        ext.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        ext.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId(caKeys)));
        byte[] caCert = cert(1, CA, caKeys, ext);

        V2TBSCertListGenerator crl = new V2TBSCertListGenerator();
        crl.setSignature(ALG);
        crl.setIssuer(CA);
        crl.setThisUpdate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        crl.setNextUpdate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        crl.addCRLEntry(new DERInteger(3), new Time(new Date(System.currentTimeMillis() - 30000L)), 0);
        X509ExtensionsGenerator crlExt = new X509ExtensionsGenerator();
        crlExt.addExtension(X509Extensions.AuthorityKeyIdentifier, false, aki());
        crl.setExtensions(crlExt.generate());

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Test,c=KR");
        config.setSchema(null);
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        ldap.add(new Entry("o=Test,c=KR", new Attribute("objectClass", "top", "organization"), new Attribute("o", "Test")));
        ldap.add(new Entry("cn=ChannelCA,o=Test,c=KR", new Attribute("objectClass", "top", "pkiCA"), new Attribute("cn", "ChannelCA"),
            new Attribute("cACertificate;binary", caCert), new Attribute("certificateRevocationList;binary", signed(crl.generateTBSCertList()))));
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
        assertTrue(new SecurechannelCrlTaskRx(good).SccrlJobreturn());
        assertFalse(new SecurechannelCrlTaskRx(revoked).SccrlJobreturn());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecChannelWeb scw = new SecChannelWeb();
        String url = "https://bank.example.com/wznet/crl-good";
        assertTrue(scw.openSession(activity, url, url, true, good.getSubjectDN().getName()));
        assertEquals("ok checked", scw.secureSend("checked".getBytes()));
        scw.closeSession();
        url = "https://bank.example.com/wznet/crl-revoked";
        try {
            scw.openSession(activity, url, url, true, revoked.getSubjectDN().getName());
            fail();
        } catch (WizsignException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("_ERR_makeKeyExchange_CERT_VALIDATE_FAIL"));
        }
    }
}
