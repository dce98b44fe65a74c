/*
 * Posted as a Runnable to change the activity's screen state, with kind choosing the action. Kind
 * 0 passes the activity to the application's static clear-cookies-and-exit call, kind 1 shows
 * progressLayout, kind 3 calls runUiTask, and every other kind hides progressLayout.
 */
package app.web.download;

import android.view.ViewGroup;

import kr.or.quaderel.mobile.app.HiraMobileApp;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * 액티비티 화면 처리를 수행하는 Runnable
 */
public final class ActivityViewRunnable implements Runnable {
    /**
     * Fixed at construction; kinds 2 and 4 and any unlisted value all end in the same hide.
     */
    public final int kind;
    public final BaseWebviewActivity activity;

    public ActivityViewRunnable(BaseWebviewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;

    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                HiraMobileApp.clearCookiesAndExit(this.activity);
                break;
            }
            case 1: {
                // 프로그레스바 표시
                ViewGroup mProgress = this.activity.progressLayout;

                // progressLayout is changed directly, so this runnable must run on the UI thread.
                mProgress.setVisibility(ViewGroup.VISIBLE);

                break;
            }
            case 2: {
                // 프로그레스바 숨김
                ViewGroup mProgress = this.activity.progressLayout;

                mProgress.setVisibility(ViewGroup.GONE);
                break;
            }
            case 3: {
                this.activity.runUiTask();

                break;
            }
            case 4: {
                ViewGroup mProgress = this.activity.progressLayout;

                mProgress.setVisibility(ViewGroup.GONE);

                break;
            }
            default: {
                ViewGroup progressLayout = this.activity.progressLayout;

                progressLayout.setVisibility(ViewGroup.GONE);

                break;
            }
        }

    }
}
