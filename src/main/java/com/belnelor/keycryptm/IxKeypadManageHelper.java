package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belnelor.keycryptm.keypad.KeypadBase;

/**
 * 앱 화면의 입력창(EditText)을 보안 키패드로 입력 받게 해 주는 helper.
 * <p>
 * configureInputBoxs binds the boxes: a click on a box opens IxCustomInputActivity in fixed view
 * mode (a transparent layer over the host whose keypad types masked characters straight into the
 * host's box) with that box's settings, started for the request code given here. While it is
 * shown, touches outside the keypad are passed on to the host, and a click on another box moves
 * the keypad there. The host forwards onActivityResult to processResults; getRealText decrypts
 * what was typed into a box, saving the box that is still being typed into first.
 * <p>
 * The public methods onInitializing, onInputChanged, inputViolationOccured, syncViewChangeHeight,
 * onFocusEditText, setForInputType, onTouchFromKeypadView and setCurrentInputContext are called by
 * the keypad activity by name.
 */
public class IxKeypadManageHelper {

    /**
     * 키패드 상태를 앱에 알린다.
     */
    public interface SecureKeypadEventListener {
        /**
         * The keypad moved to this box.
         */
        void onChangeEditText(EditText editText);

        /**
         * true while the keypad's key is being made (input is dropped), then false.
         */
        void onInitializing(boolean initializing);

        /**
         * The number of characters in the box changed.
         */
        void onInputChanged(EditText editText, int count);

        /**
         * A character broke the box's input policy and was dropped (the failed rule bit).
         */
        void onInputViolationOccured(int violation);

        /**
         * Height of the keypad on screen.
         */
        void onKeypadChangeHeight(int height);
    }

    private final Activity activity;
    private final int requestCode;
    private int uiVisibility;
    private SecureKeypadEventListener listener;
    private IxConfigureInputItem[] inputItems;
    /**
     * The keypad activity while it is shown.
     */
    private Context inputContext;

    public IxKeypadManageHelper(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * uiVisibility bits of the keypad (IxCustomInputActivity.setUiVisibility).
     */
    public void setUiVisibility(int visibility) {
        this.uiVisibility = visibility;
    }

    public void setSecureKeypadEventListener(SecureKeypadEventListener listener) {
        this.listener = listener;
    }

    /**
     * The boxes to be typed into with the secure keypad; a click on one opens the keypad for it.
     */
    public void configureInputBoxs(IxConfigureInputItem[] items) {
        inputItems = items;
        bindInputBoxes();
    }

    /**
     * Handles the keypad activity's result. True when the request code is this helper's.
     */
    public boolean processResults(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        inputContext = null;
        bindInputBoxes();
        return true;
    }

    /**
     * The plain text typed into the box, or null when nothing was typed (or the box is not one of
     * this helper's).
     */
    public String getRealText(EditText editText) {
        int idx = indexOf(editText);
        if (idx < 0) {
            return null;
        }
        IxCustomInputActivity keypad = liveKeypad();
        if (keypad != null && IxCustomInputActivity.getCurrentIdx(keypad) == idx) {
            saveCurrentInput(keypad);
        }
        IxResultItem[] results = IxCustomInputActivity.getResults(this);
        if (results == null || idx >= results.length || results[idx] == null) {
            return null;
        }
        return IxCustomInputActivity.getRealText(results[idx]);
    }

    /**
     * Closes the keypad; what was typed is kept.
     */
    public void hideSecureKeypad() {
        IxCustomInputActivity keypad = liveKeypad();
        if (keypad != null) {
            KeypadBase view = IxCustomInputActivity.getKeypadView(keypad);
            if (view != null && view.cancelButton != null) {
                view.cancelButton.performClick();
            } else {
                keypad.finish();
            }
        }
        inputContext = null;
        bindInputBoxes();
    }

    /**
     * Called when another helper takes over the keypad.
     */
    public void release() {
        listener = null;
        inputContext = null;
    }

    public void onInitializing(boolean initializing) {
        if (listener != null) {
            listener.onInitializing(initializing);
        }
    }

    public void onInputChanged(EditText editText, int count) {
        if (listener != null) {
            listener.onInputChanged(editText, count);
        }
    }

    public void inputViolationOccured(int violation) {
        if (listener != null) {
            listener.onInputViolationOccured(violation);
        }
    }

    public void syncViewChangeHeight(int height) {
        if (listener != null) {
            listener.onKeypadChangeHeight(height);
        }
    }

    public void onFocusEditText(EditText editText) {
        if (listener != null) {
            listener.onChangeEditText(editText);
        }
    }

    /**
     * The kind of the character at a position of a box (1024 upper case, 512 lower case, 128 digit,
     * 2048 other, 0 deleted). The listener has no event for it, so nothing is kept.
     */
    public void setForInputType(int focusIdx, int position, int mask) {
    }

    /**
     * A touch outside the keypad: it is passed on to the host screen at the same screen point.
     * offset is the screen y of the host's content area.
     */
    public void onTouchFromKeypadView(MotionEvent event, int offset) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        MotionEvent moved = MotionEvent.obtain(event);
        moved.setLocation(event.getRawX() - location[0], event.getRawY() - offset);
        content.dispatchTouchEvent(moved);
        moved.recycle();
    }

