/*
 * Tests a secure channel opened with SecChannelWeb against a SecureChannelServer that answers each
 * decrypted request with "answer to " plus the request. The same steps are then driven through
 * JavascriptInterface on a WebView, where each result is read from the last javascript: URL the
 * WebView loaded. The class setup certifies a server key, records its subject DN and registers a
 * working channel path and a path that answers 503. Each test starts StandInServers and builds its
 * own activity, and openSession is given that DN as the expected server name.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.sdk.JavascriptInterface;
import com.eldelor.wizsign.sdk.SecChannelWeb;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import eldelor.jce.util.JCEUtil;
import standin.StandInServers;
import standin.ca.StandInCA;
import standin.securechannel.SecureChannelServer;

/** W9: secure channel (hello, key exchange, finish, encrypted request/reply) and its JS bridge; wrong DN, server down. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelTest {
    /**
     * Passed as both URL arguments of openSession.
     */
    static final String URL = "https://bank.example.com/wznet/channel";
    static String dn;

    @BeforeClass
    public static void server() throws Exception {
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair keys = kpg.generateKeyPair();
        X509Certificate cert = new StandInCA("RSA", 1024).certify("CN=Channel Server,O=Test,C=KR", keys.getPublic());
        // The DN is read after parsing the certificate again with the provider named in the call,
        // so the string has that provider's DN formatting.
        dn = ((X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor")
                .generateCertificate(new ByteArrayInputStream(cert.getEncoded()))).getSubjectDN().getName();
        StandInServers.handle("/wznet/channel", new SecureChannelServer(cert, keys.getPrivate(), req -> "answer to " + req));
        // Status 503 with length -1 sends no body; openSession reports this as a connection error.
        StandInServers.handle("/wznet/channel-down", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
    }

    @Test
    public void channelAndJsBridge() throws Exception {
        StandInServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecChannelWeb scw = new SecChannelWeb();
        assertTrue(scw.openSession(activity, URL, URL, false, dn));
        // The reply is decrypted on the client and returned as a string.
        assertEquals("answer to transfer 100", scw.secureSend("transfer 100".getBytes()));
        // The session stays open across sends until closeSession.
        assertTrue(scw.isOpenSession());
        assertEquals("answer to second", scw.secureSend("second".getBytes()));
        scw.closeSession();
        assertFalse(scw.isOpenSession());

        WebView wv = new WebView(activity);
        // The bridge gets its own SecChannelWeb, so its session does not depend on the one closed
        // above.
        JavascriptInterface js = new JavascriptInterface(new SecChannelWeb(), wv);
        wv.addJavascriptInterface(js, "wizsign");
        // WebView exposes only methods annotated with android.webkit.JavascriptInterface to page
        // scripts, so the bridge method must carry it.
        assertTrue(JavascriptInterface.class.getMethod("openSession_android", android.content.Context.class, String.class,
                boolean.class, String.class).isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // The bridge reports results by loading a javascript: callback URL in the WebView rather
        // than by returning them.
        js.openSession_android(activity, URL, false, dn);
        assertEquals("javascript:openSession_callback(true)", lastUrl(wv));
        js.isOpenSession_android();
        assertEquals("javascript:isOpenSession_callback(true)", lastUrl(wv));
        js.doEncrypt_android("field value");
        // Only the prefix is checked because the encrypted text inside the quotes is not fixed.
        assertTrue(lastUrl(wv).startsWith("javascript:doEncrypt_callback('"));
        js.closeSession_android();
        assertEquals("javascript:closeSession_callback(true)", lastUrl(wv));
    }

    static String lastUrl(WebView wv) {
        // The callback URL is loaded through the main looper, so it must be idled before the last
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(wv).getLastLoadedUrl();
    }

    @Test
    public void wrongServerDnAndServerDown() throws Exception {
        StandInServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecChannelWeb scw = new SecChannelWeb();
        try {
            // The server's certificate does not carry the DN passed here, so key exchange fails.
            scw.openSession(activity, URL, URL, false, "CN=Someone Else,O=Test,C=KR");
            fail();
        } catch (WizsignException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("_ERR_openSession_KEY_EXCHANGE_FAIL"));
        }
        String down = "https://bank.example.com/wznet/channel-down";
        try {
            scw.openSession(activity, down, down, false, dn);
            fail();
        } catch (WizsignException e) {
            // The 503 path must give exactly the connection error message, with nothing added.
            assertEquals("_ERR_openSession_CONNECTION_ERROR", e.getMessage());
        }
        // Neither failed attempt may leave a session open.
        assertFalse(scw.isOpenSession());
    }
}
