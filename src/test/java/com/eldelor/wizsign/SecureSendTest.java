/*
 * Tests EldelorCryptoService's JSON send, the E2E_Connection_Rx and E2E_Connection_Task form
 * posts, and NetworkTask's login POST against an echo handler. The handler wraps the request
 * method and the raw body in JSON and replies without a Content-Length. It also round-trips text
 * through the service's ARIA, SEED, triple-DES and DES string-key ciphers. A handler answering 500
 * checks how NetworkTask and SecureDataSendRx report a server error.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.eldelor.wizsign.others.task.E2E_Connection_Rx;
import com.eldelor.wizsign.others.task.E2E_Connection_Task;
import com.eldelor.wizsign.sdk.EldelorCryptoService;
import com.eldelor.wizsign.sdk.EldelorLoginTask.NetworkTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import standin.StandInServers;

/** W14: secure JSON send (chunked reply), string-key ciphers, login POST, and a server error reply. */
@RunWith(RobolectricTestRunner.class)
public class SecureSendTest {

    @BeforeClass
    public static void servers() throws Exception {
        // echoes the posted body back, chunked (no Content-Length); /wznet/fail answers 500
        StandInServers.handle("/wznet/echo", ex -> {
            // The body is pasted into the reply as it is, so only a JSON body gives valid JSON
            // back; the form body below is compared only as text.
            byte[] in = readAll(ex.getRequestBody());
            byte[] out = ("{\"method\":\"" + ex.getRequestMethod() + "\",\"got\":" + new String(in, StandardCharsets.UTF_8) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes the HTTP server send the reply chunked.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        StandInServers.handle("/wznet/fail", ex -> StandInServers.reply(ex, 500, "refused".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reads until read returns 0 or -1 and returns everything read so far.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    @Test
    public void secureJsonSendAndCiphers() throws Exception {
        StandInServers.start();
        EldelorCryptoService svc = new EldelorCryptoService("https://sign.example.com/wznet/echo", "{\"a\":1}");
        // The Rx and plain calls must give the same reply for the same body.
        assertEquals("{\"method\":\"POST\",\"got\":{\"a\":1}}", svc.SecureDataSendRx());
        assertEquals("{\"method\":\"POST\",\"got\":{\"a\":1}}", svc.SecureDataSend());
        // Hangul in the body must survive the send and echo as UTF-8.
        assertEquals("{\"method\":\"POST\",\"got\":{\"a\":\"혈압약\"}}",
                new EldelorCryptoService("https://sign.example.com/wznet/echo", "{\"a\":\"혈압약\"}").SecureDataSend());
        // a form body goes out as the bytes its Content-Length counts
        E2E_Connection_Rx rx = new E2E_Connection_Rx("https://sign.example.com/wznet/echo", "data=혈압약", null);
        // The expected text is built from the param field itself, so it holds whatever bytes the
        // request really sent.
        String sent = "{\"method\":\"POST\",\"got\":" + new String(rx.param.getBytes(), StandardCharsets.UTF_8) + "}";
        assertEquals(sent, new String(rx.request(), StandardCharsets.UTF_8));
        // doInBackground is called directly, so the task runs on the test thread with the URL and
        // param of the Rx object.
        assertEquals(sent, new String(new E2E_Connection_Task(rx.connectURL, rx.param, null).doInBackground(),
                StandardCharsets.UTF_8));

        // ARIA and SEED take a 16-character key and IV; triple DES below takes a 24-character key
        // and DES an 8-character key, both with an 8-character IV.
        String k16 = "0123456789abcdef", iv16 = "fedcba9876543210";
        String aria = svc.ARIA_EnCrypt("hello aria", k16, iv16);
        // A ciphertext equal to the input would mean nothing was encrypted.
        assertNotEquals("hello aria", aria);
        assertEquals("hello aria", svc.ARIA_DeCrypt(aria, k16, iv16));
        assertEquals("hello seed", svc.SEED_DeCrypt(svc.SEED_EnCrypt("hello seed", k16, iv16), k16, iv16));
        assertEquals("hello 3des", svc.DESEDE_DeCrypt(svc.DESEDE_EnCrypt("hello 3des", k16 + "01234567", "12345678"),
                k16 + "01234567", "12345678"));
        assertEquals("hello des", svc.DES_DeCrypt(svc.DES_EnCrypt("hello des", "01234567", "12345678"), "01234567", "12345678"));
        // A key of the wrong length gives back an error text instead of throwing.
        assertEquals("key, iv length != 16", svc.ARIA_EnCrypt("x", "short", iv16));
    }

    @Test
    public void loginPostAndServerError() throws Exception {
        StandInServers.start();
        NetworkTask task = new NetworkTask(RuntimeEnvironment.getApplication());
        assertEquals("{\"method\":\"POST\",\"got\":{\"id\":\"u\"}}",
                task.doInBackground("https://login.example.com/wznet/echo", "POST", "{\"id\":\"u\"}"));
        // On status 500 NetworkTask returns the error body, and a null context is accepted.
        assertEquals("refused", new NetworkTask(null).doInBackground("https://login.example.com/wznet/fail", "POST", "{}"));
        // SecureDataSendRx returns null rather than the body on the 500 reply.
        assertEquals(null, new EldelorCryptoService("https://sign.example.com/wznet/fail", "{}").SecureDataSendRx());
    }
}
