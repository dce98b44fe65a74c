/*
 * Exports a certificate to a PC-side import/export server. The test starts the shared local
 * servers and has a locally made CA certify both the server's key and a user's key. Both task
 * classes send the user certificate, Base64 DER, to the registered export server, which keeps each
 * upload in arrival order. Two more handlers answer with a Base64 body of rescode and resmsg, once
 * with HTTP 200 and once with 400. CertExportTaskRx reports failure and the same error key in both
 * cases.
 */
package com.eldelor.wizsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eldelor.wizsign.others.task.CertExportTask;
import com.eldelor.wizsign.others.task.CertExportTaskRx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import eldelor.jce.util.JCEUtil;
import standin.StandInServers;
import standin.ca.StandInCA;
import standin.certexport.CertExportServer;

/** W15: export a certificate to the PC through the import/export server (both task kinds); a refusing server. */
@RunWith(RobolectricTestRunner.class)
public class CertExportTest {

    @Test
    public void exportsToPcAndReportsRefusal() throws Exception {
        JCEUtil.initProvider();
        StandInServers.start();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        // Two RSA 1024 key pairs: one for the export server's certificate, one for the user
        // certificate being exported.
        KeyPair server = kpg.generateKeyPair(), user = kpg.generateKeyPair();
        StandInCA ca = new StandInCA("RSA", 1024);
        CertExportServer pc = new CertExportServer(ca.certify("CN=Export Server,O=Test,C=KR", server.getPublic()), server.getPrivate()).register();
        // The exported payload is the user certificate as Base64 DER.
        String exported = Base64.getEncoder().encodeToString(ca.certify("CN=Hong Gildong,O=Test,C=KR", user.getPublic()).getEncoded());
        String certUrl = "https://pc.example.com" + CertExportServer.CERT_PATH, exportUrl = "https://pc.example.com" + CertExportServer.EXPORT_PATH;
        Context ctx = RuntimeEnvironment.getApplication();

        assertTrue(new CertExportTaskRx(ctx, certUrl, exportUrl, exported, "12345678").ExportJobreturn());
        // The "#2" suffix tells the second upload apart in received.
        assertTrue(new CertExportTask(ctx).doInBackground(certUrl, exportUrl, exported + "#2", "12345678"));
        // received keeps the uploads in call order, one per task.
        assertEquals(2, pc.received.size());
        assertEquals(exported, pc.received.get(0));
        assertEquals(exported + "#2", pc.received.get(1));

        StandInServers.handle("/wznet/export-refused",
            ex -> StandInServers.reply(ex, 200, Base64.getEncoder().encode("rescode=99&resmsg=PC not waiting".getBytes())));
        CertExportTaskRx refused = new CertExportTaskRx(ctx, certUrl, "https://pc.example.com/wznet/export-refused", exported, "1");
        assertFalse(refused.ExportJobreturn());
        // errMsg is a fixed key that does not carry the server's resmsg text.
        assertEquals("_ERR_exportCertFromMobile_EXPORT_CERT_ERROR", refused.errMsg);

        // a refusal sent with an error status is read from the error body all the same
        StandInServers.handle("/wznet/export-bad-request",
            ex -> StandInServers.reply(ex, 400, Base64.getEncoder().encode("rescode=98&resmsg=bad request".getBytes())));
        // An HTTP 400 status with the same kind of body still yields the same error key.
        CertExportTaskRx badRequest = new CertExportTaskRx(ctx, certUrl, "https://pc.example.com/wznet/export-bad-request", exported, "1");
        assertFalse(badRequest.ExportJobreturn());
        assertEquals("_ERR_exportCertFromMobile_EXPORT_CERT_ERROR", badRequest.errMsg);
    }
}
