/*
 * Stand-in for a web server that speaks the signing SDK's HTTP secure channel, as a context of the one HTTP stand-in
 * (StandInServers). Requests are form posts "data=<packet>" in the format of smartchannel.packet.WSSecPacketDocument:
 * hello -> the server certificate (Base64) and a session cookie; keyexchange -> opens the PKCS#7 envelope "S;H;" with
 * the server key (S = Base64(key16||iv16), H = its SHA-1), checks H and answers finish with SEED-CBC(key, iv, H);
 * data -> decrypts the request with the session key, lets the service answer it and sends the answer encrypted.
 * A raw body "serverCertRequest" answers the Base64 server certificate.
 */
package standin.securechannel;

import com.eldelor.wizsign.others.smartchannel.crypt.Algorithm;
import com.eldelor.wizsign.others.smartchannel.crypt.Crypto;
import com.eldelor.wizsign.others.smartchannel.packet.WSSecPacket;
import com.eldelor.wizsign.others.smartchannel.packet.WSSecPacketDocument;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServers;

public final class SecureChannelServer implements HttpHandler {
    private static final Pattern COOKIE = Pattern.compile("SCSESSION=([0-9a-f]+)");

    private final X509Certificate cert;
    private final PrivateKey key;
    private final Function<String, String> service;
    /** session id -> key16||iv16 once the key exchange passed (empty array before). */
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();

    /** The server's certificate and key, and the service answering the decrypted requests. */
    public SecureChannelServer(X509Certificate cert, PrivateKey key, Function<String, String> service) {
        this.cert = cert;
        this.key = key;
        this.service = service;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        byte[] answer;
        try {
            if (body.equals("serverCertRequest")) {
                answer = Base64.getEncoder().encode(cert.getEncoded());
            } else {
                answer = packet(ex, URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8"));
            }
        } catch (Exception e) {
            answer = new byte[0];
        }
        StandInServers.reply(ex, answer.length == 0 ? 400 : 200, answer);
    }

    private byte[] packet(HttpExchange ex, String sspd) throws Exception {
        WSSecPacketDocument doc = new WSSecPacketDocument();
        WSSecPacket in = doc.fromSspd(sspd.getBytes(StandardCharsets.UTF_8));
        WSSecPacket out = new WSSecPacket();
        Algorithm seed = Crypto.getInstance().getAlgorithm("SEED");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = COOKIE.matcher(cookie == null ? "" : cookie);
        byte[] keyIv = m.find() ? sessions.get(m.group(1)) : null;
        if ("hello".equals(in.phase)) {
            String id = new BigInteger(64, new SecureRandom()).toString(16);
            sessions.put(id, new byte[0]);
            ex.getResponseHeaders().add("Set-Cookie", "SCSESSION=" + id + "; Path=/");
            out.phase = "hello";
            out.cert = Base64.getEncoder().encodeToString(cert.getEncoded());
        } else if ("keyexchange".equals(in.phase) && keyIv != null) {
            String[] sh = new String(StandInServers.openEnvelope(Base64.getMimeDecoder().decode(in.key), cert, key), StandardCharsets.UTF_8).split(";");
            if (!Crypto.getInstance().getHash("SHA1").hash(sh[0]).equalsIgnoreCase(sh[1])) {
                throw new IllegalArgumentException("key checksum");
            }
            byte[] s = Base64.getMimeDecoder().decode(sh[0]);
            sessions.put(m.group(1), s);
            out.phase = "finish";
            out.key = new String(seed.encrypt_b64eOut(sh[1].getBytes(StandardCharsets.UTF_8), slice(s, 0), slice(s, 16)), StandardCharsets.US_ASCII);
        } else if ("data".equals(in.phase) && keyIv != null && keyIv.length == 32) {
            String request = new String(seed.decrypt_b64eIn(in.spd.getBytes(StandardCharsets.US_ASCII), slice(keyIv, 0), slice(keyIv, 16)), StandardCharsets.UTF_8);
            out.phase = "data";
            out.spd = new String(seed.encrypt_b64eOut(service.apply(request).getBytes(StandardCharsets.UTF_8), slice(keyIv, 0), slice(keyIv, 16)),
                StandardCharsets.US_ASCII);
        } else {
            throw new IllegalStateException("no session");
        }
        return doc.toSspd(out);
    }

    private static byte[] slice(byte[] b, int from) {
        byte[] r = new byte[16];
        System.arraycopy(b, from, r, 0, 16);
        return r;
    }
}
