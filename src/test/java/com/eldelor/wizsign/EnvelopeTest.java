/*
 * Tests that both envelope calls of SignManager download a receiver certificate over HTTP and
 * encrypt text to it. Each result is checked by decoding and opening it with the receiver's
 * private key. A path that serves nothing must raise a WizsignException. The class setup creates
 * the receiver's keys and certificate once and registers the handler, and each test starts
 * StandInServers before its calls.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.sdk.SignManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import eldelor.jce.provider.pkcs.CMSMessage;
import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;
import standin.StandInServers;
import standin.ca.StandInCA;

/** W7: envelope data to the server certificate served over HTTP (both task kinds), and a missing certificate. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {
    static KeyPair keys;
    static X509Certificate cert;

    @BeforeClass
    public static void serveCert() throws Exception {
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        keys = kpg.generateKeyPair();
        // The certificate is issued for the generated public key, so the private key kept in keys
        // can open envelopes made to it.
        byte[] der = new StandInCA("RSA", 1024).certify("CN=Receiver,O=Test,C=KR", keys.getPublic()).getEncoded();
        // The DER is parsed again with the provider named in the call, and the result is what
        // open() passes to CMSMessage.
        cert = (X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(der));
        // Every request on this path gets the DER with status 200; other paths have no handler.
        StandInServers.handle("/wznet/receiver.der", ex -> StandInServers.reply(ex, 200, der));
    }

    /**
     * Decodes the Base64 envelope, opens it with the receiver certificate and private key, and
     * reads the content as UTF-8.
     */
    String open(String b64) {
        return new String(new CMSMessage().getNonEnvelopedData(Base64.decode(b64), cert, keys.getPrivate()), StandardCharsets.UTF_8);
    }

    @Test
    public void envelopesToServedCertificate() throws Exception {
        StandInServers.start();
        String url = "https://pc.example.com/wznet/receiver.der";
        // The two calls must each give back the exact text they were handed once the envelope is
        // opened.
        assertEquals("secret for the server", open(SignManager.doEnvelopeData(url, "secret for the server", false)));
        assertEquals("second secret", open(SignManager.NewdoEnvelopeData(url, "second secret", false)));
    }

    @Test
    public void missingCertificateIsReported() throws Exception {
        StandInServers.start();
        try {
            // No handler serves this path, so the certificate download fails and the message names
            // CERT_DOWNLOAD_FAIL.
            SignManager.NewdoEnvelopeData("https://pc.example.com/wznet/none.der", "x", false);
            fail();
        } catch (WizsignException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CERT_DOWNLOAD_FAIL"));
        }
    }
}
