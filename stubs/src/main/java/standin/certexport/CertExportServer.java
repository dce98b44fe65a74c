/*
 * Stand-in for the export side of the portal's certificate import/export server (certificate moved from the phone
 * to the PC), served as two contexts of the one HTTP stand-in (StandInServers): CERT_PATH answers the server's
 * encryption certificate (DER); EXPORT_PATH takes "encdata=<Base64 PKCS#7 envelope to that certificate of the
 * exported data>", opens it with the server's private key, keeps what it holds for the PC and answers
 * Base64("rescode=00&resmsg=OK"), or Base64("rescode=99&resmsg=...") when the envelope does not open.
 */
package standin.certexport;

import com.sun.net.httpserver.HttpExchange;

import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.util.JCEUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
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
        StandInServers.handle(CERT_PATH, exchange -> {
            exchange.getRequestBody().readAllBytes();
            try {
                reply(exchange, cert.getEncoded());
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        StandInServers.handle(EXPORT_PATH, this::export);
        return this;
    }

    private void export(HttpExchange exchange) throws IOException {
        // the client sends the Base64 raw (a '+' stays a '+'), so the body is not form-decoded
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).trim();
        String answer;
        try {
            if (!body.startsWith("encdata=")) {
                throw new IllegalArgumentException("no encdata");
            }
            JCEUtil.initProvider();
            Certificate own = CertificateFactory.getInstance("X.509", "Eldelor")
                .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            byte[] envelope = Base64.getMimeDecoder().decode(body.substring("encdata=".length()));
            received.add(new String(PKCS7.verifyPKCS7(new ByteArrayInputStream(envelope), own, key, null), StandardCharsets.UTF_8));
            answer = "rescode=00&resmsg=OK";
        } catch (Exception e) {
            answer = "rescode=99&resmsg=envelope does not open";
        }
        reply(exchange, Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8)));
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
