/*
 * TimerTask that, when fired, posts an e_2 runnable of kind 5 to the UI thread of the bridge's
 * activity. The runnable carries the WebView, URL and script, so WebView work scheduled on a Timer
 * ends up on the UI thread.
 */
package app.web.download;

import android.app.Activity;
import android.webkit.WebView;

import java.util.TimerTask;

/**
 * Task 클래스.
 * WebView 작업을 UI 스레드로 전달
 */
public final class ScriptLoadTask extends TimerTask {
    public static final int DEFAULT_KIND;
    public final WebBridge host;
    public final WebView webView;
    public final String url;
    public final String script;

    static {
        DEFAULT_KIND = 0;
    }

    public ScriptLoadTask(WebBridge host, WebView webView, String url, String script) {
        this.host = host;
        this.webView = webView;
        this.url = url;
        this.script = script;
    }

    @Override
    public void run() {
        // The activity is read from the bridge when the task runs, not at construction.
        Activity binded = this.host.activity;
        WebView webView = this.webView;
        String url = this.url;
        String script = this.script;
        binded.runOnUiThread(new androidx.emoji2.text.e_2(webView, url, script, 5));
    }
}
