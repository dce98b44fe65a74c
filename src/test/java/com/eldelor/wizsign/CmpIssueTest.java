/*
 * Tests issue, renewal and revocation of a certificate through the Rx calls of EldeLorCMP, then
 * check what EldeLorManager lists afterwards. The class setup starts one StandInCA for every test,
 * registers two reference number and code pairs, and sets ServerSetting.PROPERTY to the CA's local
 * port; the teardown puts the previous value back. The helpers find a listed certificate by
 * subject text, derive the four file paths of its key set and read its serial back from disk.
 * EldeLorCMP.pw is a static that each test sets before its calls, so the tests share it and the
 * saved certificate store.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eldelor.asn1.x509.KeyUsage;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import app.config.ServerSetting;
import eldelor.jce.util.JCEUtil;
import standin.ca.StandInCA;

/** W12: issue, renew and revoke through EldeLorCMP against the stand-in CA, saving and listing the certificates. */
@RunWith(RobolectricTestRunner.class)
public class CmpIssueTest {
    static StandInCA ca;
    /**
     * saved keeps the property's value from before the tests, or null when it was unset.
     */
    static String port, saved;

    @BeforeClass
    public static void startCA() throws Exception {
        ca = new StandInCA("RSA", 1024);
        // start() returns the listening port, kept as a string because the CMP calls take the port
        // as a string.
        port = String.valueOf(ca.start());
        // Each registration ties a reference number and code to the subject DN the CA issues for
        // it; a pair never registered, such as 9999 and NOPE, is refused.
        ca.register("2001", "AUTH-2001", "CN=Wizsign One,OU=Test,O=Test,C=KR");
        ca.register("2002", "AUTH-2002", "CN=Wizsign Two,OU=Test,O=Test,C=KR");
        // The old value is read before the override so the teardown can restore it.
        saved = System.getProperty(ServerSetting.PROPERTY);
        System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopCA() throws Exception {
        // When no value existed before, the property is cleared rather than set to null, which
        // System.setProperty would reject.
        if (saved == null) System.clearProperty(ServerSetting.PROPERTY); else System.setProperty(ServerSetting.PROPERTY, saved);
        ca.close();
    }

    /**
     * Returns the first listed certificate whose subject DN contains cn, or null; callers use the
     * result without a null check, so a missing certificate shows up as a NullPointerException.
     */
    static CertificateInfo listed(Context ctx, String cn) {
        ArrayList<CertificateInfo> list = EldeLorManager.getFidoCertificate(ctx);
        for (CertificateInfo c : list) if (c.subjectDN.contains(cn)) return c;
        return null;
    }

    /**
     * The key-management files are taken to sit beside the signing certificate as kmCert.der and
     * kmPri.key; the array order matches the certificate, private key, km certificate and km key
     * arguments of ReNewCertRx and RevokeCertRx.
     */
    static String[] paths(CertificateInfo c) {
        String dir = new File(c.certPath).getParent();
        return new String[] {c.certPath, c.priPath, dir + "/kmCert.der", dir + "/kmPri.key"};
    }

    /**
     * Reads the serial straight from the saved file, so it reflects what was written to disk, not
     * what the CA returned.
     */
    static BigInteger serial(CertificateInfo c) throws Exception {
        return ((X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.FileInputStream(c.certPath))).getSerialNumber();
    }

    @Test
    public void issueRenewRevokeSavedAndListed() throws Exception {
        // The provider must be installed before any CMP or certificate call in the test.
        JCEUtil.initProvider();
        Context ctx = RuntimeEnvironment.getApplication();
        EldeLorCMP.pw = "cmp-pin-1";
        JSONObject issued = new JSONObject(EldeLorCMP.IssueCertRx("2001", "AUTH-2001", "ca.example.com", port, ctx));
        // Issuance reports success under the lowercase key "status"; the renewal and revocation
        // results use "Status".
        assertTrue(issued.toString(), issued.getBoolean("status"));
        CertificateInfo one = listed(ctx, "CN=Wizsign One");
        assertEquals(StandInCA.POLICY_OID, one.policy);
        BigInteger first = serial(one);
        // The CA records a serial as confirmed only after the client finishes the confirmation
        // step of issuance.
        assertTrue(ca.isConfirmed(first));

        String[] p = paths(one);
        JSONObject renewed = new JSONObject(EldeLorCMP.ReNewCertRx("ca.example.com", port, p[0], p[1], p[2], p[3], ctx));
        assertTrue(renewed.toString(), renewed.getBoolean("Status"));
        // The renewed certificate is looked up again under the same subject; a serial different
        // from the first one shows the listing now holds the new certificate.
        CertificateInfo again = listed(ctx, "CN=Wizsign One");
        BigInteger second = serial(again);
        assertFalse(first.equals(second));

        // Paths are taken again from the renewed entry, because its files may differ from those of
        // the first certificate.
        p = paths(again);
        JSONObject revoked = new JSONObject(EldeLorCMP.RevokeCertRx("ca.example.com", port, p[0], p[1], p[2], p[3], ctx));
        assertTrue(revoked.toString(), revoked.getBoolean("Status"));
        assertTrue(ca.isRevoked(second));
        // Revocation also deletes the local certificate file.
        assertFalse(new File(p[0]).exists());
    }

    @Test
    public void asyncIssueAndRefusals() throws Exception {
        JCEUtil.initProvider();
        Context ctx = RuntimeEnvironment.getApplication();
        EldeLorCMP.pw = "cmp-pin-2";
        JSONObject issued = new JSONObject(EldeLorCMP.IssueCert("2002", "AUTH-2002", "ca.example.com", port, ctx));
        assertTrue(issued.toString(), issued.getBoolean("status"));
        // The non-Rx IssueCert result is checked and then the list is read at once, so the
        // certificate must already be saved when the call returns.
        assertTrue(listed(ctx, "CN=Wizsign Two") != null);
        // unknown reference number / wrong code: the CA refuses
        JSONObject refused = new JSONObject(EldeLorCMP.IssueCertRx("9999", "NOPE", "ca.example.com", port, ctx));
        assertFalse(refused.toString(), refused.getBoolean("Status"));
    }

    /** A certificate with no key-management pair is saved (sign pair only) and listed. */
    @Test
    public void savesCertificateWithoutKmPair() throws Exception {
        JCEUtil.initProvider();
        Context ctx = RuntimeEnvironment.getApplication();
        EldeLorCMP.pw = "cmp-pin-3";
        // Only the signing pair is made; null is passed for both key-management arguments below.
        KeyPair kp = TestCa.newKeys();
        byte[] cert = new TestCa("CN=Test CA,O=Test,C=KR").certify(3, "CN=Wizsign Three,OU=Test,O=Test,C=KR", kp,
                KeyUsage.digitalSignature, StandInCA.POLICY_OID, "http://127.0.0.1/crl", "http://127.0.0.1/ca");
        assertTrue(new EldeLorManager(ctx, cert, kp.getPrivate().getEncoded(), null, null, true).saveCertificate2());
        CertificateInfo three = listed(ctx, "CN=Wizsign Three");
        assertTrue(new File(three.priPath).isFile());
        // Index 2 is the kmCert.der path, which must stay absent when no key-management pair was
        // given.
        assertFalse(new File(paths(three)[2]).exists());
    }
}
