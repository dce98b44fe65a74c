/*
 * Stand-in for the portal's certificate import server (certificate moved from the PC to the phone by an auth
 * number), served as two contexts of the one HTTP stand-in (StandInServers): CERT_PATH answers the server's
 * encryption certificate (DER); IMPORT_PATH takes "encdata=<Base64 PKCS#7 envelope to that certificate of
 * 'authnum$Base64(key16||iv16)'>" and answers Base64("rescode=00&resmsg=OK&p12cert=" + Base64(SEED-CBC(key, iv,
 * Base64(PKCS#12)))) for the PKCS#12 it holds for that auth number, else Base64("rescode=99&resmsg=...").
 * MOVE_PATH (QR certificate move) takes "encData=<envelope of 'sessionID$Base64(key16||iv16)'>" and answers
 * Base64(SEED-CBC(key, iv, "suc$" + Base64(PKCS#12))) for the PKCS#12 held under that session id, else "fail$...".
 * Its PC side: with the setting PC_FILE naming a PKCS#12 file of the user's, that file is what the PC sends for the
 * auth number the phone shows (the number the person types on the PC).
 */
package standin.certimport;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import standin.StandInServers;

public final class CertImportServer {

    public static final String CERT_PATH = "/wizsign/signCert.der";
    public static final String IMPORT_PATH = "/OutputCertServlet.do";
    public static final String MOVE_PATH = "/wizsign/qrCertMove.do";
    /** Setting (system property): a PKCS#12 file the PC side delivers for an auth number it holds nothing for. */
    public static final String PC_FILE = "standin.import.p12";

    private final X509Certificate cert;
    private final PrivateKey key;
    private final Map<String, byte[]> held = new ConcurrentHashMap<>();

    /** The server's encryption certificate (RSA, keyEncipherment) and its private key. */
    public CertImportServer(X509Certificate cert, PrivateKey key) {
        this.cert = cert;
        this.key = key;
    }

    /** The PKCS#12 (as exported on the PC) waiting for the auth number, or for the session id of a move QR code. */
    public void put(String authnum, byte[] pkcs12) {
        held.put(authnum, pkcs12);
    }

    /** Serves CERT_PATH, IMPORT_PATH and MOVE_PATH on the one HTTP stand-in. */
    public CertImportServer register() {
        StandInServers.handle(CERT_PATH, StandInServers.certificate(cert));
        StandInServers.handle(IMPORT_PATH, this::importCertificate);
        StandInServers.handle(MOVE_PATH, this::moveCertificate);
        return this;
    }

    /** Opens "field=<Base64 envelope of 'id$Base64(key16||iv16)...'>": {id, key||iv}. */
    private Object[] open(HttpExchange exchange, String field) throws Exception {
        String plain = new String(StandInServers.openPostedEnvelope(exchange, field, cert, key), StandardCharsets.UTF_8);
        int dollar = plain.indexOf('$');
        return new Object[] {plain.substring(0, dollar), Base64.getMimeDecoder().decode(plain.substring(dollar + 1).split("&")[0])};
    }

    private static byte[] seed(byte[] keyIv, byte[] plain) throws Exception {
        Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 16, "SEED"), new IvParameterSpec(keyIv, 16, 16));
        return c.doFinal(plain);
    }

    private void importCertificate(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Object[] request = open(exchange, "encdata");
            byte[] p12 = held.get((String) request[0]);
            if (p12 == null && System.getProperty(PC_FILE) != null) {
                p12 = Files.readAllBytes(Paths.get(System.getProperty(PC_FILE)));
            }
            if (p12 == null) {
                answer = "rescode=99&resmsg=unknown auth number";
            } else {
                byte[] enc = seed((byte[]) request[1], Base64.getEncoder().encodeToString(p12).getBytes(StandardCharsets.US_ASCII));
                answer = "rescode=00&resmsg=OK&p12cert=" + Base64.getEncoder().encodeToString(enc);
            }
        } catch (Exception e) {
            answer = "rescode=98&resmsg=bad request";
        }
        StandInServers.reply(exchange, 200, Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8)));
    }

    private void moveCertificate(HttpExchange exchange) throws IOException {
        try {
            Object[] request = open(exchange, "encData");
            byte[] p12 = held.get((String) request[0]);
            String answer = p12 == null ? "fail$unknown session" : "suc$" + Base64.getEncoder().encodeToString(p12);
            StandInServers.reply(exchange, 200, Base64.getEncoder().encode(seed((byte[]) request[1], answer.getBytes(StandardCharsets.US_ASCII))));
        } catch (Exception e) {
            StandInServers.reply(exchange, 200, "FAIL".getBytes(StandardCharsets.US_ASCII));
        }
    }
}
