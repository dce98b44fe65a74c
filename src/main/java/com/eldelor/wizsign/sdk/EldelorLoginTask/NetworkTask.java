/*
 * Sends one POST request over HTTP or HTTPS off the UI thread and returns the response body as one
 * string. doInBackground resolves the first argument to a full URL through
 * app.config.ServerSetting.url and picks a secure or plain connection from the scheme. It writes
 * the third argument as the body and reads either the success or the error stream. Failures come
 * back as an "Error: " string rather than a thrown exception. The pre- and post-execute hooks only
 * call super and add no behaviour.
 */
package com.eldelor.wizsign.sdk.EldelorLoginTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.sdk.EldelorCmpTask.HttpsClient2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "InsertTask";
    public Context mContext;
    public ProgressDialog  progressDialog;

    public NetworkTask(Context context) {
        mContext = context;
    }
    //network thread start
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    //network thread end
    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
    }
    //network thread
    @Override
    public String doInBackground(String... strings) {
        // The three reads sit outside the try, so passing fewer than three strings throws an index
        // exception out of the task instead of returning an "Error: " string.
        String urlString = strings[0]; // URL
        String method    = strings[1];
        String body      = strings[2];

        try {
            // Both branches below use the same timeouts and request flow and differ only in the
            // connection class.
            URL url = new URL(app.config.ServerSetting.url(urlString));
            InputStream is;
            if(HttpsClient2.isHttps(url)) {
                new Connection().setDefaultHttpsURLConnection();

                HttpsURLConnection httpsConn = (HttpsURLConnection)url.openConnection();
                // Timeouts are in milliseconds: 15 s to wait for data, 5 s to establish the
                // connection.
                httpsConn.setReadTimeout(15000);
                httpsConn.setConnectTimeout(5000);
                // The verb is fixed to POST; the second argument does not change it.
                httpsConn.setRequestMethod("POST");
                httpsConn.setDoOutput(true);
                httpsConn.connect();
                OutputStream    os = httpsConn.getOutputStream();
                // The body is sent as UTF-8 bytes; a null body throws here and ends as "Error:
                // null".
                os.write(body.getBytes("UTF-8"));
                os.flush();
                os.close();

                // Any status other than 200 reads the error stream, so a server error page is
                // returned like a normal body and callers cannot tell them apart by shape.
                int response = httpsConn.getResponseCode();
                if( response == HttpsURLConnection.HTTP_OK ) {
                    is = httpsConn.getInputStream();
                } else {
                    is = httpsConn.getErrorStream();
                }
            } else {
                HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
                httpConn.setReadTimeout(15000);
                httpConn.setConnectTimeout(5000);
                httpConn.setRequestMethod("POST");
                httpConn.setDoOutput(true);
                httpConn.connect();

                OutputStream  os = httpConn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.flush();
                os.close();

                int response = httpConn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                } else {
                    is = httpConn.getErrorStream();
                }
            }
            // When the error stream is null, for example on an error response with no body, the
            // reader constructor throws and the catch below turns it into an "Error: " result.
            InputStreamReader in = new InputStreamReader( is, "UTF-8" );
            BufferedReader br = new BufferedReader(in);
            String str = null;
            StringBuilder buff = new StringBuilder();

            try {
                // readLine drops line terminators, so a multi-line response such as "a\nb" comes
                // back as "ab".
                while((str = br.readLine()) != null)
                {
                    buff.append(str);
                }
            } finally {
                // 웹 서버로 부터 받은 데이터를 읽는데 사용한 스트림과 객체들을 종료합니다.
                br.close();
            }

            return buff.toString();

        } catch(Exception e) {
            // The result is the prefix plus the exception message, for example "Error: timeout",
            // or "Error: null" when the exception has no message.
            return new String("Error: " + e.getMessage());
        }
    }
}
