/*
 * Sends one HTTP request on its own thread and keeps the outcome in fields that callers read
 * through the getters. run chooses the mode by whether a PackageManager was supplied. Without one,
 * it posts the body string. With one, it finds the installed package's APK and streams encoded
 * strings around the body, the package name and the raw APK bytes. Both paths use 7-second connect
 * and read timeouts, read the response only on HTTP 200, and keep one nested JSON object from it.
 * Call join() before reading the getters, because the worker thread writes the fields.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.WellaVik.mVaccine.b2b2c.LiteralStrings;
import com.solrelia.smartmedic.VLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public final class HttpRequestThread extends Thread {

  /**
   * Stays null unless the status is 200 and the reply parses and holds the chosen nested object.
   */
  private JSONObject responseJson;
  /**
   * Zero means no status could be read, for example when the connection never opened.
   */
  private int responseCode;
  private String url;
  private String body;
  private String packageName;
  private static String logTag = "";
  private PackageManager packageManager = null;
  /**
   * Set only after the whole body is written and flushed, so a later failure to read the reply
   * leaves it true.
   */
  private boolean requestSent = false;

  /**
   * This constructor leaves packageManager null, so run takes the plain-body path.
   */
  public HttpRequestThread(String url, String body) {
    this.url = url;
    this.body = body;
  }

  public HttpRequestThread(String url, String body, String packageName,
      PackageManager packageManager) {
    this.url = url;
    this.body = body;
    this.packageName = packageName;
    this.packageManager = packageManager;
  }

  /**
   * If the URL is malformed, httpUrl stays null and openConnection throws inside the next try.
   * conn then stays null, and every later step fails into its own catch, leaving responseCode at
   * 0.
   */
  private void sendRequest() {
    HttpURLConnection conn = null;
    URL httpUrl = null;

    try {
      VLog.log(logTag, LiteralStrings.decode("") + url);
      httpUrl = new URL(app.config.ServerSetting.url(url));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    try {
      conn = (HttpURLConnection) httpUrl.openConnection();
      conn.setConnectTimeout(7000);
      conn.setReadTimeout(7000);
      conn.setRequestMethod(LiteralStrings.decode(""));
      conn.setRequestProperty(LiteralStrings.decode(""),
          LiteralStrings.decode(""));
      conn.setRequestProperty(LiteralStrings.decode(""),
          LiteralStrings.decode(""));
      conn.setRequestProperty(LiteralStrings.decode(""),
          LiteralStrings.decode(""));
      conn.setDoOutput(true);
      conn.setDoInput(true);

      OutputStream outputStream = conn.getOutputStream();
      // getBytes uses the platform default charset, which is UTF-8 on Android.
      outputStream.write(body.getBytes());
      outputStream.flush();
      requestSent = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Starting at 0 lets a failed status read be told apart from any real HTTP status.
    int responseCode = 0;
    try {
      responseCode = conn.getResponseCode();
      VLog.log(logTag, LiteralStrings.decode("") + responseCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.responseCode = responseCode;

    // Only exactly 200 is read, so 201 or 204 leaves responseJson null.
    if (responseCode == HttpURLConnection.HTTP_OK) {
      try {
        InputStream inputStream = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;

        // Reads in 1024-byte chunks until -1. For example, a 2500-byte reply arrives as 1024,
        // 1024, 452, then -1.
        while (true) {
          length = inputStream.read(buffer, 0, 1024);
          if (length == -1) {
            break;
          }
          bos.write(buffer, 0, length);
        }
        byte[] responseByte = bos.toByteArray();
        String responseStr = new String(responseByte);
        VLog.log(logTag, LiteralStrings.decode("") + responseStr);
        JSONObject jsonObject = new JSONObject(responseStr);

        // org.json's isNull is true both when the key is absent and when it holds JSON null, so
        // either case selects the first branch.
        if (jsonObject.isNull(LiteralStrings.decode(""))) {
          responseJson = jsonObject.getJSONObject(LiteralStrings.decode(""));
        } else {
          responseJson = jsonObject.getJSONObject(LiteralStrings.decode(""));
        }
        VLog.log(logTag, LiteralStrings.decode("") + responseJson);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Disconnecting has its own try so it runs after earlier failures; when conn is null, the
    // NullPointerException is caught here.
    try {
      conn.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Follows the same steps as sendRequest except for what goes into the request body.
   */
  private void sendApkRequest() {

    HttpURLConnection conn = null;
    URL httpUrl = null;

    try {
      VLog.log(logTag, LiteralStrings.decode("") + url);
      httpUrl = new URL(app.config.ServerSetting.url(url));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    try {
      LiteralStrings.decode("");
      LiteralStrings.decode("");
      LiteralStrings.decode("");
      conn = (HttpURLConnection) httpUrl.openConnection();
      conn.setConnectTimeout(7000);
      conn.setReadTimeout(7000);
      conn.setRequestMethod(LiteralStrings.decode(""));
      conn.setRequestProperty(LiteralStrings.decode(""),
          LiteralStrings.decode(""));
      conn.setRequestProperty(LiteralStrings.decode(""),
          LiteralStrings.decode(""));
      conn.setRequestProperty(LiteralStrings.decode(""),
          LiteralStrings.decode(""));
      conn.setDoOutput(true);
      conn.setDoInput(true);

      // If the package is not installed, NameNotFoundException jumps to the catch before anything
      // is written, so requestSent stays false.
      ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
      String apkPath = ai.publicSourceDir;
      String appName = (String) packageManager.getApplicationLabel(ai);
      ApkUtils.prepare(apkPath);
      FileInputStream fis = new FileInputStream(apkPath);

      // The write order is fixed: encoded strings, the body, the package name, the APK bytes, then
      // two closing strings. The server must read them in this order.
      DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

      // DataOutputStream.writeBytes keeps only the low eight bits of each char, so non-ASCII text
      // in body or packageName changes on the wire.
      dos.writeBytes(LiteralStrings.decode(""));
      dos.writeBytes(
          LiteralStrings.decode("") + body + LiteralStrings.decode(""));
      dos.writeBytes(LiteralStrings.decode(""));
      dos.writeBytes(LiteralStrings.decode("") + packageName
          + LiteralStrings.decode("") + LiteralStrings.decode(""));
      dos.writeBytes(LiteralStrings.decode(""));

      VLog.log(logTag, LiteralStrings.decode("") + body);
      VLog.log(logTag, LiteralStrings.decode("") + packageName);

      fis = new FileInputStream(apkPath);

      byte[] buf = new byte[1024];
      int len = 0;
      // Copies the APK in chunks of up to 1024 bytes until the stream reports -1.
      while ((len = fis.read(buf)) != -1) {
        dos.write(buf, 0, len);
      }

      dos.writeBytes(LiteralStrings.decode(""));
      dos.writeBytes(LiteralStrings.decode(""));

      fis.close();
      dos.flush();
      // Marked as sent after the flush and before the close, so a failing close still counts as
      // sent.
      requestSent = true;
      dos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    int responseCode = 0;
    try {
      responseCode = conn.getResponseCode();
      VLog.log(logTag, LiteralStrings.decode("") + responseCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.responseCode = responseCode;

    if (responseCode == HttpURLConnection.HTTP_OK) {
      try {
        InputStream inputStream = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;

        while (true) {
          length = inputStream.read(buffer, 0, 1024);
          if (length == -1) {
            break;
          }
          bos.write(buffer, 0, length);
        }
        byte[] responseByte = bos.toByteArray();
        String responseStr = new String(responseByte);
        JSONObject jsonObject = new JSONObject(responseStr);

        if (jsonObject.isNull(LiteralStrings.decode(""))) {
          responseJson = jsonObject.getJSONObject(LiteralStrings.decode(""));
        } else {
          responseJson = jsonObject.getJSONObject(LiteralStrings.decode(""));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    try {
      conn.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns 0 until the worker has stored a status, or if it never could.
   */
  public int getResponseCode() {
    return responseCode;
  }

  public JSONObject getResponseJson() {
    return responseJson;
  }

  public boolean isRequestSent() {
    return requestSent;
  }

  @Override
  public void run() {
    // A non-null PackageManager, from the four-argument constructor, selects the APK upload.
    if (packageManager == null) {
      sendRequest();
    } else {
      sendApkRequest();
    }
  }
}
