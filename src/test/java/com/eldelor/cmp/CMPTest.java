/*
 * Tests a CMP client against a CA that is started on a loopback port once for the class.
 * ServerSetting's property points every connection at that port, and two reference numbers with
 * their authorisation codes are registered up front. issueRenewRevoke takes one certificate
 * through issue, key update, revocation and a CRL check; each step uses a fresh CMP that is bound
 * to the address and given the previous step's certificate and private key. The other tests cover
 * the refusals and a second CA with a KCDSA signing policy, which runs on its own port and
 * restores the property afterwards.
 */
package com.eldelor.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.config.ServerSetting;
import eldelor.jce.provider.x509.X509CRLObject;
import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;
import standin.ca.StandInCA;

/**
 * CMP client against the stand-in CA on 127.0.0.1: issue (GENM/GENP, IR/IP, confirm), renew (KUR/KUP),
 * revoke (RR/RP), and the CA's refusals.
 */
public class CMPTest
{
    private static StandInCA ca;
    private static String address;

    @BeforeClass
    public static void startCA() throws Exception
    {
        // Initialises the toolkit's JCE provider; the CMP and certificate calls later in this
        // class depend on it.
        JCEUtil.initProvider();
        ca = new StandInCA("RSA", 1024);
        int port = ca.start();
        // Every CMP connection goes to this loopback port, whatever host the address names.
        System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + port);
        address = "cmp.ca.invalid:" + port; // the host goes through ServerSetting.host
        // Reference number, authorisation code and subject name; CMP.setParameter later supplies
        // the first two.
        ca.register("1001", "AUTH-1001", "CN=Hong Gildong,OU=Test,O=Test,C=KR");
        ca.register("1002", "AUTH-1002", "CN=Kim Cheolsu,OU=Test,O=Test,C=KR");
    }

    @AfterClass
    public static void stopCA() throws Exception
    {
        System.clearProperty(ServerSetting.PROPERTY);
        ca.close();
    }

    @Test
    public void issueRenewRevoke() throws Exception
    {
        CMP cmp = new CMP();
        cmp.bind(address);
        cmp.setParameter("1001", "AUTH-1001");
        // statusString becomes the failure message if the CA refuses.
        assertTrue(cmp.statusString(), cmp.issue());
        // sendConf confirms the issue; awaitConfirmed later waits until the CA has recorded it.
        assertTrue(cmp.sendConf());
        X509Certificate sign = (X509Certificate)cmp.getHotCertificate(CMP.CertType.sign);
        X509Certificate km = (X509Certificate)cmp.getHotCertificate(CMP.CertType.km);
        sign.verify(ca.caCertificate().getPublicKey());
        km.verify(ca.caCertificate().getPublicKey());
        assertTrue(sign.getSubjectX500Principal().getName().contains("CN=Hong Gildong"));
        assertEquals(1, cmp.getCaPubs().length);
        // Signs with the held private key and verifies with the certificate's public key, proving
        // the two are a pair.
        assertTrue(matches(sign.getPublicKey(), cmp, CMP.CertType.sign));
        assertTrue(matches(km.getPublicKey(), cmp, CMP.CertType.km));
        // The CA may record the confirmation after the call returns, so this polls.
        awaitConfirmed(sign.getSerialNumber());

        CMP renew = new CMP();
        renew.bind(address);
        // The key update is authenticated with the old certificates and their private keys.
        renew.setOldCertWithPriKey(CMP.CertType.sign, sign, cmp.getHotPrivateKey(CMP.CertType.sign));
        renew.setOldCertWithPriKey(CMP.CertType.km, km, cmp.getHotPrivateKey(CMP.CertType.km));
        assertTrue(renew.statusString(), renew.update(true));
        X509Certificate renewed = (X509Certificate)renew.getHotCertificate(CMP.CertType.sign);
        renewed.verify(ca.caCertificate().getPublicKey());
        assertEquals(sign.getSubjectX500Principal(), renewed.getSubjectX500Principal());
        // Renewal keeps the subject but issues a new key pair.
        assertNotEquals(sign.getPublicKey(), renewed.getPublicKey());
        awaitConfirmed(renewed.getSerialNumber());

        CMP revoke = new CMP();
        revoke.bind(address);
        revoke.setOldCertWithPriKey(CMP.CertType.sign, renewed, renew.getHotPrivateKey(CMP.CertType.sign));
        assertTrue(revoke.statusString(), revoke.revoke());
        assertTrue(ca.isRevoked(renewed.getSerialNumber()));

        // the CA's CRL now lists it, read through the toolkit's CRL object
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
        // The CA's CRL is parsed through the Eldelor provider into the toolkit's own CRL class.
        X509CRLObject crl = (X509CRLObject)cf.generateCRL(new ByteArrayInputStream(ca.crl()));
        crl.verify(ca.caCertificate().getPublicKey(), "Eldelor");
        assertTrue(crl.isRevoked((X509CertificateObject)cf.generateCertificate(new ByteArrayInputStream(renewed.getEncoded()))));
        // Only the renewed certificate was revoked, so the first one is not listed.
        assertFalse(crl.isRevoked((X509CertificateObject)cf.generateCertificate(new ByteArrayInputStream(sign.getEncoded()))));

        // a revoked certificate can neither be renewed nor revoked again
        CMP again = new CMP();
        again.bind(address);
        again.setOldCertWithPriKey(CMP.CertType.sign, renewed, renew.getHotPrivateKey(CMP.CertType.sign));
        assertFalse(again.update(true));
        // Status 2 is what a refusal returns in each refusal case tested here.
        assertEquals(2, again.status());
        assertTrue(again.statusString(), again.statusString().contains("revoked"));
        CMP twice = new CMP();
        twice.bind(address);
        twice.setOldCertWithPriKey(CMP.CertType.sign, renewed, renew.getHotPrivateKey(CMP.CertType.sign));
        assertFalse(twice.revoke());
        assertEquals("already revoked", twice.statusString());
    }

    @Test
    public void caRefusesWrongOrUsedCodeAndForeignKey() throws Exception
    {
        CMP cmp = new CMP();
        cmp.bind(address);
        cmp.setParameter("1002", "WRONG");
        assertFalse(cmp.issue());
        // A wrong authorisation code is refused with status 2.
        assertEquals(2, cmp.status());
        assertTrue(cmp.statusString(), cmp.statusString().contains("authorisation code"));

        // revocation signed by a key that is not the certificate's
        CMP good = new CMP();
        good.bind(address);
        good.setParameter("1002", "AUTH-1002");
        assertTrue(good.issue());
        // This result is not checked; the test only needs the issued certificate and keys.
        good.sendConf();
        X509Certificate sign = (X509Certificate)good.getHotCertificate(CMP.CertType.sign);
        CMP reused = new CMP(); // the codes were good for one issue
        reused.bind(address);
        reused.setParameter("1002", "AUTH-1002");
        assertFalse(reused.issue());
        // After one issue the CA no longer knows the reference number.
        assertEquals("unknown reference number", reused.statusString());
        CMP forged = new CMP();
        forged.bind(address);
        // The revocation of the sign certificate is signed with the km private key, which does not
        // match the certificate.
        forged.setOldCertWithPriKey(CMP.CertType.sign, sign, good.getHotPrivateKey(CMP.CertType.km));
        assertFalse(forged.revoke());
        assertTrue(forged.statusString(), forged.statusString().contains("not signed"));
        // The refused revocation leaves the certificate unrevoked.
        assertFalse(ca.isRevoked(sign.getSerialNumber()));
    }

    @Test
    public void issuesKcdsaSignKeyUnderPolicyWithFreeNotes() throws Exception
    {
        // SHA-1 KCDSA policy; the operator's notes include entries that are not key=value
        StandInCA kcdsaCA = new StandInCA("KCDSA", 1024, "policy notes follow", "passwd_len=8", "");
        String port = String.valueOf(kcdsaCA.start());
        kcdsaCA.register("3001", "AUTH-3001", "CN=Jung Haneul,OU=Test,O=Test,C=KR");
        // Points connections at the second CA; the finally block below restores the first CA's
        // port.
        System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + port);
        try
        {
            CMP cmp = new CMP();
            cmp.bind("cmp.ca.invalid:" + port);
            cmp.setParameter("3001", "AUTH-3001");
            assertTrue(cmp.statusString(), cmp.issue());
            cmp.sendConf();
            X509Certificate sign = (X509Certificate)cmp.getHotCertificate(CMP.CertType.sign);
            sign.verify(kcdsaCA.caCertificate().getPublicKey());
            // The sign key follows the KCDSA policy, while the km key stays RSA.
            assertEquals("KCDSA", cmp.getHotPrivateKey(CMP.CertType.sign).getAlgorithm());
            assertEquals("RSA", cmp.getHotPrivateKey(CMP.CertType.km).getAlgorithm());
        }
        finally
        {
            // The port is taken from after the last ':' in address, so the class CA serves any
            // test that runs later.
            System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + address.substring(address.lastIndexOf(':') + 1));
            kcdsaCA.close();
        }
    }

    private static boolean matches(PublicKey pub, CMP cmp, CMP.CertType type) throws Exception
    {
        // SHA256withRSA fits the RSA keys the class CA issues; matches is used only on those.
        java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
        s.initSign(cmp.getHotPrivateKey(type));
        s.update(new byte[] {1, 2, 3});
        byte[] sig = s.sign();
        s.initVerify(pub);
        s.update(new byte[] {1, 2, 3});
        return s.verify(sig);
    }

    private static void awaitConfirmed(BigInteger serial) throws InterruptedException
    {
        // Up to 600 rounds of 20 ms, about 12 s, before the assertion fails.
        for (int i = 0; i < 600 && !ca.isConfirmed(serial); i++)
        {
            Thread.sleep(20);
        }
        assertTrue("confirmation reached the CA", ca.isConfirmed(serial));
    }
}
