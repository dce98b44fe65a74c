package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.eldelor.wizsign.sdk.WizSignQRCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServers;

/** W10 (part): a scanned mobile-service registration QR code is answered at its return URL; unknown session refused. */
@RunWith(RobolectricTestRunner.class)
public class QrRegisterTest {
    String registered;

    @Test
    public void registerQrReachesService() throws Exception {
        StandInServers.start();
        // the service: knows session "s-100"; answers OK to Register/OI for it, else FAIL
        StandInServers.handle("/wznet/qr", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] p = kv.split("=", 2);
                form.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            byte[] out = ("Register".equalsIgnoreCase(form.get("operation")) && "OI".equals(form.get("subOperation"))
                    && "s-100".equals(form.get("sid")) ? "OK" : "FAIL").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        assertEquals("OK&ReturnURL=https://svc.example.com/wznet/qr&SessionID=s-100", scan("s-100"));
        assertEquals("FAIL&ReturnURL=https://svc.example.com/wznet/qr&SessionID=s-999", scan("s-999"));
    }

    String scan(String sid) {
        Intent intent = new Intent().putExtra("Operation", "REGISTER")
                .putExtra("data", "SMARTCHANNEL:ReturnURL:https%3A%2F%2Fsvc.example.com%2Fwznet%2Fqr:SessionId:" + sid);
        new WizSignQRCode(intent, new WizSignQRCode.CallBack() {
            public void onSign(String qrCodeData) { }
            public void onSelectCert(String info) { }
            public void onRegister(String result) { registered = result; }
            public void onCertMoveComplete(String returnResult) { }
            public void onScanResult(boolean retValue, String keyBlock, String vid) { }
        }, RuntimeEnvironment.getApplication());
        return registered;
    }
}