    public void setCurrentInputContext(Context context) {
        inputContext = context;
    }

    private int indexOf(EditText editText) {
        if (inputItems == null || editText == null) {
            return -1;
        }
        for (int i = 0; i < inputItems.length; i++) {
            if (inputItems[i] != null && inputItems[i].getInputBox() == editText) {
                return i;
            }
        }
        return -1;
    }

    private IxCustomInputActivity liveKeypad() {
        if (inputContext instanceof IxCustomInputActivity
                && !((IxCustomInputActivity) inputContext).isFinishing()) {
            return (IxCustomInputActivity) inputContext;
        }
        return null;
    }

    /**
     * Masks the box being typed into and stores its encrypted input among the results.
     */
    private static void saveCurrentInput(IxCustomInputActivity keypad) {
        if (IxCustomInputActivity.getKeypadView(keypad) == null) {
            return;
        }
        IxCustomInputActivity.getMainHandler(keypad).removeCallbacks(IxCustomInputActivity.getRepeatRunnable(keypad));
        IxCustomInputActivity.refreshDisplay(keypad);
        keypad.notifyDone();
    }

    /**
     * The boxes open the keypad on click and never the system keyboard.
     */
    private void bindInputBoxes() {
        if (inputItems == null) {
            return;
        }
        for (int i = 0; i < inputItems.length; i++) {
            EditText box = inputItems[i] == null ? null : inputItems[i].getInputBox();
            if (box == null) {
                continue;
            }
            final int idx = i;
            box.setShowSoftInputOnFocus(false);
            box.setFocusable(false);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    showSecureKeypad(idx);
                }
            });
        }
    }

    private void showSecureKeypad(int idx) {
        IxCustomInputActivity keypad = liveKeypad();
        if (keypad != null) {
            // the keypad is up for another box: keep what was typed there and move on
            if (IxCustomInputActivity.getInputCount(keypad) > 0) {
                saveCurrentInput(keypad);
            }
            IxCustomInputActivity.startInputAt(keypad, idx);
            return;
        }

        IxConfigureInputItem item = inputItems[idx];
        Intent in = new Intent(activity, IxCustomInputActivity.class);
        IxCustomInputActivity.setKeypadHelper(this);
        IxCustomInputActivity.configureInputBoxs(activity, inputItems);
        if (item.getInputType() == 1) {
            IxCustomInputActivity.setTypeInputNumber(in);
        } else {
            IxCustomInputActivity.setTypeInputQwerty(in);
        }
        IxCustomInputActivity.setShuffleType(in, item.getShuffleType());
        IxCustomInputActivity.setMaxLengthOfInput(in, item.getMaxLength());
        IxCustomInputActivity.setMinLengthOfInput(in, item.getMinLength());
        IxCustomInputActivity.setInputCheckPolicy(in, activity, item.getInputPolicy());
        IxCustomInputActivity.setKeypadViewMode(in, 1);
        IxCustomInputActivity.setFocusIdxOfEditList(in, idx);
        IxCustomInputActivity.setUiVisibility(in, uiVisibility);
        // the host is told through onInitializing instead of a spinner over its screen
        IxCustomInputActivity.setEnableProgress(in, false);
        activity.startActivityForResult(in, requestCode);
    }
}
