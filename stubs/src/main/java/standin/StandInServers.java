/*
 * Stand-in for the servers the app talks to, which can't be had here: one HTTP server on 127.0.0.1 that serves the
 * files under a document root (the portal web server: portalMobile/version.json, index.do). Started by the tests and
 * by the start command; it points the app's one server setting (system property hira.server) at itself.
 */
package standin;

import app.config.ServerSetting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StandInServers {

    /** Folder whose files are served; default stubs/www of the project. */
    public static final String DOC_ROOT = "standin.www";

    private static HttpServer http;
    private static final java.util.Map<String, com.sun.net.httpserver.HttpHandler> handlers = new java.util.LinkedHashMap<>();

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

    /** Adds a stand-in answering under path (a context of the one HTTP server), now or when it starts. */
    public static synchronized void handle(String path, com.sun.net.httpserver.HttpHandler handler) {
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
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
