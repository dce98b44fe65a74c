/*
 * Sends param as a form-encoded POST, with the given cookie header, to the URL that
 * app.config.ServerSetting.url builds from connectURL, and returns the response body as bytes.
 * HTTPS and plain HTTP take separate branches, which follow the same steps apart from the extra
 * Connection setup on the HTTPS side. On a 200 response, each Set-Cookie value is appended to the
 * instance's cookies field and the accumulated string is handed to the CookieManager singleton.
 * The body is then read either by its Content-Length through readContent or to the end of the
 * stream through readData. request() passes the Callable EnvelopedCall to a call chain and turns
 * any failure into null.
 */
package com.eldelor.wizsign.others.task;

import c3.r0_2;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.CookieManager;
import com.eldelor.wizsign.sdk.EldelorCmpTask.HttpsClient2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import app.services.a_2;

public class E2E_Connection_Rx {
    /**
     * Never reset, so repeated requests on one instance keep appending. For example, a first
     * response setting "a=1" and a second setting "b=2" leave "a=1,b=2," and pass that whole
     * string to CookieManager.
     */
    private String cookies = "";

    /**
     * These fields are public and are read only when EnvelopedCall runs, so changes made before
     * request() affect that request.
     */
    public String connectURL = null;
    public String param = null;
    public String cookie = null;

    public byte[] request()
    {
        byte[] ret = null;
        try {
            // EnvelopedCall is handed to the chain here; any exception thrown by the chain is
            // dropped and the method returns null.
            ret = r0_2.b(EnvelopedCall).e(a_2.a).a();
        } catch (Exception e) {}

        return ret;
    }

