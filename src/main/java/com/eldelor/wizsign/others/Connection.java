/*
 * Sends form-encoded POST requests and reads back the reply as text, raw bytes or an X.509
 * certificate. Each URL string first passes through app.config.ServerSetting.url. Every request
 * method picks the TLS or plain path with HttpsClient2.isHttps, and on the TLS path it calls
 * setDefaultHttpsURLConnection before opening the connection. The scheme flag and the latest
 * connection live in instance fields that each call overwrites. Failures become a null return in
 * communicateGeneralHttpPost, downloadCert and responseData, and a WizsignException carrying the
 * cause's message in the two registration calls and send.
 */
package com.eldelor.wizsign.others;

import com.eldelor.cmp.CMP;
import com.eldelor.wizsign.sdk.EldelorCmpTask.HttpsClient2;
import com.eldelor.wizsign.sdk.SecChannelWeb;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class Connection {

    public String connectURL;
    public String param;
    public String cookies;
    public static SecChannelWeb sess;

    /**
     * Each request overwrites one of these two fields, so they hold only the most recent
     * connection, and the other field may still point at an older one.
     */
    private HttpURLConnection httpconnection = null;
    private HttpsURLConnection httpsconnection = null;
    /**
     * Assigned inside each request method's if test, so it records whether the latest request took
     * the TLS path. The initial true holds only until the first call.
     */
    private boolean https = true;

    private int plusCount(int count) {
        return count + 1;
    }

    /**
     * Reads at most length bytes and may return fewer when the stream ends early. Callers detect a
     * short read by comparing the array length with what they expected.
     */
    private byte[] readUpTo(InputStream in, int length) throws IOException {
        // getContentLength reports -1 when the length is unknown. downloadCert then fails here
        // with an IOException instead of reading.
        if (length < 0) {
            throw new IOException("Invalid content length: " + length);
        }
        // The initial capacity is capped at 8192, so a huge length such as Integer.MAX_VALUE from
        // responseData does not preallocate a huge buffer.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            // Never asks for more than is still owed. For example, with length 20000 the reads
            // take 8192, 8192 and then 3616 bytes, and nothing past the limit is consumed.
            int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // End of stream before the limit ends the loop quietly. A 12000-byte stream read
            // against a length of 20000 yields a 12000-byte array.
            if (read == -1) {
                break;
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Fills buf from offset 0 until it is full or the stream ends, and returns how many bytes
     * landed. A 1200-byte body read into a 50000-byte buffer returns 1200.
     */
    private int readData(DataInputStream inputStream, byte[] buf) throws IOException {
        int offset = 0;
        int len = buf.length;

        while (len > 0) {
            int byteRead = 0;
            try {
                byteRead = inputStream.read(buf, offset, len);
                // With len above zero, read blocks until at least one byte arrives or returns -1,
                // so this exit means end of stream.
                if (byteRead < 1) {
                    break;
                }

            } catch (Exception e) {
                throw e;
            }

            len -= byteRead;
            offset += byteRead;
        }

        return offset;
    }

    /**
     * Posts data and returns the reply body as one string for the eight status codes listed below.
     * Any other code gives null, and so does any exception.
     */
    public String communicateGeneralHttpPost(String urlString, String data) {

        LogM.d("[Import][Export]", "[Connection] communicateGeneralHttpPost() urlString : " + urlString);
        LogM.d("[Import][Export]", "[Connection] communicateGeneralHttpPost() data : " + data);

        String retString = null;

        try {

            // A MalformedURLException from the resolved string is caught below and yields null.
            URL url = new URL(app.config.ServerSetting.url(urlString));

            BufferedReader revData = null;
            StringBuilder ifReslut;

            // The assignment stores the scheme test in the https field and branches on it in one
            // step.
            if (https = HttpsClient2.isHttps(url)) {

                // Runs before openConnection so the new connection picks up the freshly installed
                // default socket factory.
                setDefaultHttpsURLConnection();

                httpsconnection = (HttpsURLConnection) url.openConnection();

                httpsconnection.setRequestMethod("POST");
                httpsconnection.setDoOutput(true);
                httpsconnection.setConnectTimeout(30 * 1000);
                httpsconnection.setReadTimeout(100 * 1000);// 100 seconds
                httpsconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // With redirects off, a 3xx reply reaches the switch as itself and, not being
                // listed, leaves retString null.
                httpsconnection.setInstanceFollowRedirects(false);

                httpsconnection.connect();

                DataOutputStream du = new DataOutputStream(httpsconnection.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so data must already be
                // ASCII, such as URL-encoded form text.
                du.writeBytes(data);

                LogM.d("[Import][Export]", "[Connection] communicateGeneralHttpPost() httpsconnection.getResponseCode() : " + httpsconnection.getResponseCode());
                LogM.d("[Import][Export]", "[Connection] communicateGeneralHttpPost() httpsconnection.getResponseMessage() : " + httpsconnection.getResponseMessage());

                // For example, a 404 returns the error page text, while a 201 or 302 falls to
                // default and returns null.
                switch (httpsconnection.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK:         // fall through
                    case HttpsURLConnection.HTTP_BAD_REQUEST:         // fall through
                    case HttpsURLConnection.HTTP_FORBIDDEN:         // fall through
                    case HttpsURLConnection.HTTP_NOT_FOUND:         // fall through
                    case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:         // fall through
                    case HttpsURLConnection.HTTP_BAD_METHOD:         // fall through
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:         // fall through
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                        // Codes of 400 and above deliver their body only through getErrorStream,
                        // because getInputStream throws for them.
                        revData = new BufferedReader(new InputStreamReader(httpsconnection.getResponseCode() >= 400 ? httpsconnection.getErrorStream() : httpsconnection.getInputStream()));
                        ifReslut = new StringBuilder();
                        while (true) {
                            // readLine strips line terminators, so a multi-line body comes back
                            // joined with no separators.
                            String line = revData.readLine();
                            if (line == null) {
                                break;
                            }
                            ifReslut.append(line);
                        }

                        revData.close();
                        retString = ifReslut.toString();
                        break;

                    default:
                        break;
                }

            } else {

                // The plain HTTP path is the same as the TLS one except that it does not touch the
                // socket factory.
                httpconnection = (HttpURLConnection) url.openConnection();
                httpconnection.setRequestMethod("POST");
                httpconnection.setDoOutput(true);
                httpconnection.setConnectTimeout(30 * 1000);
                httpconnection.setReadTimeout(100 * 1000);// 100 seconds
                httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpconnection.setInstanceFollowRedirects(false);

                httpconnection.connect();

                DataOutputStream du = new DataOutputStream(httpconnection.getOutputStream());
                du.writeBytes(data);

                LogM.d("[Import][Export]", "[Connection] communicateGeneralHttpPost() httpsconnection.getResponseCode() : " + httpconnection.getResponseCode());
                LogM.d("[Import][Export]", "[Connection] communicateGeneralHttpPost() httpsconnection.getResponseMessage() : " + httpconnection.getResponseMessage());

                switch (httpconnection.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK:         // fall through
                    case HttpsURLConnection.HTTP_BAD_REQUEST:         // fall through
                    case HttpsURLConnection.HTTP_FORBIDDEN:         // fall through
                    case HttpsURLConnection.HTTP_NOT_FOUND:         // fall through
                    case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:         // fall through
                    case HttpsURLConnection.HTTP_BAD_METHOD:         // fall through
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:         // fall through
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                        revData = new BufferedReader(new InputStreamReader(httpconnection.getResponseCode() >= 400 ? httpconnection.getErrorStream() : httpconnection.getInputStream()));
                        ifReslut = new StringBuilder();
                        while (true) {
                            String line = revData.readLine();
                            if (line == null) {
                                break;
                            }
                            ifReslut.append(line);
                        }

                        revData.close();
                        retString = ifReslut.toString();
                        break;

                    default:
                        break;
                }

            }

        } catch (Exception e) {
            // A bad URL, a connect timeout (30 s), a read timeout (100 s) or any I/O error all end
            // here. Callers therefore see the same null as for an unlisted status.
            retString = null;
        }

        LogM.d("[Import][Export]", "[Connection] communicateGeneralHttpPost() retString : " + retString);
        return retString;

    }

    /**
     * Posts to the URL with no body, downloads the reply bytes and parses them as an X.509
     * certificate. A download that looks incomplete is retried up to ten times.
     */
    public X509Certificate downloadCert(String downloadURL) {
        LogM.d("[Import][Export]", "[Connection] downloadCert() downloadURL : " + downloadURL);

        try {

            URL url = new URL(app.config.ServerSetting.url(downloadURL));

            byte[] cert_buffer;
            if (https = HttpsClient2.isHttps(url)) {
                // count goes up once per attempt, and the do-while stops after the tenth.
                int count = 0;

                do {
                    count = plusCount(count);

                    setDefaultHttpsURLConnection();

                    httpsconnection = (HttpsURLConnection) url.openConnection();
                    httpsconnection.setRequestMethod("POST");
                    httpsconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpsconnection.setInstanceFollowRedirects(false);
                    httpsconnection.setDoOutput(true);
                    httpsconnection.setConnectTimeout(30 * 1000);
                    httpsconnection.setReadTimeout(100 * 1000);// 100 seconds

                    httpsconnection.connect();

                    LogM.d("[Import][Export]", "[Connection] downloadCert() httpsconnection.getResponseCode() : " + httpsconnection.getResponseCode());

                    // getInputStream throws for a status of 400 or above, which ends the whole
                    // download with null instead of retrying.
                    InputStream in = httpsconnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);

                    int contentLength = httpsconnection.getContentLength();

                    // read until the declared length is reached or the stream ends
                    cert_buffer = readUpTo(bis, contentLength);
                    bis.close();

                    LogM.d("[Import][Export]", "[Connection] downloadCert() byteArrayToHex(cert_buffer) : " + CMP.byteArrayToHex(cert_buffer));

                    // Retries when fewer bytes arrived than declared, or when the hex dump
                    // contains either zero-digit pattern; otherwise it stops. For example, a
                    // declared 1024 with 900 received tries again. After ten failed attempts the
                    // last buffer, good or not, still goes to the parser.
                    if (cert_buffer.length < contentLength || CMP.byteArrayToHex(cert_buffer).contains("00000000000000000000") || CMP.byteArrayToHex(cert_buffer).contains("00 00 00 00 00 00 00 00 00 00")) {
                        //do nothing
                    } else {
                        break;
                    }

                } while (count < 10);
            } else {
                int count = 0;

                // Same retry loop on the plain path, without installing a socket factory.
                do {
                    count = plusCount(count);

                    httpconnection = (HttpURLConnection) url.openConnection();
                    httpconnection.setRequestMethod("POST");
                    httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpconnection.setInstanceFollowRedirects(false);
                    httpconnection.setDoOutput(true);
                    httpconnection.setConnectTimeout(30 * 1000);
                    httpconnection.setReadTimeout(100 * 1000);// 100 seconds

                    httpconnection.connect();

                    LogM.d("[Import][Export]", "[Connection] downloadCert() httpconnection.getResponseCode() : " + httpconnection.getResponseCode());

                    InputStream in = httpconnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);

                    int contentLength = httpconnection.getContentLength();

                    // read until the declared length is reached or the stream ends
                    cert_buffer = readUpTo(bis, contentLength);
                    bis.close();

                    LogM.d("[Import][Export]", "[Connection] downloadCert() byteArrayToHex(cert_buffer) : " + CMP.byteArrayToHex(cert_buffer));

                    if (cert_buffer.length < contentLength || CMP.byteArrayToHex(cert_buffer).contains("00000000000000000000") || CMP.byteArrayToHex(cert_buffer).contains("00 00 00 00 00 00 00 00 00 00")) {
                        //do nothing
                    } else {
                        break;
                    }

                } while (count < 10);
            }

            // Needs the "Eldelor" provider to be registered. Otherwise the exception is caught and
            // null is returned, the same as for a bad download.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
            // A short or damaged buffer makes generateCertificate throw, which the catches below
            // turn into null.
            ByteArrayInputStream bais = new ByteArrayInputStream(cert_buffer);
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);

            return cert;

        } catch (IOException e) {
            // Both handlers only print the stack trace and fall through to the null return.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Posts data with the given cookie and returns the raw reply body. Only a 200 reply produces
     * bytes; anything else, or any failure, returns null.
     */
    public byte[] responseData(String urlString, String data, String cookie) {
        try {

            URL url = new URL(app.config.ServerSetting.url(urlString));

            byte[] recvData = null;

            if (https = HttpsClient2.isHttps(url)) {

                setDefaultHttpsURLConnection();

                httpsconnection = (HttpsURLConnection) url.openConnection();
                httpsconnection.setRequestMethod("POST");
                httpsconnection.setDoOutput(true);
                httpsconnection.setConnectTimeout(30 * 1000);
                httpsconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsconnection.setInstanceFollowRedirects(false);

                // The cookie string goes out as the Cookie header as given. No read timeout is set
                // here, so the platform default applies.
                httpsconnection.setRequestProperty("Cookie", cookie);

                httpsconnection.connect();

                DataOutputStream du = new DataOutputStream(httpsconnection.getOutputStream());
                du.writeBytes(data);

                // Any status other than 200 returns null before reading the body.
                if (httpsconnection.getResponseCode() != 200) {
                    return null;
                } else {
                    // A missing Content-Length defaults to 0, which selects the fixed 50000-byte
                    // buffer. A longer body is read on to its end, and an empty one throws and
                    // yields null.
                    int length = httpsconnection.getHeaderFieldInt("Content-Length", 0);
                    DataInputStream dis = new DataInputStream(httpsconnection.getInputStream());
                    if (length < 1) {
                        byte[] buf = new byte[50000];
                        // For an unknown length, up to 50000 bytes are read first. A 1200-byte
                        // body gives n = 1200, which is copied into an exact-size array.
                        int n = readData(dis, buf);

                        // A 200 reply with no body lands here. The plain Exception is swallowed
                        // below and returns null, so it cannot be told apart from a failure.
                        if (n < 1) {
                            throw new Exception();
                        }

                        recvData = new byte[n];
                        System.arraycopy(buf, 0, recvData, 0, n);
                        // A buffer filled exactly may mean more is waiting, so the rest is read to
                        // its end and appended. A 70000-byte body becomes 50000 plus 20000 bytes.
                        if (n == buf.length) {
                            ByteArrayOutputStream all = new ByteArrayOutputStream();
                            all.write(recvData);
                            all.write(readUpTo(dis, Integer.MAX_VALUE));
                            recvData = all.toByteArray();
                        }
                        dis.close();

                    } else {
                        // With a declared length of 300, 300 bytes are returned as they are, while
                        // only 250 raises EOFException and the method returns null.
                        recvData = readUpTo(dis, length);
                        if (recvData.length < length) {
                            throw new EOFException();
                        }

                    }
                }

            } else {
                httpconnection = (HttpURLConnection) url.openConnection();
                httpconnection.setRequestMethod("POST");
                httpconnection.setDoOutput(true);
                httpconnection.setConnectTimeout(30 * 1000);
                httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpconnection.setInstanceFollowRedirects(false);

                httpconnection.setRequestProperty("Cookie", cookie);

                httpconnection.connect();

                DataOutputStream du = new DataOutputStream(httpconnection.getOutputStream());
                du.writeBytes(data);

                if (httpconnection.getResponseCode() != 200) {
                    return null;
                } else {
                    // The plain path applies the same length rules as the TLS branch above.
                    int length = httpconnection.getHeaderFieldInt("Content-Length", 0);
                    DataInputStream dis = new DataInputStream(httpconnection.getInputStream());
                    if (length < 1) {
                        byte[] buf = new byte[50000];
                        int n = readData(dis, buf);

                        if (n < 1) {
                            throw new Exception();
                        }

                        recvData = new byte[n];
                        System.arraycopy(buf, 0, recvData, 0, n);
                        if (n == buf.length) {
                            ByteArrayOutputStream all = new ByteArrayOutputStream();
                            all.write(recvData);
                            all.write(readUpTo(dis, Integer.MAX_VALUE));
                            recvData = all.toByteArray();
                        }
                        dis.close();

                    } else {
                        recvData = readUpTo(dis, length);
                        if (recvData.length < length) {
                            throw new EOFException();
                        }

                    }
                }
            }

            return recvData;

        } catch (Exception e) {
        }

        // Reached when the catch above swallows any exception, including the deliberate ones
        // thrown for empty or short bodies.
        return null;

    }

    // Sends the OI registration request after a short delay
    public String responseRegisterOI(String urlString, String sid, String operation, String deviceID)
            throws WizsignException {
        String param;
        // LinkedHashMap keeps insertion order, so the parameters are encoded as operation,
        // subOperation, sid and then deviceID. deviceID is left out entirely when it is null.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operation", operation);
        params.put("subOperation", "OI");
        params.put("sid", sid);
        if (deviceID != null) {
            params.put("deviceID", deviceID);
        }
        param = MapUtil.mapToString(params);

        try {
            // Blocks the calling thread for 2 s. An InterruptedException is caught below and
            // rethrown as a WizsignException with its message.
            Thread.sleep(2000);

            // Set up the request
            URL url = new URL(app.config.ServerSetting.url(urlString));
            BufferedReader revData;
            StringBuilder ifReslut;

            if (https = HttpsClient2.isHttps(url)) {
                // Secure request
                setDefaultHttpsURLConnection();

                httpsconnection = (HttpsURLConnection) url.openConnection();

                httpsconnection.setRequestMethod("POST");
                httpsconnection.setDoOutput(true);
                httpsconnection.setConnectTimeout(30 * 1000);
                httpsconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // There is no explicit connect(), because getOutputStream opens the connection.
                // Redirect following and the read timeout stay at their defaults here.
                DataOutputStream du = new DataOutputStream(httpsconnection.getOutputStream());
                du.writeBytes(param);

                // A non-200 status throws with the response message. The outer catch rewraps it,
                // passing on only that message.
                if (httpsconnection.getResponseCode() != 200) {
                    String error = httpsconnection.getResponseMessage();
                    throw new WizsignException(error);
                }

                revData = new BufferedReader(new InputStreamReader(httpsconnection.getInputStream()));
                ifReslut = new StringBuilder();
                while (true) {
                    String line = revData.readLine();
                    if (line == null) {
                        break;
                    }

                    ifReslut.append(line);
                }

                revData.close();
                return ifReslut.toString();
            } else {
                // Plain request
                httpconnection = (HttpURLConnection) url.openConnection();
                httpconnection.setRequestMethod("POST");
                httpconnection.setDoOutput(true);
                httpconnection.setConnectTimeout(30 * 1000);
                httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                DataOutputStream du = new DataOutputStream(httpconnection.getOutputStream());
                du.writeBytes(param);

                if (httpconnection.getResponseCode() != 200) {
                    String error = httpconnection.getResponseMessage();
                    throw new WizsignException(error);
                }

                revData = new BufferedReader(new InputStreamReader(httpconnection.getInputStream()));
                ifReslut = new StringBuilder();
                while (true) {
                    String line = revData.readLine();
                    if (line == null) {
                        break;
                    }

                    ifReslut.append(line);
                }

                revData.close();
                return ifReslut.toString();
            }
        } catch (Exception e) {
            // Every failure, from URL parsing to reading, surfaces as a WizsignException, and only
            // the original exception's message is passed on.
            throw new WizsignException(e.getMessage());
        }
    }

    // Sends the OP registration request after a short delay
    public String responseRegisterOP(String urlString, Map<String, String> parameters)
            throws WizsignException {
        String param;
        // Copies the caller's map so it is left unmodified. put on an existing key keeps that
        // key's position but replaces its value, so callers cannot override operation or
        // subOperation.
        Map<String, String> params = new LinkedHashMap<>(parameters);
        params.put("operation", "Register");
        params.put("subOperation", "OP");
        param = MapUtil.mapToString(params);

        try {
            // Same 2 s delay, request path and error handling as responseRegisterOI.
            Thread.sleep(2000);

            // Set up the request
            URL url = new URL(app.config.ServerSetting.url(urlString));
            BufferedReader revData;
            StringBuilder ifReslut;

            if (https = HttpsClient2.isHttps(url)) {
                // Secure request
                setDefaultHttpsURLConnection();

                httpsconnection = (HttpsURLConnection) url.openConnection();

                httpsconnection.setRequestMethod("POST");
                httpsconnection.setDoOutput(true);
                httpsconnection.setConnectTimeout(30 * 1000);
                httpsconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                DataOutputStream du = new DataOutputStream(httpsconnection.getOutputStream());
                du.writeBytes(param);

                if (httpsconnection.getResponseCode() != 200) {
                    String error = httpsconnection.getResponseMessage();
                    throw new WizsignException(error);
                }

                revData = new BufferedReader(new InputStreamReader(httpsconnection.getInputStream()));
                ifReslut = new StringBuilder();
                while (true) {
                    String line = revData.readLine();
                    if (line == null) {
                        break;
                    }

                    ifReslut.append(line);
                }

                revData.close();
                return ifReslut.toString();
            } else {
                // Plain request
                httpconnection = (HttpURLConnection) url.openConnection();
                httpconnection.setRequestMethod("POST");
                httpconnection.setDoOutput(true);
                httpconnection.setConnectTimeout(30 * 1000);
                httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                DataOutputStream du = new DataOutputStream(httpconnection.getOutputStream());
                du.writeBytes(param);

                if (httpconnection.getResponseCode() != 200) {
                    String error = httpconnection.getResponseMessage();
                    throw new WizsignException(error);
                }

                revData = new BufferedReader(new InputStreamReader(httpconnection.getInputStream()));
                ifReslut = new StringBuilder();
                while (true) {
                    String line = revData.readLine();
                    if (line == null) {
                        break;
                    }

                    ifReslut.append(line);
                }

                revData.close();
                return ifReslut.toString();
            }
        } catch (Exception e) {
            throw new WizsignException(e.getMessage());
        }
    }

    /**
     * Posts data with the cookie and waits for the reply status, but does not read the body.
     */
    public void send(String urlString, String data, String cookie)
            throws WizsignException {
        try {
            URL url = new URL(app.config.ServerSetting.url(urlString));

            if (https = HttpsClient2.isHttps(url)) {

                setDefaultHttpsURLConnection();

                httpsconnection = (HttpsURLConnection) url.openConnection();

                httpsconnection.setRequestMethod("POST");
                httpsconnection.setDoOutput(true);
                httpsconnection.setConnectTimeout(30 * 1000);
                httpsconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsconnection.setInstanceFollowRedirects(false);

                httpsconnection.setRequestProperty("Cookie", cookie);

                httpsconnection.connect();

                DataOutputStream du = new DataOutputStream(httpsconnection.getOutputStream());
                du.writeBytes(data);

                // Forces the request to complete and the status line to be read. The code is
                // ignored, so only transport failures raise WizsignException.
                httpsconnection.getResponseCode();
            } else {
                httpconnection = (HttpURLConnection) url.openConnection();
                httpconnection.setRequestMethod("POST");
                httpconnection.setDoOutput(true);
                httpconnection.setConnectTimeout(30 * 1000);
                httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpconnection.setInstanceFollowRedirects(false);

                httpconnection.setRequestProperty("Cookie", cookie);

                httpconnection.connect();

                DataOutputStream du = new DataOutputStream(httpconnection.getOutputStream());
                du.writeBytes(data);

                httpconnection.getResponseCode();
            }

        } catch (Exception e) {
            throw new WizsignException(e.getMessage());
        }
    }

    /**
     * Sets the process-wide default, so it affects every HttpsURLConnection created afterwards,
     * not just this instance's. Each TLS request calls it right before openConnection.
     */
    public void setDefaultHttpsURLConnection() {
        try {
            // Uses the platform's default trust managers and hostname verification
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (NoSuchAlgorithmException e) {
            // On failure only the stack trace is printed, and the previously installed default
            // factory stays in effect.
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

}
