package com.belnelor.keycryptm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yagins.hiraportal.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: finds the secure keypad's keys by their spoken label and types on the keypad a screen opened. */
public final class KeypadScreen {
    public static final String SUFFIX = " 버튼";

    private KeypadScreen() {
    }

    /** The shown, clickable view below v whose content description is description. */
    public static View find(View v, String description) {
        if (v.isShown() && v.isClickable() && description.contentEquals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the keypad shows its keys and has made its key, then presses the keys of text, one view each. */
    public static void press(IxCustomInputActivity keypad, String text) throws Exception {
        View decor = keypad.getWindow().getDecorView();
        java.lang.reflect.Field ready = IxCustomInputActivity.class.getDeclaredField("ready");
        ready.setAccessible(true);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3000 && (find(decor, text.charAt(0) + SUFFIX) == null || !ready.getBoolean(keypad)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (char c : text.toCharArray()) {
            find(decor, c + SUFFIX).performClick();
        }
    }

    /** Presses the keypad's own done or confirm key where it has one, else the screen's done button; the keypad finishes. */
    public static void confirm(IxCustomInputActivity keypad) {
        View decor = keypad.getWindow().getDecorView();
        View done = find(decor, keypad.getString(R.string.zix_activity_done_button) + SUFFIX);
        if (done == null) {
            done = find(decor, keypad.getString(R.string.zix_funckey_confirm) + SUFFIX);
        }
        (done != null ? done : keypad.findViewById(R.id.zix_done)).performClick();
        assertTrue(keypad.isFinishing());
    }

    /** Types text on the keypad host opened, confirms it and hands the keypad's result back to host. */
    public static void type(Activity host, String text) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(IxCustomInputActivity.class.getName(), started.intent.getComponent().getClassName());
        IxCustomInputActivity keypad = Robolectric.buildActivity(IxCustomInputActivity.class, started.intent).setup().get();
        press(keypad, text);
        confirm(keypad);
        shadowOf(host).receiveResult(started.intent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
    }
}
