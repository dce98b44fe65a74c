package com.yagins.hiraportal.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host part (not a test: surefire skips it; run by {@link RunApp}). Starts the stand-in servers,
 * launches the manifest's launcher activity (or the one named by a {@code start:} step) under Robolectric and carries
 * out the steps of -Dhira.steps (one a line), printing what the screen shows after each:
 * {@code start:CLASS[;key=value...]}, {@code click:ID}, {@code type:ID=TEXT}, {@code keys:LABEL[;LABEL...]} (keypad
 * keys pressed by their labels), {@code back}, {@code wait}, {@code dialog:positive|negative|neutral}, {@code follow}
 * (go into the activity started next, resolved as Android does), {@code page:METHOD[;ARG...]} (the page's script
 * calling the web view's JavaScript interface). A screen that finishes hands its result to the one that started it,
 * which comes back. With -Dhira.png=FILE the last screen is saved as a picture. It does none of the app's work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /** The screens under the current one, each with the start (intent, request code) of the screen above it. */
    private final Deque<Object[]> below = new ArrayDeque<>();
    private CharSequence lastToast;
    private Dialog lastDialog;

    @Test
    public void launch() throws Exception {
        start();
    }

    /** The anti-malware module's demo host (main.MainActivity) under its own application; RunApp picks it. */
    @Test
    @Config(application = com.WellaVik.mVaccine.b2b2c.main.App.class)
    public void demoHost() throws Exception {
        start();
    }

    private void start() throws Exception {
        System.out.println("== stand-in servers on " + StandInServers.startAll());
        Context app = RuntimeEnvironment.getApplication();
        // the person using the app allows what it asks for (Robolectric never answers a permission request)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the device's back camera (Robolectric's shadow camera), which the page's scanner opens
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        String steps = System.getProperty("hira.steps", "");
        if (!steps.startsWith("start:")) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch(intent);
            show();
        }
        for (String step : steps.split("\n")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("== step " + step);
            run(app, step.trim());
            show();
            returnResults();
        }
        String png = System.getProperty("hira.png", "");
        if (!png.isEmpty() && activity != null) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen saved to " + png);
        }
    }

    private void run(Context app, String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "start": {
                String[] parts = arg.split(";");
                Intent intent = new Intent().setClassName(app, parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    if (kv[1].matches("-?\\d{1,9}")) {
                        intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv[1]);
                    }
                }
                launchOver(intent, null, -1);
                break;
            }
            case "click":
                view(arg).performClick();
                break;
            case "type": {
                String[] kv = arg.split("=", 2);
                ((EditText) view(kv[0])).setText(kv[1]);
                break;
            }
            case "keys":
                // as a person taps the keypad's keys: each found by its label (its text, or its spoken description)
                int suffix = activity.getResources().getIdentifier("zix_accessibility_suffix", "string", activity.getPackageName());
                for (String label : arg.split(";")) {
                    String spoken = label + (suffix == 0 ? "" : activity.getString(suffix));
                    View key = find(activity.getWindow().getDecorView(), v -> v.isShown() && v.isClickable()
                        && (v instanceof TextView && label.contentEquals(((TextView) v).getText())
                            || spoken.contentEquals(String.valueOf(v.getContentDescription()))));
                    if (key == null) {
                        throw new IllegalArgumentException("no key " + label);
                    }
                    key.performClick();
                    ShadowLooper.idleMainLooper();
                }
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "dialog": {
                int which = arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                        : arg.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
                break;
            }
            case "follow": {
                IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                if (next == null) {
                    System.out.println("!! no activity was started");
                    break;
                }
                shadowOf(activity).getNextStartedActivity(); // the same start in the list of started screens
                Intent intent = next.intent;
                if (intent.getComponent() == null) {
                    // an implicit intent goes to the activity the package manager resolves it to
                    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                    if (info == null) {
                        System.out.println("!! no activity handles " + intent);
                        break;
                    }
                    intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
                launchOver(intent, next.intent, next.requestCode);
                break;
            }
            case "page": {
                // what the page's script does: call a method of the web view's JavaScript interface with string arguments
                String[] parts = arg.split(";", -1);
                View web = find(activity.getWindow().getDecorView(), WebView.class::isInstance);
                Object bridge = shadowOf((WebView) web).getJavascriptInterface("WebBridge");
                for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(parts[0]) && m.getParameterCount() == parts.length - 1) {
                        Object result = m.invoke(bridge, (Object[]) java.util.Arrays.copyOfRange(parts, 1, parts.length));
                        System.out.println("-- page call returned " + result);
                    }
                }
                break;
            }
            case "wait":
                break;
            default:
                System.out.println("!! unknown step " + step);
        }
        settle();
    }

    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        System.out.println("== " + cls.getName() + " (app " + RuntimeEnvironment.getApplication().getClass().getName() + ")");
        settle();
    }

    /** Launches intent over the current screen, which pauses and stays under it unless it is finishing. */
    private void launchOver(Intent intent, Intent started, int requestCode) throws Exception {
        if (activity != null && !activity.isFinishing()) {
            controller.pause();
            below.push(new Object[] {controller, started, requestCode});
        }
        launch(intent);
    }

    /**
     * As Android does when a screen finishes: the one under it comes back and, when it started the finished one for a
     * result, gets that result first.
     */
    @SuppressWarnings("unchecked")
    private void returnResults() throws Exception {
        while (activity.isFinishing() && !below.isEmpty()) {
            Object[] under = below.pop();
            ActivityController<? extends Activity> finished = controller;
            controller = (ActivityController<? extends Activity>) under[0];
            finished.pause();
            activity = controller.get();
            if ((int) under[2] >= 0) {
                shadowOf(activity).receiveResult((Intent) under[1], shadowOf(finished.get()).getResultCode(),
                        shadowOf(finished.get()).getResultIntent());
            }
            controller.resume();
            finished.stop().destroy();
            System.out.println("== back in " + activity.getClass().getName());
            settle();
            show();
        }
    }

    private View view(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null && ShadowDialog.getLatestDialog() != null && id != 0) {
            v = ShadowDialog.getLatestDialog().findViewById(id);
        }
        for (Object[] under : below) {
            // a screen under a keypad laid over it, whose boxes a person taps through it
            if (v == null && id != 0) {
                v = ((ActivityController<?>) under[0]).get().findViewById(id);
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName);
        }
        return v;
    }

    /** The first view under v (v itself included) that matches. */
    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets background work (network threads) finish and the main looper run what they posted. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private void show() {
        if (activity == null) {
            return;
        }
        dump(activity.getWindow().getDecorView(), "");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("-- toast: " + toast);
            lastToast = toast;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog != lastDialog) {
                System.out.println("-- dialog:");
                dump(dialog.getWindow().getDecorView(), "   ");
            }
            lastDialog = dialog;
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next == null) {
            next = shadowOf(activity).peekNextStartedActivity();
        }
        if (next != null) {
            System.out.println("-- started: " + (next.getComponent() != null ? next.getComponent() : next.getAction()) + extras(next));
        }
        if (activity.isFinishing()) {
            Intent data = shadowOf(activity).getResultIntent();
            System.out.println("-- finished, result " + shadowOf(activity).getResultCode() + (data == null ? "" : extras(data)));
        }
    }

    private static String extras(Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) {
            return "";
        }
        StringBuilder s = new StringBuilder(" {");
        for (String key : b.keySet()) {
            s.append(' ').append(key).append('=').append(b.get(key));
        }
        return s.append(" }").toString();
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null && !(v instanceof TextView && ((TextView) v).length() > 0)) {
            line.append(" (").append(v.getContentDescription()).append(')'); // a key's label a person sees as a picture
        }
        if (v instanceof WebView) {
            line.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
