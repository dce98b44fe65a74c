/*
 * Drives WizSignQRCode through its register, certificate move, operation, certificate login and
 * CMR flows. Each scan builds an Intent with an Operation and its data, and the CallBack stores
 * what it receives in got under the callback's name. Before each test the servers are started, the
 * provider installed, an activity built and a device id set on TelephonyManager with the
 * phone-state permission granted. Service pages answer from the posted form; the CMR flow also
 * reads an in-memory LDAP directory, and the operation flow first registers with a
 * SharedKeyService. got belongs to the test instance, so each test starts with it empty, and a
 * later scan overwrites a key set by an earlier one.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.eldelor.wizsign.app.sharedKey.ShareManager;
import com.eldelor.wizsign.others.MapUtil;
import com.eldelor.wizsign.others.callAPI;
import com.eldelor.wizsign.sdk.WizSignQRCode;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import eldelor.jce.util.JCEUtil;
import standin.StandInServers;
import standin.ca.StandInCA;
import standin.certimport.CertImportServer;
import standin.sharedkey.SharedKeyService;

/** W10: the QR flows of WizSignQRCode (register, certificate move, operation, certificate login, CMR) against their servers. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    final Map<String, String> got = new HashMap<>();
    Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        JCEUtil.initProvider();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted first, so the device id set next can be read without a
        // permission failure.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    /** A service page at path answering the form it is posted with. */
    static void serve(String path, Function<Map<String, String>, String> answer) {
        // The reply is always status 200; a refusal reaches the client only as the body text the
        // answer function returns, such as FAIL.
        StandInServers.handle(path, ex -> StandInServers.reply(ex, 200, answer.apply(StandInServers.form(ex)).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Builds SMARTCHANNEL followed by a ":key:value" pair for each two arguments, with the value
     * URL-encoded so a colon or slash in it cannot split the fields; qr("SessionId", "s-100")
     * gives SMARTCHANNEL:SessionId:s-100. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    static String qr(String... keyValues) throws Exception {
        StringBuilder sb = new StringBuilder("SMARTCHANNEL");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(':').append(keyValues[i]).append(':').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * The constructor runs the flow; the returned object is kept only where a later call such as
     * doSignOperation needs it.
     */
    WizSignQRCode scan(String operation, String data) {
        return new WizSignQRCode(new Intent().putExtra("Operation", operation).putExtra("data", data), new WizSignQRCode.CallBack() {
            public void onSign(String qrCodeData) { }
            // String.valueOf stores a null info as the text "null", which the certificate login
            // test checks.
            public void onSelectCert(String info) { got.put("selectCert", String.valueOf(info)); }
            public void onRegister(String result) { got.put("register", result); }
            public void onCertMoveComplete(String returnResult) { got.put("certMove", returnResult); }
            public void onScanResult(boolean retValue, String keyBlock, String vid) { got.put("scan", retValue + " " + keyBlock + " " + vid); }
        }, activity);
    }

    @Test
    public void registerQrReachesService() throws Exception {
        // The operation is matched without regard to case, while subOperation and sid must match
        // exactly.
        serve("/wznet/qr", form -> "Register".equalsIgnoreCase(form.get("operation")) && "OI".equals(form.get("subOperation"))
                && "s-100".equals(form.get("sid")) ? "OK" : "FAIL");
        scan("REGISTER", qr("ReturnURL", "https://svc.example.com/wznet/qr", "SessionId", "s-100"));
        // The register result is the server's body followed by the ReturnURL and the session, the
        // latter under the key SessionID.
        assertEquals("OK&ReturnURL=https://svc.example.com/wznet/qr&SessionID=s-100", got.get("register"));
        scan("REGISTER", qr("ReturnURL", "https://svc.example.com/wznet/qr", "SessionId", "s-999"));
        assertEquals("FAIL&ReturnURL=https://svc.example.com/wznet/qr&SessionID=s-999", got.get("register"));
    }

    @Test
    public void certMoveQrBringsPkcs12OfItsSession() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair keys = kpg.generateKeyPair();
        CertImportServer pc = new CertImportServer(new StandInCA("RSA", 1024).certify("CN=Move Server,O=Test,C=KR", keys.getPublic()),
            keys.getPrivate()).register();
        byte[] p12 = "PKCS#12 of the PC".getBytes(StandardCharsets.US_ASCII);
        // Only session mv-1 has a PKCS#12 to hand out.
        pc.put("mv-1", p12);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] move = {"ReturnURL", "https://pc.example.com" + CertImportServer.MOVE_PATH, "SessionId", "mv-2",
            "ServerCertURL", "https://pc.example.com" + CertImportServer.CERT_PATH};
        // Session mv-2 has nothing stored, so no certMove callback runs and the key stays unset.
        scan("CERTMOVE", qr(move));
        assertNull("unknown session", got.get("certMove"));
        // Index 3 is the SessionId value in move.
        move[3] = "mv-1";
        scan("CERTMOVE", qr(move));
        // The callback gets the stored bytes Base64-encoded.
        assertEquals(Base64.getEncoder().encodeToString(p12), got.get("certMove"));
    }

    @Test
    public void operationQrShowsRequestOfRegisteredService() throws Exception {
        SharedKeyService svc = new SharedKeyService("op.example.com");
        StandInServers.handle("/wznet/sharedkey/op", svc);
        // registration from the service's link (no dn given, so the key is kept as "tmp")
        String link = svc.registrationUri("https://op.example.com/wznet/sharedkey/op").replace("&dn=" + svc.service, "");
        // Opening the VIEW link with callAPI registers the service on the device side before any
        // key is made.
        callAPI.getInstance().parsingData(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), activity);
        ShareManager sm = ShareManager.getInstance(activity);
        // The shared key z is derived from the service's code; R and the device id are encrypted
        // with it, and z is stored under the service name before the result call.
        BigInteger z = sm.generateSharedKey(svc.code);
        String r = sm.encryptR(z);
        String device = sm.encryptDeviceId(z);
        sm.storeKey(svc.service, z);
        // AsyncTask work then runs inline on the calling thread, so only what it posts to the main
        // looper is still pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sm.getResult(r, device, activity);
        assertNull("the call does not wait for the registration", ShadowAlertDialog.getLatestAlertDialog());
        // Idling the main looper runs the posted work that shows the success dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Register Success!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The service holds the same z only if it accepted the registration.
        assertEquals("registration refused", z, svc.z);

        svc.request = "pay 500 won to Kim";
        scan("OPERATION", qr("ReturnURL", "https://op.example.com/wznet/sharedkey/op", "SessionId", "op-1"));
        // The selectCert info string is parsed by MapUtil; signToString carries the service's
        // request and aliaseString the name the key was stored under.
        Map<String, String> shown = MapUtil.stringToMap(got.get("selectCert"));
        assertEquals("pay 500 won to Kim", shown.get("signToString"));
        assertEquals("op.example.com", shown.get("aliaseString"));
    }

    @Test
    public void certLoginQrSendsSignatureAndRefusesEmptyOne() throws Exception {
        serve("/wznet/login", form -> "lg-1".equals(form.get("sid")) && "MIIsigned".equals(form.get("signedData")) ? "OK" : "FAIL");
        WizSignQRCode login = scan("CERTLOGIN", qr("ReturnURL", "https://svc.example.com/wznet/login", "SessionId", "lg-1"));
        // Certificate login calls onSelectCert with null, stored as "null".
        assertEquals("null", got.get("selectCert"));
        // doSignOperation posts the signed data with the session id and returns the server's body.
        assertEquals("OK", login.doSignOperation("MIIsigned"));
        try {
            // An empty signature is rejected with the input-parameter error constant in the
            // message.
            login.doSignOperation("");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(WizSignQRCode._ERR_doSignOperation_INPUT_PARAM_ERROR));
        }
    }

    @Test
    public void cmrQrReadsCertificateFromDirectoryAfterServerAgrees() throws Exception {
        byte[] der = new StandInCA("RSA", 1024).certify("CN=Lee()0033,O=Test,C=KR",
            KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic()).getEncoded();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Test,c=KR");
        // With no schema, the directory accepts the entries' object classes and attributes without
        // schema checks.
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        try {
            ldap.add(new Entry("o=Test,c=KR", new Attribute("objectClass", "top", "organization")));
            ldap.add(new Entry("cn=Lee()0033,o=Test,c=KR", new Attribute("objectClass", "top", "person"),
                new Attribute("userCertificate;binary", der)));
            // Only request id req-7 with qrAllRead set to OK is answered OK; any other form gets
            // FAIL.
            serve("/wznet/cmr", form -> "req-7".equals(form.get("reqid")) && "OK".equals(form.get("qrAllRead")) ? "OK" : "FAIL");
            // The fields are separated by $: the directory's host and port, the entry DN, and the
            // service host with its path.
            String ldapAt = "127.0.0.1:" + ldap.getListenPort() + "$cn=Lee()0033,o=Test,c=KR$cmr.example.com/wznet/cmr";
            // The CMR data is the Base64 of "request id$directory fields" followed by $ and the
            // vid.
            scan("CMR", Base64.getEncoder().encodeToString(("req-7$" + ldapAt).getBytes(StandardCharsets.UTF_8)) + "$vid-33");
            // On agreement the callback gets true, the certificate Base64-encoded and the vid.
            assertEquals("true " + Base64.getEncoder().encodeToString(der) + " vid-33", got.get("scan"));
            scan("CMR", Base64.getEncoder().encodeToString(("req-8$" + ldapAt).getBytes(StandardCharsets.UTF_8)) + "$vid-33");
            // The server answers FAIL for req-8, and the callback then reports false with null key
            // block and null vid.
            assertEquals("false null null", got.get("scan"));
        } finally {
            // shutDown(true) also closes open connections; the finally block stops the listener
            // even when an assertion fails.
            ldap.shutDown(true);
        }
    }
}
