/*
 * Stand-in for the servers the app talks to, which can't be had here: one HTTP server on 127.0.0.1 that serves the
 * files under a document root (the portal web server: portalMobile/version.json, index.do). Started by the tests and
 * by the start command (which starts the other stand-ins with it, see startAll); it points the app's one server
 * setting (system property hira.server) at itself. Also the reply, form and envelope helpers the stand-ins answering
 * under it share.
 */
package standin;

import app.config.ServerSetting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.util.JCEUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import standin.ca.StandInCA;
import standin.certexport.CertExportServer;
import standin.certimport.CertImportServer;
import standin.securechannel.SecureChannelServer;
import standin.sharedkey.SharedKeyService;

public final class StandInServers {

    /** Folder whose files are served; default stubs/www of the project. */
    public static final String DOC_ROOT = "standin.www";

    private static HttpServer http;
    private static final Map<String, HttpHandler> handlers = new java.util.LinkedHashMap<>();

    private StandInServers() {
    }

    /** Starts the servers once (later calls return the same address) and sets the server setting; returns host:port. */
    public static synchronized String start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", StandInServers::serveFile);
            handlers.forEach(http::createContext);
            http.start();
        }
        String address = "127.0.0.1:" + http.getAddress().getPort();
        System.setProperty(ServerSetting.PROPERTY, address);
        return address;
    }

    /**
     * The start command's servers: start(), a CMP certificate authority on its own port, and the import, export and
     * secure-channel stand-ins with server certificates of that CA and their keys, and a shared-key service, as
     * contexts of the HTTP server. Returns what runs where, a line each.
     */
    public static synchronized String startAll() throws Exception {
        String address = start();
        StandInCA ca = new StandInCA("RSA", 2048);
        int caPort = ca.start();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair importKeys = kpg.generateKeyPair();
        KeyPair exportKeys = kpg.generateKeyPair();
        KeyPair channelKeys = kpg.generateKeyPair();
        new CertImportServer(ca.certify("CN=Import Server,O=Stand-in,C=KR", importKeys.getPublic()), importKeys.getPrivate()).register();
        new CertExportServer(ca.certify("CN=Export Server,O=Stand-in,C=KR", exportKeys.getPublic()), exportKeys.getPrivate()).register();
        handle("/wznet/channel", new SecureChannelServer(ca.certify("CN=Channel Server,O=Stand-in,C=KR", channelKeys.getPublic()),
            channelKeys.getPrivate(), request -> request));
        SharedKeyService shared = new SharedKeyService("portal.example");
        handle("/wznet/sharedkey", shared);
        return "http://" + address + " (files of " + docRoot() + "; import " + CertImportServer.IMPORT_PATH + ", export "
            + CertExportServer.EXPORT_PATH + ", secure channel /wznet/channel, shared key /wznet/sharedkey)\n"
            + "CMP CA on 127.0.0.1:" + caPort + "\n"
            + "PC side of the import: " + System.getProperty(CertImportServer.PC_FILE, "no file (" + CertImportServer.PC_FILE + ")") + "\n"
            + "shared-key registration: code " + shared.code + ", " + shared.registrationUri("https://portal.example/wznet/sharedkey");
    }

    /** Adds a stand-in answering under path (a context of the one HTTP server), now or when it starts. */
    public static synchronized void handle(String path, HttpHandler handler) {
        if (http != null && handlers.containsKey(path)) {
            http.removeContext(path);
        }
        handlers.put(path, handler);
        if (http != null) {
            http.createContext(path, handler);
        }
    }

    static File docRoot() {
        return new File(System.getProperty(DOC_ROOT, "stubs/www"));
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File root = docRoot().getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        byte[] body;
        int status;
        if (file.isFile() && file.getPath().startsWith(root.getPath())) {
            body = Files.readAllBytes(file.toPath());
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        } else {
            body = ("not found: " + path).getBytes("UTF-8");
            status = 404;
        }
        reply(exchange, status, body);
    }

    /** Answers status with body (an empty body is sent as none) and ends the exchange. */
    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The posted form "name=value&..." with its values URL-decoded (UTF-8); parts without a name are left out. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** A handler answering every request with the certificate (DER): a server's encryption certificate. */
    public static HttpHandler certificate(X509Certificate cert) {
        return exchange -> {
            exchange.getRequestBody().readAllBytes();
            try {
                reply(exchange, 200, cert.getEncoded());
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    /** Opens a PKCS#7 envelope (DER) made to cert with its private key; gives the content. */
    public static byte[] openEnvelope(byte[] envelope, X509Certificate cert, PrivateKey key) throws Exception {
        JCEUtil.initProvider();
        Certificate own = CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        return PKCS7.verifyPKCS7(new ByteArrayInputStream(envelope), own, key, null);
    }

    /**
     * Opens the envelope a client posts as "field=<Base64 envelope>". The client sends the Base64 raw (a '+' stays
     * a '+'), so the body is not form-decoded.
     */
    public static byte[] openPostedEnvelope(HttpExchange exchange, String field, X509Certificate cert, PrivateKey key) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).trim();
        if (!body.startsWith(field + "=")) {
            throw new IllegalArgumentException("no " + field);
        }
        return openEnvelope(Base64.getMimeDecoder().decode(body.substring(field.length() + 1)), cert, key);
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=UTF-8";
        }
        if (name.endsWith(".do") || name.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        }
        return "application/octet-stream";
    }
}
