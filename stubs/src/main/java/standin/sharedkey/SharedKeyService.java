/*
 * Stand-in for a web service that signs users in to the signing app with a shared key (password-authenticated key
 * exchange over the 1024-bit safe-prime group): it hands out a registration link (wa, r, session id, return URL,
 * service name) and a 5-digit code for the user, checks the registration the app posts back (wb; r and the device
 * id SEED-encrypted under the shared key) and answers OK or FAIL, then sends protected signing requests
 * (string_to_sign AES-encrypted under K = HMAC-SHA1(z, time), auth = time|SHA-1 MAC). To an "OPERATION" request
 * (operation QR code) it answers Base64(SEED-CBC(z, zero IV, "signToString=<request>&aliaseString=<service>")).
 * Answers as a context of the one HTTP stand-in.
 */
package standin.sharedkey;

import com.eldelor.util.encoders.Hex;
import com.eldelor.wizsign.app.authProtocol.AuthProtocolAvoidNotInvertible;
import com.eldelor.wizsign.app.authProtocol.BigIntegerEx;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;

import standin.StandInServers;

public final class SharedKeyService implements HttpHandler {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String service;
    public final String code;
    public final String sid;
    private final AuthProtocolAvoidNotInvertible ap;
    private final BigInteger wa;
    private final String r;
    /** Shared key z once a registration passed, else null; device id the app sent (hex). */
    public volatile BigInteger z;
    public volatile String deviceId;
    /** Text the service asks the registered app to sign through an operation QR code. */
    public volatile String request;

    public SharedKeyService(String service) {
        this.service = service;
        this.code = String.format("%05d", RANDOM.nextInt(100000));
        this.sid = new BigInteger(64, RANDOM).toString(16);
        ap = new AuthProtocolAvoidNotInvertible(code); // draws sa so that the app's code gives an invertible J
        ap.init();
        this.wa = ap.generateWA();
        this.r = new BigInteger(1, randomBytes(16)).toString(16);
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** The link the service shows (as QR code or deep link) to start the registration. */
    public String registrationUri(String returnUrl) {
        return "wizsign://register?wa=" + wa.toString(10) + "&r=" + r + "&SessionID=" + sid + "&ReturnURL=" + returnUrl
            + "&dn=" + service;
    }

    /** A signing request whose text only the registered app can read. */
    public String signingRequestUri(String text, String resultUrl) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        Mac hmac = Mac.getInstance("HmacSHA1");
        String zHex = z.toString(16);
        hmac.init(new SecretKeySpec(Hex.decode(zHex.length() % 2 == 0 ? zHex : "0" + zHex), 0, 16, "HmacSHA1"));
        byte[] k = hmac.doFinal(BigInteger.valueOf(time).toByteArray());
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"));
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        sha1.update(plain);
        sha1.update(service.getBytes(StandardCharsets.UTF_8));
        sha1.update(k);
        return "wizsign://sign?dn=" + service + "&auth=" + time + "|" + new String(Hex.encode(sha1.digest()))
            + "&string_to_sign=" + new String(Hex.encode(aes.doFinal(plain))) + "&security_option=on&result_url=" + resultUrl;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInServers.form(ex);
        StandInServers.reply(ex, 200, ("OPERATION".equalsIgnoreCase(form.get("operation")) ? operation()
            : register(form) ? "OK" : "FAIL").getBytes(StandardCharsets.UTF_8));
    }

    private String operation() {
        try {
            Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            seed.init(Cipher.ENCRYPT_MODE, new BigIntegerEx(z).toSecretKey("SEED", 16), new IvParameterSpec(new byte[16]));
            return java.util.Base64.getEncoder().encodeToString(seed.doFinal(("signToString="
                + URLEncoder.encode(request, "UTF-8") + "&aliaseString=" + service).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "FAIL";
        }
    }

    private boolean register(Map<String, String> form) {
        try {
            if (!sid.equals(form.get("sid")) || form.get("wb") == null) {
                return false;
            }
            BigInteger zc = ap.generateZC(code, ap.getSA(), wa, new BigInteger(form.get("wb"), 10));
            Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            seed.init(Cipher.DECRYPT_MODE, new BigIntegerEx(zc).toSecretKey("AES", 16), new IvParameterSpec(new byte[16]));
            if (!new BigInteger(1, seed.doFinal(Hex.decode(form.get("r")))).equals(new BigInteger(r, 16))) {
                return false;
            }
            if (form.get("deviceID") != null) {
                seed.init(Cipher.DECRYPT_MODE, new BigIntegerEx(zc).toSecretKey("AES", 16), new IvParameterSpec(new byte[16]));
                deviceId = new BigInteger(1, seed.doFinal(Hex.decode(form.get("deviceID")))).toString(16);
            }
            z = zc;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
