/*
 * Robolectric tests of the certificate flows the page starts. placeCertificate writes a
 * certificate and an encrypted key file carrying R into the app's NPKI folder, and importIssued
 * instead imports a PKCS#12 the StandInCA issues. A login or identity call starts the signing
 * screen. Its certificate row opens PkiCertActivity, where the password is typed on the keypad.
 * back then returns each result to its opener in turn, ending with the javascript call the main
 * page receives. A last test opens the management screen, follows its import button and closes it.
 */
package kr.or.quaderel.mobile.sign;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belnelor.keycryptm.KeypadScreen;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERSet;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.pkcs.Attribute;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.wizsign.others.ui.CertImportActivity;
import com.eldelor.wizsign.others.ui.SignatureActivity;
import com.eldelor.wizsign.sdk.CertManager;
import com.yagins.hiraportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

import eldelor.jce.provider.pkcs.PKCS12;
import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.provider.pkcs.VID;
import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;
import kr.or.quaderel.mobile.activity.MainActivity;
import kr.or.quaderel.mobile.web.Portal;
import standin.ca.StandInCA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P7, P8: the page's certificate signatures through the signing screen, the certificate screen and the secure
 * keypad, with a certificate in the shared NPKI store; P12: the certificate management entry from the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PkiCertActivityTest {
    /**
     * The same password encrypts the placed key file, protects the imported copy and is typed on
     * the keypad. "y9k3" in the wrong-password test differs from it.
     */
    static final String PASSWORD = "k3y9";

    /** A stand-in CA's certificate and its NPKI key file (PKCS#5, with the VID random R) in the shared store. */
    static void placeCertificate(Context context) throws Exception {
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate cert = new StandInCA("RSA", 1024).certify("CN=Hong Gildong,OU=Test,O=Test,C=KR", kp.getPublic());
        // The folder sits in the app's external files dir under NPKI/Test/USER, named after the
        // subject in lower case. mkdirs returning true means it did not exist before.
        File dir = new File(context.getExternalFilesDir(null), "NPKI/Test/USER/cn=Hong Gildong,ou=Test,o=Test,c=KR");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "signCert.der").toPath(), cert.getEncoded());
        // The provider's PKCS#8 encoding is parsed again so that attributes can be added to it.
        PrivateKeyInfo plain = new PrivateKeyInfo((ASN1Sequence) ASN1Object.fromByteArray(kp.getPrivate().getEncoded()));
        // R is 20 bytes, all zero except the last, which is 7.
        byte[] r = new byte[20];
        r[19] = 7;
        // The randomNum attribute carries R as a BIT STRING inside a SET.
        Attribute random = new Attribute(KISAObjectIdentifiers.id_randomNum, new DERSet(new DERBitString(r)));
        byte[] info = new PrivateKeyInfo(plain.getAlgorithmId(), plain.getPrivateKey(), new DERSet(random)).getDEREncoded();
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        // PKCS#5 v1 with SEED, an all-zero 8-byte salt and 2048 iterations, written as the
        // signPri.key file.
        PKCS5.PKCS5S1Encode(PKCS5.SEEDV1, PASSWORD.toCharArray(), new byte[8], 2048, info, key);
        Files.write(new File(dir, "signPri.key").toPath(), key.toByteArray());
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void back(android.app.Activity from, android.app.Activity to, Intent started) {
        assertTrue(from.isFinishing());
        // Delivers the finished screen's result code and intent to the opener as the answer to the
        // intent that started it.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The signing screen the page's call opened, with its first certificate row pressed. */
    static SignatureActivity signingScreen(Intent started) {
        assertEquals(SignatureActivity.class.getName(), started.getComponent().getClassName());
        SignatureActivity sig = Robolectric.buildActivity(SignatureActivity.class, started).setup().get();
        ListView list = sig.findViewById(R.id.list_excert);
        // Exactly one certificate is listed, the one this test placed.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.cert_list_item).performClick();
        return sig;
    }

    String login(String password) throws Exception {
        MainActivity main = Portal.start();
        placeCertificate(RuntimeEnvironment.getApplication());
        Portal.page(main).launchLoginSign();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Login uses certType 90, and the identity flow below uses 91.
        assertEquals(90, started.getIntExtra("certType", 0));
        SignatureActivity sig = signingScreen(started);
        IntentForResult opened = shadowOf(sig).getNextStartedActivityForResult();
        assertEquals(PkiCertActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The signing screen reuses the certificate type as its request code.
        assertEquals(90, opened.requestCode);
        PkiCertActivity pki = Robolectric.buildActivity(PkiCertActivity.class, opened.intent).setup().get();
        KeypadScreen.type(pki, password);
        // Results go back innermost first. The signing screen only finishes after it receives the
        // keypad screen's answer, so the second back depends on the first.
        back(pki, sig, opened.intent);
        back(sig, main, started);
        return Portal.lastUrl(main);
    }

    @Test
    public void loginSignatureToThePage() throws Exception {
        String url = login(PASSWORD);
        // Status 0 followed by at least 400 characters of Base64, which may include literal
        // backslash-n line breaks.
        assertTrue(url, url.matches("javascript:signLogin\\(0, \"[A-Za-z0-9+/=\\\\n]{400,}\"\\);"));
    }

    @Test
    public void wrongPasswordIsToldToThePage() throws Exception {
        // A wrong password reaches the page as status 5 with the message text, not as an
        // exception.
        assertEquals("javascript:signLogin(5, \"인증서 패스워드가 맞지 않습니다.\");", login("y9k3"));
    }

    /**
     * A PKCS#12 that carries R, made as the README says: a certificate the stand-in CA issues over CMP for a
     * resident number, its key (with R) exported by the toolkit; imported into the shared store.
     */
    static X509Certificate importIssued(Context context, String residentNumber) throws Exception {
        StandInCA ca = new StandInCA("RSA", 1024);
        // The CA is started before issuing, because the certificate is requested over CMP, and
        // closed once the PKCS#12 is in hand.
        ca.start();
        byte[] pfx = ca.issuePkcs12("CN=Hong Gildong,OU=Test,O=Test,C=KR", residentNumber, "pc12".toCharArray());
        ca.close();
        // The PKCS#12 is imported with its own password and stored under PASSWORD, which the
        // keypad step later types.
        assertTrue(CertManager.importPKCS12(context, Base64.encode2(pfx), "pc12", PASSWORD, "exCert"));
        assertTrue("in the folder of its CA", new File(context.getExternalFilesDir(null), "NPKI/signGATE/USER").isDirectory());
        // The certificate is read back from the same PKCS#12 so that the signature and R can be
        // checked against it.
        return (X509Certificate) new PKCS12(new ByteArrayInputStream(pfx), "pc12".toCharArray()).getCertificate();
    }

    @Test
    public void identitySignatureToThePage() throws Exception {
        MainActivity main = Portal.start();
        X509Certificate cert = importIssued(RuntimeEnvironment.getApplication(), "8001011234567");
        Portal.page(main).launchJuminSign("8001011234567");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(91, started.getIntExtra("certType", 0));
        SignatureActivity sig = signingScreen(started);
        IntentForResult opened = shadowOf(sig).getNextStartedActivityForResult();
        assertEquals(91, opened.requestCode);
        assertEquals(91, opened.intent.getIntExtra("certType", 0));
        // The resident number given to the page's call is passed on to the keypad screen.
        assertEquals("8001011234567", opened.intent.getStringExtra("juminNo"));
        PkiCertActivity pki = Robolectric.buildActivity(PkiCertActivity.class, opened.intent).setup().get();
        KeypadScreen.type(pki, PASSWORD);
        assertEquals(0, shadowOf(pki).getResultCode());
        // what the portal checks: the signed R identifies this resident number and no other
        X509Certificate vidCert = JCEUtil.getCert(new ByteArrayInputStream(cert.getEncoded()));
        String signed = new String(PKCS7.verifyPKCS7(new ByteArrayInputStream(
            Base64.decode(shadowOf(pki).getResultIntent().getStringExtra("signdata"))), vidCert, null, null));
        // The signed content is text, and R is the Base64 after its first '$'.
        byte[] r = Base64.decode(signed.substring(signed.indexOf('$') + 1));
        assertTrue(VID.validCertVID(vidCert, r, "8001011234567".toCharArray()));
        // Changing the last digit must make the same R fail, so R is bound to one resident number.
        assertFalse(VID.validCertVID(vidCert, r, "8001011234568".toCharArray()));
        back(pki, sig, opened.intent);
        back(sig, main, started);
        String url = Portal.lastUrl(main);
        assertTrue(url, url.startsWith("javascript:eldelorVidCert("));
        // Two quoted Base64 arguments, of at least 100 and at least 80 characters.
        assertTrue(url, url.matches("javascript:eldelorVidCert\\(0, '[A-Za-z0-9+/=\\\\n]{100,}', '[A-Za-z0-9+/=\\\\n]{80,}'\\);"));
    }

    /** P12: the page opens the certificate management entry; its import opens the certificate import; back closes it. */
    @Test
    public void manageEntryImportAndBack() throws Exception {
        MainActivity main = Portal.start();
        Portal.page(main).manageCertificates();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ManagePkiActivity.class.getName(), started.getComponent().getClassName());
        ManagePkiActivity manage = Robolectric.buildActivity(ManagePkiActivity.class, started).setup().get();
        manage.findViewById(R.id.btn_cert_import).performClick();
        assertEquals(CertImportActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        // btn_pre_manage finishes the management screen.
        manage.findViewById(R.id.btn_pre_manage).performClick();
        assertTrue(manage.isFinishing());
    }
}
