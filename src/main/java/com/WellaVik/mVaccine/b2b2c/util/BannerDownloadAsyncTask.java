/*
 * Downloads images on a background thread, saves each one to the app cache directory as a PNG, and
 * passes the list to a callback on the UI thread. The raw AsyncTask overrides cast their arguments
 * and delegate to typed overloads. The bitmap list returned from doInBackground is what
 * onPostExecute receives. Each request URL is baseUrl plus the path, passed through
 * ServerSetting.url.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads banner images asynchronously and stores them in the app cache.
 */
public final class BannerDownloadAsyncTask extends AsyncTask {
    private static String TAG = "";

    private String baseUrl = "";
    /**
     * Download state lives in fields that every downloadBitmap call overwrites, so downloads run
     * strictly one after another inside the loop.
     */
    private InputStream inputStream = null;
    private Bitmap bitmap = null;
    private HttpURLConnection connection = null;
    private int responseCode = -1;

    private BannerCallback listener;
    /**
     * The callback receives this constructor value, not the paths passed to execute.
     */
    private String imageUrl;
    private Context context;

    public BannerDownloadAsyncTask(Context ctx, String url, BannerCallback callback) {
        this.listener = callback;
        this.imageUrl = url;
        this.context = ctx;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] params) {
        // params must actually be a String[], or the cast throws ClassCastException.
        return doInBackground((String[]) params);
    }

    // download each bitmap, save it to the cache and log the outcome
    public List doInBackground(String... urls) {
        int count = urls.length;
        List<Bitmap> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String urlPath = urls[i];
            Bitmap bmp = downloadBitmap(urlPath);
            // A failed download adds null instead of being dropped, so list positions match the
            // input paths one to one.
            result.add(bmp);
            String saveResult;
            // saveBitmap returns false for a null bitmap, which selects the failure log prefix.
            if (saveBitmap(bmp, urls[i])) {
                saveResult = TripleHolder.decode((Object) "");
            } else {
                saveResult = MessageResolver.resolve((Object) "");
            }
            VLog.log(TAG, new StringBuilder().insert(0, saveResult).append(urls[i]).toString());
        }
        return result;
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        onProgressUpdate((Integer[]) values);
    }

    public void onProgressUpdate(Integer... values) {
        // no-op
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        List<Bitmap> list = (List<Bitmap>) result;
        // The list is empty only when no paths were given, because failed downloads still add null
        // entries.
        if (list.size() > 0) {

            listener.onSetBannerImage(this.imageUrl, list);
        }
    }

    private Bitmap downloadBitmap(String path) {
        try {
            // Builds the request from baseUrl followed by the path. For example, path "a.png"
            // becomes ServerSetting.url(baseUrl + "a.png").
            URL serverUrl = new URL(app.config.ServerSetting.url(new StringBuilder().insert(0, baseUrl).append(path).toString()));
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            responseCode = connection.getResponseCode();

            // Only HTTP 200 is decoded; any other status returns null. decodeStream itself returns
            // null for data it cannot decode.
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                VLog.log(TAG, new StringBuilder().insert(0, TripleHolder.decode((Object) "")).append(path).toString());
            } else {
                VLog.log(TAG, new StringBuilder().insert(0, MessageResolver.resolve((Object) "")).append(path).toString());
                return null;
            }
        } catch (IOException e) {
            VLog.log(TAG, TripleHolder.decode((Object) ""));
            // Disconnects only when a connection object exists in the field.
            if (connection != null) {

                connection.disconnect();
            }
            return null;
        }
        return bitmap;
    }

    private boolean saveBitmap(Bitmap bmp, String fileName) {
        // a failed download yields no bitmap to save
        if (bmp == null) {
            return false;
        }
        // The cache file path is the cache directory's absolute path, then the literal, then the
        // given file name.
        File cacheFile = new File(new StringBuilder().insert(0, context.getCacheDir().getAbsolutePath()).append("").append(fileName).toString());
        try {

            // createNewFile returns false when the file already exists. The result is ignored, and
            // FileOutputStream truncates and rewrites the file.
            cacheFile.createNewFile();
            FileOutputStream out = new FileOutputStream(cacheFile);
            // PNG is lossless, so the quality value 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
