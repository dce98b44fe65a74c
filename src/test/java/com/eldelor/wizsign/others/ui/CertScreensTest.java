/*
 * Runs the certificate screens end to end on Robolectric. One CA and one RSA key pair are made per
 * class; before each test that key is certified twice, once in the internal store and once in the
 * shared external store, with its private key encrypted under PW, and BaseWebviewActivity reloads
 * its static lists, so each store starts with one certificate. Tests click through listing, server
 * import, password change, the certificate menu, signing and the hub, then check files, the static
 * lists and signatures verified against the stored certificates. Passwords go in through the
 * secure keypad activity the screens start for result.
 */
package com.eldelor.wizsign.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.KeypadScreen;
import com.eldelor.wizsign.app.ui.WizSignActivity;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.eldelor.wizsign.sdk.SignManager;
import com.yagins.hiraportal.R;

import eldelor.jce.provider.pkcs.PKCS12;
import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import kr.or.quaderel.mobile.sign.PkiCertActivity;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServers;
import standin.ca.StandInCA;
import standin.certimport.CertImportServer;

/**
 * Certificate screens W1-W6, W13 and the keypad password of K2, on certificates of a stand-in CA placed in the
 * stores CertManager reads, keys written by the toolkit's PKCS#5 encoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertScreensTest {

    /**
     * Placed in the internal store; EX_DN goes to the shared store, so each store shows one row.
     */
    static final String IN_DN = "CN=Hong Gildong()0011,OU=Test,O=Test,C=KR";
    static final String EX_DN = "CN=Kim Shared()0022,OU=Test,O=Test,C=KR";
    /**
     * Password of every key place() writes, and the one signing and PIN changes start from.
     */
    static final String PW = "ab12";

    /**
     * Made once and shared by all tests; every placed certificate holds the public key of keys.
     */
    static StandInCA ca;
    static KeyPair keys;
    static CertImportServer importServer;
    Context ctx;

    @BeforeClass
    public static void makeCa() throws Exception {
        // The provider is installed first because the key generator below asks for it by name.
        JCEUtil.initProvider();
        ca = new StandInCA("RSA", 2048);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        keys = kpg.generateKeyPair();
        KeyPair server = kpg.generateKeyPair();
        // The import server gets its own certificate from ca and is registered before
        // StandInServers.start().
        importServer = new CertImportServer(ca.certify("CN=Import Server,O=Test,C=KR", server.getPublic()), server.getPrivate()).register();
        StandInServers.start();
    }

    @Before
    public void placeCertificates() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Directories are named after the full DN, in the layout CertManager reads for each store.
        place(new File(ctx.getDataDir(), "ELDELOR/USER/" + IN_DN), IN_DN);
        place(new File(ctx.getExternalFilesDir(null), "NPKI/Test/USER/" + EX_DN), EX_DN);
        // Fills the static lists that the screens and these tests read.
        BaseWebviewActivity.loadCertificates(ctx);
    }

    /** signCert.der and signPri.key (PKCS#5 v1 SEED, the toolkit's own encoder) in dir. */
    static X509Certificate place(File dir, String dn) throws Exception {
        // Same public key for every DN; only the subject differs.
        X509Certificate cert = ca.certify(dn, keys.getPublic());
        dir.mkdirs();
        Files.write(new File(dir, "signCert.der").toPath(), cert.getEncoded());
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        // Fixed salt 1 to 8 and 1024 iterations give the same key file on every run.
        PKCS5.PKCS5S1Encode(PKCS5.SEEDV1, PW.toCharArray(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 1024, keys.getPrivate().getEncoded(), key);
        Files.write(new File(dir, "signPri.key").toPath(), key.toByteArray());
        return cert;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The secure keypad the screen started (for box, or on its own when box is null). */
    static IxCustomInputActivity keypad(Activity host, View box) {
        if (box != null) {
            // Clicking the box is what starts the keypad; with box null the screen is expected to
            // have started it already.
            box.performClick();
        }
        // The keypad is started for result; its intent is replayed into a real keypad activity.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(IxCustomInputActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(IxCustomInputActivity.class, started).setup().get();
    }

    /** Types old, new and confirmation passwords box after box with the one keypad and presses OK. */
    static void changePin(CertPINChangeActivity act, String old, String neu, String confirm) throws Exception {
        // One keypad serves all three boxes: the later clicks are expected to switch its target
        // rather than start another keypad.
        IxCustomInputActivity keypad = keypad(act, act.editText1);
        KeypadScreen.press(keypad, old);
        act.editText2.performClick();
        KeypadScreen.press(keypad, neu);
        act.editText3.performClick();
        KeypadScreen.press(keypad, confirm);
        act.findViewById(R.id.btn_ok).performClick();
        // Lets posted work run so the result dialog can be read.
        idle();
    }

    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown; a shown alert with no message gives "null".
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static byte[] verified(String signedB64, CertificateInfo ci) throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509", "Eldelor")
            .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(new File(ci.certPath).toPath())));
        // Verifies the Base64 PKCS#7 against the certificate file at ci.certPath and returns the
        // signed content, which callers compare with what was signed.
        return PKCS7.verifyPKCS7(new ByteArrayInputStream(Base64.decode(signedB64)), cert, null, null);
    }

    static CertificateInfo find(ArrayList<CertificateInfo> list, String cn) {
        // First entry whose DN contains cn; null when none does.
        for (CertificateInfo ci : list) {
            if (ci.subjectDN.contains(cn)) {
                return ci;
            }
        }
        return null;
    }

    @Test
    public void w1ListsBothStores() {
        CertManagementActivity act = Robolectric.buildActivity(CertManagementActivity.class).setup().get();
        ListView in = act.findViewById(R.id.inListView);
        ListView ex = act.findViewById(R.id.exListView);
        assertEquals(View.VISIBLE, in.getVisibility());
        // Exactly one row: only IN_DN is in the internal store.
        assertEquals(1, in.getAdapter().getCount());
        View row = in.getAdapter().getView(0, null, in);
        // The row shows the common name alone, without the other DN parts.
        assertEquals("Hong Gildong()0011", ((TextView) row.findViewById(R.id.txt_cert_info_cn)).getText().toString());

        act.findViewById(R.id.btn_exCert).performClick();
        // The store buttons switch which list is visible.
        assertEquals(View.GONE, in.getVisibility());
        assertEquals(View.VISIBLE, ex.getVisibility());
        row = ex.getAdapter().getView(0, null, ex);
        assertEquals("Kim Shared()0022", ((TextView) row.findViewById(R.id.txt_cert_info_cn)).getText().toString());
        // a row opens the certificate menu
        row.findViewById(R.id.cert_list_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AleDialog);
    }

    @Test
    public void w3ImportsFromServerAndSavesInBothStores() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate cert = ca.certify("CN=Lee Import()0033,OU=Test,O=Test,C=KR", kp.getPublic());
        // The PKCS#12 bundles the new key with its certificate and the CA certificate under
        // "pc12", and is published under the number the import screen sends.
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        PKCS12.storePKCS12("user", new Certificate[] {cert, ca.caCertificate()}, kp.getPrivate(), "pc12".toCharArray(), pfx);
        importServer.put("20261217", pfx.toByteArray());
        Security.removeProvider("Eldelor"); // as on a fresh start: nothing has set up the provider yet

        CertImportActivity imp = Robolectric.buildActivity(CertImportActivity.class).setup().get();
        // The auth number field opens holding eight characters.
        assertEquals(8, ((EditText) imp.findViewById(R.id.authnum)).getText().length());
        ((EditText) imp.findViewById(R.id.authnum)).setText("20261217");
        imp.findViewById(R.id.btn_em).performClick();
        // The import button is expected to start the password screen for result in certImport
        // mode.
        ShadowActivity.IntentForResult next = shadowOf(imp).getNextStartedActivityForResult();
        assertEquals("certImport", next.intent.getStringExtra("mode"));

        CertPINChangeActivity pin = Robolectric.buildActivity(CertPINChangeActivity.class, next.intent).setup().get();
        // The old password is the bundle's "pc12"; "st34" becomes the password in both stores.
        changePin(pin, "pc12", "st34", "st34");
        // the shared store is offered: save there too
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());
        // Hands the password screen's result back, which closes the import screen.
        shadowOf(imp).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        assertTrue(imp.isFinishing());
        // the management and signing lists show it
        ListView managed = Robolectric.buildActivity(CertManagementActivity.class).setup().get().findViewById(R.id.inListView);
        ListView signing = Robolectric.buildActivity(SignatureActivity.class).setup().get().findViewById(R.id.list_incert);
        // Two rows each: the placed certificate and the import.
        assertEquals(2, managed.getAdapter().getCount());
        assertEquals(2, signing.getAdapter().getCount());

        for (String store : new String[] {"inCert", "exCert"}) {
            CertificateInfo ci = find(CertManager.getCertificates(ctx, store), "Lee Import");
            assertNotNull(store, ci);
            // Each store's copy opens only with the new password.
            assertTrue(CertManager.verifyCertPassword(ci, "st34"));
            assertFalse(CertManager.verifyCertPassword(ci, "pc12"));
        }
    }

    @Test
    public void w4ChangesPasswordSoOnlyTheNewOneOpens() throws Exception {
        Intent in = new Intent(ctx, CertPINChangeActivity.class)
            .putExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", 1).putExtra("type", "inCert");
        CertPINChangeActivity pin = Robolectric.buildActivity(CertPINChangeActivity.class, in).setup().get();
        changePin(pin, PW, "cd34", "cd34");
        // The success message of the change.
        assertEquals("비밀번호가 변경되었습니다.", dialogMessage());
        CertificateInfo ci = BaseWebviewActivity.inCertificates.get(0);
        assertTrue(CertManager.verifyCertPassword(ci, "cd34"));
        assertFalse(CertManager.verifyCertPassword(ci, PW));
    }

    @Test
    public void w5MenuCopyDeleteSignDialogsAndTestScreen() throws Exception {
        Activity host = Robolectric.buildActivity(CertManagementActivity.class).setup().get();
        // menu: copy the internal certificate to the shared store
        new AleDialog(host, "inCert", 1).findViewById(R.id.btn_icon_export).performClick();
        assertNotNull(find(CertManager.getCertificates(ctx, "exCert"), "Hong Gildong"));
        assertNotNull(find(BaseWebviewActivity.certificates, "Hong Gildong"));
        // menu: PIN change screen
        new AleDialog(host, "inCert", 1).findViewById(R.id.btn_pw).performClick();
        assertEquals(CertPINChangeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // sign dialog: password, signature of the subject DN shown
        SignDialog sd = new SignDialog(host, host, "inCert", 1);
        ((EditText) sd.findViewById(R.id.cert_pw)).setText(PW);
        sd.findViewById(R.id.btn_click).performClick();
        // The sign dialog shows its Base64 signature as the alert message; the signed content is
        // the subject DN.
        String signed = dialogMessage();
        assertTrue(new String(verified(signed, BaseWebviewActivity.inCertificates.get(0))).contains("Hong Gildong"));

        // signature dialog -> sign/verify test screen
        SignatureDialog sig = new SignatureDialog(host, "exCert", 1);
        ((EditText) sig.findViewById(R.id.cert_pw)).setText(PW);
        sig.findViewById(R.id.btn_click).performClick();
        Intent test = shadowOf(host).getNextStartedActivity();
        SignEncDecActivity enc = Robolectric.buildActivity(SignEncDecActivity.class, test).setup().get();
        ((EditText) enc.findViewById(R.id.edit_msg)).setText("test message");
        enc.findViewById(R.id.btn_enc).performClick();
        String out = ((EditText) enc.findViewById(R.id.edit_enc)).getText().toString();
        // The test screen signed the message with the shared-store certificate.
        assertEquals("test message", new String(verified(out, find(BaseWebviewActivity.certificates, "Kim Shared"))));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        enc.findViewById(R.id.btn_dec).performClick();
        assertEquals("", ((EditText) enc.findViewById(R.id.edit_dec)).getText().toString()); // the click does not wait for the CRL task
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", ((EditText) enc.findViewById(R.id.edit_dec)).getText().toString()); // no CRL point

        // menu: delete, the lists follow
        new AleDialog(host, "inCert", 1).findViewById(R.id.btn_del).performClick();
        Dialog del = ShadowDialog.getLatestDialog();
        assertTrue(del instanceof DelDialog);
        // Path read before deleting, as the list entry is gone afterwards.
        String path = BaseWebviewActivity.inCertificates.get(0).certPath;
        del.findViewById(R.id.btn_ok).performClick();
        assertFalse(new File(path).exists());
        assertTrue(BaseWebviewActivity.inCertificates.isEmpty());
        // Both the static list and a fresh read of the store are empty.
        assertTrue(CertManager.getCertificates(ctx, "inCert").isEmpty());
    }

    @Test
    public void w6SignsWithTheKeypadPasswordAndTheSignatureVerifies() throws Exception {
        CertificateInfo ci = BaseWebviewActivity.inCertificates.get(0);
        assertEquals("SHA256WithRSA", ci.signAlgo);
        // The last argument false leaves the CRL check off; these certificates name no CRL.
        String signed = SignManager.doSignature(ctx, ci, PW, "data to sign", false);
        assertEquals("data to sign", new String(verified(signed, ci)));

        // from the signing list (certType 90) through PkiCertActivity and the secure keypad (K2)
        SignatureActivity list = Robolectric.buildActivity(SignatureActivity.class,
            new Intent(ctx, SignatureActivity.class).putExtra("certType", 90)).setup().get();
        ListView lv = list.findViewById(R.id.list_incert);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.cert_list_item).performClick();
        ShadowActivity.IntentForResult pki = shadowOf(list).getNextStartedActivityForResult();
        // The request code carries the certType.
        assertEquals(90, pki.requestCode);
        PkiCertActivity act = Robolectric.buildActivity(PkiCertActivity.class, pki.intent).setup().get();
        KeypadScreen.type(act, PW);
        // Result code 0 means signed; a wrong password gives 5, as the error test checks.
        assertEquals(0, shadowOf(act).getResultCode());
        String signdata = shadowOf(act).getResultIntent().getStringExtra("signdata");
        // The signed content is the subject DN.
        assertEquals(ci.subjectDN, new String(verified(signdata, ci)));
        shadowOf(list).receiveResult(pki.intent, 0, shadowOf(act).getResultIntent());
        // The list passes the signature on in its own result as "signature".
        assertEquals(signdata, shadowOf(list).getResultIntent().getStringExtra("signature"));

        // certType 91 (identity) reaches its own request with the list's store
        list = Robolectric.buildActivity(SignatureActivity.class,
            new Intent(ctx, SignatureActivity.class).putExtra("certType", 91).putExtra("juminNo", "9001011234567")).setup().get();
        lv = list.findViewById(R.id.list_incert);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.cert_list_item).performClick();
        pki = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(91, pki.requestCode);
        // The list's store travels to the signing screen as pathType.
        assertEquals("inCert", pki.intent.getStringExtra("pathType"));
    }

    @Test
    public void w13HubButtonsReachTheirScreens() {
        WizSignActivity hub = Robolectric.buildActivity(WizSignActivity.class).setup().get();
        int[] buttons = {R.id.btn_manage, R.id.btn_import, R.id.btn_signature};
        Class<?>[] screens = {CertManagementActivity.class, CertImportActivity.class, SignatureActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            // Resolved through the package manager, so the check holds whether the intent names
            // its class or only an action.
            assertEquals(screens[i].getName(), ctx.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        }
        // The hub's list holds only the shared-store certificate.
        assertEquals(1, WizSignActivity.certificates.size()); // the shared store
    }

    @Test
    public void errorPathsWrongPasswordUnknownAuthNumber() throws Exception {
        // wrong current password: nothing changes
        Intent in = new Intent(ctx, CertPINChangeActivity.class)
            .putExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", 1).putExtra("type", "inCert");
        CertPINChangeActivity pin = Robolectric.buildActivity(CertPINChangeActivity.class, in).setup().get();
        changePin(pin, "zz99", "cd34", "cd34");
        assertEquals("비밀번호가 변경되지 않았습니다.", dialogMessage());
        // A refused change keeps the old password.
        assertTrue(CertManager.verifyCertPassword(BaseWebviewActivity.inCertificates.get(0), PW));

        // wrong password on the signing screen: result 5, no signature
        PkiCertActivity act = Robolectric.buildActivity(PkiCertActivity.class, new Intent(ctx, PkiCertActivity.class)
            .putExtra("certIndex", 1).putExtra("pathType", "inCert").putExtra("certType", 90)).setup().get();
        KeypadScreen.type(act, "wx78");
        assertEquals(5, shadowOf(act).getResultCode());
        // The result intent is present but carries no signdata.
        assertNull(shadowOf(act).getResultIntent().getStringExtra("signdata"));
        try {
            SignManager.doSignature(ctx, BaseWebviewActivity.inCertificates.get(0), "wx78", "x", false);
        } catch (WizsignException e) {
            // The error message equals the incorrect-password constant.
            assertEquals(SignManager._ERR_doSignature_INCORRECT_PASSWORD, e.getMessage());
        }

        // unknown auth number: the server refuses, no password screen
        assertNull(CertManager.getCertFromServer(ctx, "https://mobile.portal.example/wizsign/signCert.der",
            "https://mobile.portal.example/OutputCertServlet.do", "99999999", new HashMap<String, String>()));
        CertImportActivity imp = Robolectric.buildActivity(CertImportActivity.class).setup().get();
        ((EditText) imp.findViewById(R.id.authnum)).setText("99999999");
        // Drains starts queued during setup, so the check after the click sees only what the click
        // started.
        while (shadowOf(imp).getNextStartedActivity() != null) {
        }
        imp.findViewById(R.id.btn_em).performClick();
        // No screen starts for a number the server refuses.
        assertNull(shadowOf(imp).getNextStartedActivity());
    }
}
