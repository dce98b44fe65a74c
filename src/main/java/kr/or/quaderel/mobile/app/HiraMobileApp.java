/*
 * Counts this app's started activities through its own lifecycle callbacks and reports a
 * foreground state to two trackers. It also offers static helpers that wipe WebView cookies and
 * end the app. onCreate registers the callbacks and publishes the instance. onActivityStarted
 * raises the counter and the state, and onActivityStopped lowers them and pushes the state to
 * SdkHelpers and AppStateTracker.
 */
package kr.or.quaderel.mobile.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.eldelor.wizsign.sdk.SdkHelpers;
import com.belnelor.IxSecureManager;

import n.AppStateTracker;

import q6.CookieRemovalCallback;

import r4.DerParser;

public final class HiraMobileApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities started but not yet stopped: raised in onActivityStarted and lowered in
     * onActivityStopped.
     */
    public int startedCount;

    // 1: all activities stopped, 2: first activity started, 3: more than one activity started
    public int appState;

    public static HiraMobileApp instance;

    public static void clearCookiesAndExit(Activity appActivity) {
        DerParser.checkNotNull(appActivity, "activity");
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        final ValueCallback<Boolean> removalCallback = new CookieRemovalCallback();
        // Removal is asynchronous, so flushing and exiting wait for this callback. flush runs
        // before exitApp because exitApp kills the process.
        instance.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean removed) {
                removalCallback.onReceiveValue(removed);
                instance.flush();
                exitApp(appActivity);
            }
        });
    }

    /**
     * Sends the task back, removes it from recents, then kills this process, so nothing after this
     * call runs.
     */
    public static void exitApp(Activity activity) {
        activity.moveTaskToBack(true);
        activity.finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        DerParser.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DerParser.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DerParser.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        DerParser.checkNotNull(activity, "activity");
        Application.ActivityLifecycleCallbacks.super.onActivityPostStarted(activity);
        // Runs after every activity start, not once per process.
        IxSecureManager.initLicense(this, "YOUR_LICENSE_KEY", "YOUR_APP_ID");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DerParser.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        DerParser.checkNotNull(activity, "activity");
        DerParser.checkNotNull(bundle, "bundle");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DerParser.checkNotNull(activity, "activity");
        int i = this.startedCount + 1;
        this.startedCount = i;
        // Example: from 0, the first start makes 1 and state 2, and a second makes 2 and state 3.
        // The state is only reported when an activity stops.
        if (i == 1) {
            this.appState = 2;
        } else if (i > 1) {
            this.appState = 3;
        } else {
            return;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DerParser.checkNotNull(activity, "activity");
        int i = this.startedCount - 1;
        this.startedCount = i;
        // Only reaching zero lowers the state, so stopping one of two started activities still
        // reports 3.
        if (i == 0) {
            this.appState = 1;
        }
        int state = this.appState;
        SdkHelpers.updateAppState(state);
        AppStateTracker.update(state);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("CHECK", "Thread.onCreate");
        // Registering here is what makes the counting callbacks above fire for each activity.
        registerActivityLifecycleCallbacks(this);
        instance = this;
    }
}
