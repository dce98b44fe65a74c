/*
 * Dialog listener with two modes fixed by its constructor. The String constructor sets action 0,
 * which calls a named page function in the last WebView with a fixed string argument. The
 * SslErrorHandler constructor sets action 1, which cancels the pending SSL error and then calls
 * handleBackExit on the activity. The data field holds either the callback name or the handler,
 * and onClick casts it back according to the action.
 */
package app.web.download;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import internal.DerParser;

public final class WebViewDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object data;
    public final BaseWebviewActivity activity;

    public WebViewDialogListener(BaseWebviewActivity baseWebviewActivity, String callback) {
        this.action = 0;
        this.activity = baseWebviewActivity;
        this.data = callback;
    }

    public WebViewDialogListener(SslErrorHandler handler, BaseWebviewActivity baseWebviewActivity) {
        this.action = 1;
        this.data = handler;
        this.activity = baseWebviewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                BaseWebviewActivity baseWebviewActivity = activity;
                Object callback = data;
                BaseWebviewActivity.Companion companion = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(baseWebviewActivity, "this$0");
                DerParser.checkParameterIsNotNull(callback, "$callback");
                WebView webView = (WebView) baseWebviewActivity.webViews.lastElement();
                DerParser.checkNotNullValue(webView);
                // The callback text is spliced into a javascript: URL, so a name failing
                // isFunctionName is dropped without calling the page.
                if (!UiActionRunnable.isFunctionName(callback.toString())) {
                    return;
                }
                // The argument is a fixed literal passed unchanged, not a value computed here.
                webView.loadUrl("javascript:" + callback + "('127.0000000:37.0000000')");
                return;
            default:
                Object handler = data;
                BaseWebviewActivity baseWebviewActivity2 = activity;
                int defaultFlag = BaseWebviewActivity.CustomWebViewClient.DEFAULT_FLAG;
                DerParser.checkParameterIsNotNull(handler, "$handler");
                DerParser.checkParameterIsNotNull(baseWebviewActivity2, "this$0");
                ((SslErrorHandler) handler).cancel();
                baseWebviewActivity2.handleBackExit();
                return;
        }
    }
}