    /**
     * Anonymous Callable that reads connectURL, param and cookie at call time and performs the
     * whole exchange.
     */
    private Callable<byte[]> EnvelopedCall = new Callable<byte[]>() {
        @Override
        public byte[] call() throws Exception {
            DataInputStream dis = null;
            byte[] res = null;

            try {
                URL url = new URL(app.config.ServerSetting.url(connectURL));

                if (HttpsClient2.isHttps(url)) {
                    Connection connection = new Connection();
                    connection.setDefaultHttpsURLConnection();
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // 30*1000 ms gives a 30-second limit, which applies to establishing the
                    // connection.
                    conn.setConnectTimeout(30*1000);

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The length counts the bytes of param in the default charset, as they are sent.
                    conn.setRequestProperty("Content-Length", "" + Integer.toString(param.getBytes().length));
                    // Redirects are not followed, so a 3xx reply falls into the non-200 path below
                    // and yields null.
                    conn.setInstanceFollowRedirects(false);
                    // Sends the cookie passed to the constructor, not the cookies collected from
                    // responses.
                    conn.setRequestProperty("Cookie", cookie);

                    conn.connect();
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(param.getBytes());

                    // Reading the status code completes the request; any code other than 200
                    // returns res, which is still null here.
                    int statusCode = conn.getResponseCode();

                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        return res;
                    } else {
                        Map<String, List<String>> headerField = conn.getHeaderFields();

                        if (headerField.containsKey("Set-Cookie")) {
                            for (String item : headerField.get("Set-Cookie")) {
                                cookies += item + ",";
                            }

                            CookieManager.getInstance().setCookie(cookies);
                        }

                        // When Content-Length is missing or 0, the body is read to the end of the
                        // stream. If it is empty, null is returned.
                        int contentLength = conn.getHeaderFieldInt("Content-Length", 0);
                        dis = new DataInputStream(conn.getInputStream());

                        // Zero or a negative header value both select the read-until-end path.
                        if (contentLength < 1) {
                            ByteArrayOutputStream all = new ByteArrayOutputStream();
                            byte[] temp_recv = new byte[8192];
                            // Each readData call fills up to 8192 bytes, and a return of 0 marks
                            // end of stream. A 20000-byte body is read as 8192, 8192 and then 3616
                            // bytes, and the next call returns 0.
                            for (int n; (n = readData(dis, temp_recv)) > 0; ) all.write(temp_recv, 0, n);
                            temp_recv = all.toByteArray();
                            int received = temp_recv.length;

                            // An empty body gives null rather than an empty array.
                            if (received < 1) {
                                dis.close();
                                return null;
                            }

                            res = new byte[received];

                            System.arraycopy(temp_recv, 0, res, 0, received);
                        } else {
                            res = readContent(dis, contentLength);
                        }
                    }
                } else {
                    // Plain HTTP path with the same POST, header, cookie and body handling as the
                    // HTTPS branch.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(30*1000);

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", "" + Integer.toString(param.getBytes().length));
                    conn.setInstanceFollowRedirects(false);
                    conn.setRequestProperty("Cookie", cookie);

                    conn.connect();
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(param.getBytes());

                    int statusCode = conn.getResponseCode();

                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        return res;
                    } else {
                        Map<String, List<String>> headerField = conn.getHeaderFields();

                        if (headerField.containsKey("Set-Cookie")) {
                            for (String item : headerField.get("Set-Cookie")) {
                                cookies += item + ",";
                            }

                            CookieManager.getInstance().setCookie(cookies);
                        }

                        // Same length rule as in the HTTPS branch.
                        int contentLength = conn.getHeaderFieldInt("Content-Length", 0);
                        dis = new DataInputStream(conn.getInputStream());

                        if (contentLength < 1) {
                            ByteArrayOutputStream all = new ByteArrayOutputStream();
                            byte[] temp_recv = new byte[8192];
                            for (int n; (n = readData(dis, temp_recv)) > 0; ) all.write(temp_recv, 0, n);
                            temp_recv = all.toByteArray();
                            int received = temp_recv.length;

                            if (received < 1) {
                                dis.close();
                                return null;
                            }

                            res = new byte[received];

                            System.arraycopy(temp_recv, 0, res, 0, received);
                        } else {
                            res = readContent(dis, contentLength);
                        }
                    }
                }

                // Every path that reaches here has set dis, because the non-200 branches return
                // earlier.
                dis.close();
            } catch (IOException e) {
                // IOExceptions, including connection failures, timeouts and the EOFException from
                // readContent, are only printed. The method then returns res, which remains null
                // unless the failure happened after the body was read.
                e.printStackTrace();
            } catch (Exception e) {
                e.getStackTrace();

                // Any other exception becomes a plain Exception with a suffix on its message; a
                // message "x" becomes "x, _ERR_REQUEST_E2ECONNECT". A null param fails at getBytes
                // and ends up here.
                throw new Exception(e.getMessage() + ", _ERR_REQUEST_E2ECONNECT");
            }

            return res;
        }
    };

    /**
     * param must be non-null because its bytes are taken for Content-Length and for the body.
     */
    public E2E_Connection_Rx(String connectURL, String param, String cookie) {
        this.connectURL = connectURL;
        this.param = param;
        this.cookie = cookie;
    }

    /**
     * Fills buf until it is full or a read returns less than 1, and returns the number of bytes
     * stored. It returns 0 only when the stream is already at its end.
     */
    private int readData(DataInputStream dis, byte[] buf) {
        try {
            int bytesRead = 0;
            int totalRead = 0;
            int toRead = buf.length;

            while (toRead > 0) {
                try {
                    bytesRead = dis.read(buf, totalRead, toRead);
                } catch (Exception e) {
                    throw e;
                }

                if (bytesRead < 1)
                    break;

                totalRead += bytesRead;
                toRead -= bytesRead;
            }

            return totalRead;
        } catch (Throwable thrown) {
            // Lets an IOException from read escape even though no throws clause is declared; in
            // call it reaches the IOException handler.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads exactly length bytes, in chunks of at most 8192, and throws EOFException if the stream
     * ends early. A length of 10000 is read as up to 8192 and then the remaining 1808.
     */
    private byte[] readContent(DataInputStream dis, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0)
                throw new EOFException();
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
