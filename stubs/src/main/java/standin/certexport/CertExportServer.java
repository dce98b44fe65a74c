/*
 * Stand-in for the export side of the portal's certificate import/export server (certificate moved from the phone
 * to the PC), served as two contexts of the one HTTP stand-in (StandInServers): CERT_PATH answers the server's
 * encryption certificate (DER); EXPORT_PATH takes "encdata=<Base64 PKCS#7 envelope to that certificate of the
 * exported data>", opens it with the server's private key, keeps what it holds for the PC and answers
 * Base64("rescode=00&resmsg=OK"), or Base64("rescode=99&resmsg=...") when the envelope does not open.
 */
package standin.certexport;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServers;

public final class CertExportServer {

    public static final String CERT_PATH = "/wizsign/exportCert.der";
    public static final String EXPORT_PATH = "/InputCertServlet.do";

    private final X509Certificate cert;
    private final PrivateKey key;
    /** What the PC has received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** The server's encryption certificate (RSA, keyEncipherment) and its private key. */
    public CertExportServer(X509Certificate cert, PrivateKey key) {
        this.cert = cert;
        this.key = key;
    }

    /** Serves CERT_PATH and EXPORT_PATH on the one HTTP stand-in. */
    public CertExportServer register() {
        StandInServers.handle(CERT_PATH, StandInServers.certificate(cert));
        StandInServers.handle(EXPORT_PATH, this::export);
        return this;
    }

    private void export(HttpExchange exchange) throws IOException {
        String answer;
        try {
            received.add(new String(StandInServers.openPostedEnvelope(exchange, "encdata", cert, key), StandardCharsets.UTF_8));
            answer = "rescode=00&resmsg=OK";
        } catch (Exception e) {
            answer = "rescode=99&resmsg=envelope does not open";
        }
        StandInServers.reply(exchange, 200, Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8)));
    }
}
