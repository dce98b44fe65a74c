/*
 * Checks certificate status on the details screen against a chain published over HTTP. Setup
 * writes a CA certificate and a CRL revoking serial 3 into a temporary directory that
 * StandInServers serves, and places two user certificates, serials 2 and 3, that point at those
 * files, into the internal store. details() opens the screen and polls until its status line
 * fills. The tests compare that line, and the validation and signing results of CertManager and
 * SignManager, for a good and a revoked certificate, and for a KCDSA certificate before and after
 * revocation over CMP.
 */
package com.eldelor.wizsign.others.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldelor.asn1.x509.KeyUsage;
import com.eldelor.cmp.CMP;
import com.eldelor.wizsign.TestCa;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.eldelor.wizsign.sdk.SignManager;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;
import com.eldelor.wizsign.others.WizsignException;
import com.yagins.hiraportal.R;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.util.JCEUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServers;
import standin.ca.StandInCA;

/**
 * W2: the details screen shows the certificate and its CRL status, checked along the chain the certificate names
 * (CA certificate by AIA, CRL by distribution point, both served by the HTTP stand-in from files); a revoked
 * certificate fails the check and cannot sign with the CRL check on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertDetailsCrlTest {

    /**
     * Written as the certificate policy of every user certificate made here.
     */
    static final String POLICY = "1.2.410.200004.5.2.1.2";
    TestCa ca;
    KeyPair userKeys;
    String previousRoot;
    Context ctx;

    /** A user certificate naming its CA (AIA) and CRL (distribution point), with its key, in the internal store. */
    void user(long serial, String dn, String base) throws Exception {
        // Internal store layout read as "inCert": one directory per DN under ELDELOR/USER holding
        // signCert.der and signPri.key.
        File dir = new File(ctx.getDataDir(), "ELDELOR/USER/" + dn);
        dir.mkdirs();
        Files.write(new File(dir, "signCert.der").toPath(), ca.certify(serial, dn, userKeys, KeyUsage.digitalSignature | KeyUsage.nonRepudiation,
            POLICY, base + "/ca.crl", base + "/ca.der"));
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        // The private key is encrypted under "ab12", the password the signing call below uses,
        // with an 8-byte salt and 1024 iterations; both users share userKeys.
        PKCS5.PKCS5S1Encode(PKCS5.SEEDV1, "ab12".toCharArray(), new byte[8], 1024, userKeys.getPrivate().getEncoded(), key);
        Files.write(new File(dir, "signPri.key").toPath(), key.toByteArray());
    }

    @Before
    public void publishChainAndCrl() throws Exception {
        JCEUtil.initProvider();
        ctx = RuntimeEnvironment.getApplication();
        ca = new TestCa("CN=CRL Test CA,O=Test,C=KR");
        userKeys = TestCa.newKeys();
        File www = Files.createTempDirectory("wzscreens-www").toFile();
        // Set before StandInServers.start() so the HTTP server serves from the temporary
        // directory; the old value is kept for restoreRoot().
        previousRoot = System.setProperty("standin.www", www.getPath());
        String base = "http://" + StandInServers.start();

        Files.write(new File(www, "ca.der").toPath(), ca.caCertificate());
        // The CRL revokes serial 3, the "Revoked User" certificate, and leaves serial 2 valid.
        Files.write(new File(www, "ca.crl").toPath(), ca.crl(3));

        user(2, "CN=Good User()0044,OU=Test,O=Test,C=KR", base);
        user(3, "CN=Revoked User()0055,OU=Test,O=Test,C=KR", base);
        // The details screen is opened with an index into this static list, the same list index()
        // searches.
        BaseWebviewActivity.inCertificates = CertManager.getCertificates(ctx, "inCert");
        BaseWebviewActivity.initialized = true;
    }

    @After
    public void restoreRoot() {
        // Cleared rather than set, since System.setProperty rejects a null value.
        if (previousRoot == null) {
            System.clearProperty("standin.www");
        } else {
            System.setProperty("standin.www", previousRoot);
        }
    }

    int index(String cn) {
        for (int i = 0; i < BaseWebviewActivity.inCertificates.size(); i++) {
            if (BaseWebviewActivity.inCertificates.get(i).subjectCN.startsWith(cn)) {
                // One-based, as the CERT_INDEX extra is; callers subtract one to read the list.
                return i + 1;
            }
        }
        throw new AssertionError(cn);
    }

    /** Opens the details of the certificate and waits for its CRL status line. */
    String details(String cn) throws Exception {
        CertDetailsActivity act = Robolectric.buildActivity(CertDetailsActivity.class, new Intent(ctx, CertDetailsActivity.class)
            .putExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", index(cn)).putExtra("type", "inCert")).setup().get();
        assertTrue(((TextView) act.findViewById(R.id.certinfo)).getText().toString().contains(cn));
        // Looked up by name rather than through R.
        TextView state = act.findViewById(act.getResources().getIdentifier("text_cert_state", "id", act.getPackageName()));
        // The status comes from a background check; this waits up to about 10 seconds (1000 tries
        // of 10 ms) and returns whatever the line holds then, empty if nothing came.
        for (int i = 0; i < 1000 && state.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return state.getText().toString();
    }

    @Test
    public void w2DetailsShowCrlStatusAndARevokedCertificateFails() throws Exception {
        assertTrue(details("Good User").contains("인증서 상태 검증 성공"));

        assertTrue(details("Revoked User").contains("인증서 상태 검증 실패"));
        CertificateInfo revoked = BaseWebviewActivity.inCertificates.get(index("Revoked User") - 1);
        StringBuffer why = new StringBuffer();
        // The reason text has to name the revocation, not just the false result.
        assertTrue(!CertManager.doValidateCert(revoked, why) && why.toString().contains("revoked"));
        try {
            // The last argument turns the CRL check on; the call must throw, and reaching the next
            // line fails the test.
            SignManager.doSignature(ctx, revoked, "ab12", "data", true);
            throw new AssertionError("signed with a revoked certificate");
        } catch (WizsignException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("CERT_VALIDATE_FAIL"));
        }
    }

    /** W12 then W2: a KCDSA certificate of the stand-in CA, revoked over CMP signed with its own algorithm, shows revoked. */
    @Test
    public void w12KcdsaCertificateRevokedOverCmpShowsRevoked() throws Exception {
        StandInCA kcdsaCa = new StandInCA("KCDSA", 2048);
        String port = String.valueOf(kcdsaCa.start());
        kcdsaCa.register("4001", "AUTH-4001", "CN=Kcdsa User()0066,OU=Test,O=Test,C=KR");
        try {
            // Password for the key IssueCertRx creates; it has to be set before issuing.
            EldeLorCMP.pw = "ab12";
            JSONObject issued = new JSONObject(EldeLorCMP.IssueCertRx("4001", "AUTH-4001", "ca.example.com", port, ctx));
            assertTrue(issued.toString(), issued.getBoolean("status"));
            // Reloaded so the new certificate is in the list details() searches.
            BaseWebviewActivity.inCertificates = CertManager.getCertificates(ctx, "inCert");
            assertTrue(details("Kcdsa User").contains("인증서 상태 검증 성공"));

            CMP cmp = new CMP();
            cmp.bind("ca.example.com:" + port);
            cmp.setSingAlgo("SHA256WithKCDSA", "KCDSA");
            // The revocation request is signed with the certificate and key just issued, taken
            // from EldeLorCMP's shared cmp, using the KCDSA algorithm set above.
            cmp.setOldCertWithPriKey(CMP.CertType.sign, EldeLorCMP.cmp.getHotCertificate(CMP.CertType.sign), EldeLorCMP.cmp.getHotPrivateKey(CMP.CertType.sign));
            assertTrue(cmp.statusString(), cmp.revoke());
            assertTrue(details("Kcdsa User").contains("인증서 상태 검증 실패"));
        } finally {
            // Stops the CA even when an assertion fails.
            kcdsaCa.close();
        }
    }
}
