/*
 * Performs activity tasks on the UI thread, chosen by kind. Kinds 0 and 3 show progressLayout,
 * kind 1 returns to the main page, kind 2 asks whether to exit, and any other kind clears the
 * back-press flag. Kind 1 uses the same pop loop as WebViewScriptRunnable kind 0 and then works on
 * the single remaining WebView.
 */
package app.web.download;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Vector;

import app.hira.DialogButtonListener;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import util.DerParser;

/**
 * UI 스레드에서 동작.<br/>
 * 태스크 작업
 */
public final class WebViewTaskRunnable implements Runnable {
    /**
     * Fixed at construction; values above 3 all fall to the default branch.
     */
    public final int kind;
    public final BaseWebviewActivity activity;

    public WebViewTaskRunnable(BaseWebviewActivity activity, int i) {
        this.kind = i;
        this.activity = activity;

    }

    @Override
    public final void run() {

        switch (kind) {
            case 0: {
                // 프로그레스바 표시
                ViewGroup mProgress = this.activity.progressLayout;
                mProgress.setVisibility(ViewGroup.VISIBLE);
                break;
            }
            case 1: {
                // 메인페이지 완료 처리.
                // 모든 웹뷰들을 pop하고 초기 페이지(즉, index.do)를 로드처리
                while (this.activity.webViews.size() > 1) {
                    // Each pass removes the last view and detaches it from webViewFrame, until
                    // only the first view remains.
                    Vector<WebView> vecWebView = this.activity.webViews;
                    WebView removedView = vecWebView.remove(vecWebView.size() - 1);
                    WebView lastWindow = this.activity.webViews.lastElement();

                    removedView.setVisibility(View.GONE);
                    FrameLayout mainFrameLayout = this.activity.webViewFrame;
                    mainFrameLayout.removeView(removedView);
                }

                Vector<WebView> vecWebView = this.activity.webViews;
                WebView lastWindow = vecWebView.lastElement();
                // Sets the remaining view's accessibility importance back to AUTO before it is
                // reused.
                lastWindow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

                vecWebView = this.activity.webViews;
                lastWindow = vecWebView.lastElement();
                // nativeWindowClose is issued before the main page load, so it runs in the page
                // still shown.
                lastWindow.loadUrl("javascript:nativeWindowClose();");

                vecWebView = this.activity.webViews;
                lastWindow = vecWebView.lastElement();
                WebView mainWebView = lastWindow;
                // The index route goes through the same ServerSetting.url mapping as
                // WebViewScriptRunnable kind 0.
                String mainUrl = app.config.ServerSetting.url(DerParser.concat("https://m.portal.example", "/index.do"));

                mainWebView.loadUrl(mainUrl);

                break;
            }
            // The exit question passes two listeners to the dialog helper: WebDialogClickListener
            // of kind 1 and DialogButtonListener.openWebview.
            case 2: {
                // 종료 확인 다이얼로그
                DerParser.dialogs.showDialog(this.activity, 0, "확인", 0, "종료하시겠습니까?", 0, "예", 0, "아니오", 0, "", new WebDialogClickListener(this.activity, 1), DialogButtonListener.openWebview, null, false);

                break;
            }
            case 3: {
                ViewGroup mProgress = this.activity.progressLayout;

                mProgress.setVisibility(ViewGroup.VISIBLE);
                break;
            }
            // Any kind above 3 lands here, and it only clears backPressedOnce.
            default: {
                // 뒤로가기 처리 상태 초기화
                this.activity.backPressedOnce = false;
                break;
            }
        }

    }
}
