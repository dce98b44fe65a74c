/*
 * Runs web-view work on the UI thread, chosen by kind, with path as its only string. Kind 0 pops
 * every WebView above the first and loads path under the configured server address. Kind 1 toasts
 * path. Any other kind calls the JavaScript function named by path in the top WebView.
 */
package app.web.download;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Vector;
import java.util.regex.Pattern;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import util.DerParser;

/**
 * 전달받은 값을 UI Thread에서 Webview에 전달하여 수행처리
 */
public final class WebViewScriptRunnable implements Runnable {
    public final int kind;
    public final BaseWebviewActivity activity;
    public final String path;

    /**
     * Same identifier rule as in UiActionRunnable: a bare or dotted name only.
     */
    private static final Pattern FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private static boolean isFunctionName(String name) {
        return name != null && FUNCTION_NAME.matcher(name).matches();
    }

    public WebViewScriptRunnable(BaseWebviewActivity activity, String path, int i) {
        this.kind = i;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0: {
                // Pops from the end until one view is left, hiding each popped view and detaching
                // it from webViewFrame; with one view or fewer the loop is skipped.
                while (this.activity.webViews.size() > 1) {
                    Vector<WebView> vecWebView = this.activity.webViews;
                    WebView removedView = vecWebView.remove(vecWebView.size() - 1);
                    WebView lastWindow = this.activity.webViews.lastElement();

                    removedView.setVisibility(View.GONE);
                    FrameLayout mainFrameLayout = this.activity.webViewFrame;
                    mainFrameLayout.removeView(removedView);
                }

                Log.i("CHECK", DerParser.concat("mVectorWebView.size():", Integer.valueOf(this.activity.webViews.size())));

                Vector<WebView> vecWebView = this.activity.webViews;
                WebView lastWindow = vecWebView.lastElement();
                // path is appended to the base address unchanged, so it has to begin with the
                // slash of its own route, as /index.do does; the result passes through
                // ServerSetting.url before loading.
                lastWindow.loadUrl(app.config.ServerSetting.url(DerParser.concat("https://m.portal.example", path)));
                break;
            }
            case 1: {
                Toast.makeText(this.activity, path, Toast.LENGTH_SHORT).show();

                break;
            }
            default: {
                Vector<WebView> vecWebView = this.activity.webViews;
                WebView lastWindow = vecWebView.lastElement();
                // Only a plain or dotted function name is called; otherwise nothing is loaded.
                if (isFunctionName(path)) {
                    // The argument is always the same fixed string, whatever the page asked for.
                    lastWindow.loadUrl("javascript:" + path + "('" + "127.0000000:37.0000000" + "')");
                }
                break;
            }
        }

    }
}
