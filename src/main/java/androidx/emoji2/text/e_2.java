package androidx.emoji2.text;

import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.web.download.UiActionRunnable;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import ref.ValueHolder;

/**
 * The web host's merged UI-thread lambdas (the app's own code, kept under the shrunk name its callers use).
 * kind 1: camera photo (bitmap holder, activity, base64 holder) to the pending callback;
 * kind 2: one receipt image (activity, base64, file) to the pending callback, which stays set for the next image;
 * kind 5: (webView, url, script) loads url, then runs script once the page has loaded.
 */
public final class e_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public e_2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    private static void deliver(BaseWebviewActivity activity, String imageData, long size) {
        String callback = activity.pendingCallback;
        if (!UiActionRunnable.isFunctionName(callback)) {
            return;
        }
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        String token = util.DerParser.generateToken();
        WebView webView = activity.webViews.lastElement();
        webView.loadUrl("javascript:" + callback + "('" + imageData + "', '" + name + "', '" + token + "', '" + size + "')");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 1: {
                ValueHolder<Bitmap> bitmap = (ValueHolder<Bitmap>) first;
                BaseWebviewActivity activity = (BaseWebviewActivity) second;
                ValueHolder<String> imageData = (ValueHolder<String>) third;
                String data = imageData.value == null ? "" : imageData.value;
                int comma = data.indexOf(',');
                long size = Base64.decode(data.substring(comma + 1), Base64.DEFAULT).length;
                deliver(activity, data, size);
                activity.pendingCallback = "";
                if (bitmap.value != null) {
                    bitmap.value.recycle();
                }
                break;
            }
            case 2: {
                BaseWebviewActivity activity = (BaseWebviewActivity) first;
                deliver(activity, (String) second, ((File) third).length());
                break;
            }
            default: {
                WebView webView = (WebView) first;
                String url = (String) second;
                String script = (String) third;
                if (url == null || url.isEmpty()) {
                    webView.evaluateJavascript(script, null);
                    break;
                }
                if (script != null && !script.isEmpty() && webView.getContext() instanceof BaseWebviewActivity) {
                    ((BaseWebviewActivity) webView.getContext()).pendingScripts.put(webView, script);
                }
                webView.loadUrl(url);
                break;
            }
        }
    }
}
