package com.belnelor.keycryptm.keypad;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.util.KeyLabelProvider;

/**
 * 모든 보안 키패드 뷰의 기반.
 * <p>
 * A keypad builds its keys in its constructor and lays them out in {@link #updateLayout()}, which
 * number keypads reach through {@link #refreshIcons()} and qwerty keypads through
 * {@link #layoutFunctionKeys()} or their own override. The activity then sets the done, cancel,
 * confirm and mode buttons (in fixed view mode these are detached buttons). The keypad's own
 * function keys reach them through two detached views: {@link #focusView} (done key) clicks the
 * done button while it is enabled and otherwise shows the minimum-length alert, and
 * {@link #hideButton} (hide and cancel keys) clicks the cancel button, which keeps the typed input
 * of a helper-driven box. The remap key, once the keypad has an input box, lays the keys out
 * again, which draws a new random arrangement.
 * <p>
 * uiVisibility bits: 1 fullscreen window (set by the activity), 2 no hide key on the number
 * keypad, 4 navigation bar hidden while the keypad is shown.
 */
public class KeypadBase extends RelativeLayout {
    public IxCustomInputActivity activity;
    protected Context context;
    protected Resources resources;
    protected String packageName;

    /**
     * Height the keypad takes, reported to the host.
     */
    public int keypadHeight;
    /**
     * Height worked out by the number keypads; copied to keypadHeight after layout.
     */
    protected int keyboardHeight;

    protected boolean shifted;
    protected boolean symbolMode;

    public Button doneButton;
    public Button cancelButton;
    public Button confirmButton;
    public Button modeButton;
    public Button deleteButton;
    public Button remapButton;
    public View hideButton;
    public View focusView;
    public View doneShadowView;

    /**
     * The hover layer, where key popups are drawn (two names for the same layer).
     */
    protected RelativeLayout popupLayer;
    protected RelativeLayout previewLayer;
    /**
     * Transparent layer over the keypad that receives the touches of qwerty keys.
     */
    protected RelativeLayout touchLayer;

    private EditText inputBox;
    private int maxLength;
    private int minLength;
    private int uiVisibility;
    private final String accessibilitySuffix;

    public KeypadBase(IxCustomInputActivity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.resources = activity.getResources();
        this.packageName = activity.getPackageName();
        this.accessibilitySuffix = KeyLabelProvider.getLabel(activity, "zix_accessibility_suffix");

        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The activity owns the real buttons; until it sets them these stand in.
        modeButton = new Button(activity);

        focusView = new View(activity);
        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (doneButton == null) {
                    return;
                }
                if (doneButton.isEnabled()) {
                    doneButton.performClick();
                } else {
                    IxCustomInputActivity.showAlertConfirm(KeypadBase.this.activity);
                }
            }
        });

        hideButton = new View(activity);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (cancelButton != null) {
                    cancelButton.performClick();
                }
            }
        });
    }

    public void setUiVisibility(int visibility) {
        uiVisibility = visibility;
        if ((visibility & 4) == 4 && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * True when the uiVisibility bit is set.
     */
    protected boolean isModeActive(int bit) {
        return (uiVisibility & bit) == bit;
    }

    /**
     * True when the uiVisibility bit that hides a key is set.
     */
    protected boolean isHidden(int bit) {
        return isModeActive(bit);
    }

    public void setInputBox(EditText box) {
        inputBox = box;
        if (remapButton != null) {
            remapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    updateLayout();
                }
            });
        }
    }

    public EditText getInputBox() {
        return inputBox;
    }

    public void setMaxLength(int length) {
        maxLength = length;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMinLength(int length) {
        minLength = length;
    }

    public int getMinLength() {
        return minLength;
    }

    /**
     * Lays the keys out for the current screen (and shuffles them again).
     */
    public void updateLayout() {
        refreshIcons();
        layoutFunctionKeys();
        if (keyboardHeight > 0) {
            keypadHeight = keyboardHeight;
        }
    }

    /**
     * hover: layer for key popups; touch: layer over the keypad that takes qwerty key touches.
     */
    public void setHoverLayouts(RelativeLayout hover, RelativeLayout touch) {
        popupLayer = hover;
        previewLayer = hover;
        touchLayer = touch;
        // the qwerty keypads bind their touch layer while laying out
        updateLayout();
    }

    /**
     * Back to the letter keys: shift and symbol mode off.
     */
    public void switchMode() {
        if (this instanceof QwertyKeypad) {
            QwertyKeypad keypad = (QwertyKeypad) this;
            if (symbolMode) {
                QwertyKeypad.toggleSymbolMode(keypad);
            } else if (shifted) {
                QwertyKeypad.handleShiftClick(keypad);
            }
        } else if (this instanceof QwertyKeypad2) {
            QwertyKeypad2 keypad = (QwertyKeypad2) this;
            if (symbolMode) {
                QwertyKeypad2.toggleSymbolMode(keypad);
            } else if (shifted) {
                QwertyKeypad2.pressShift(keypad);
            }
        }
    }

    /**
     * Number keypads: place the keys (random order).
     */
    public void layoutKeys() {
    }

    /**
     * Number keypads: place the keys and their images.
     */
    public void refreshIcons() {
    }

    /**
     * Qwerty keypad: size and place the keys.
     */
    public void computeSizes() {
    }

    /**
     * Second qwerty keypad: size and place the keys.
     */
    public void computeLayout() {
    }

    /**
     * Second qwerty keypad: place the keys, then the function key images.
     */
    public void layoutFunctionKeys() {
    }

    /**
     * Drawable id by name in the app package, 0 when missing.
     */
    protected int resourceId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    protected int getResId(String name) {
        return resourceId(name);
    }

    /**
     * Appended to every key description, e.g. "삭제" + " 버튼"; looked up once per keypad.
     */
    protected String getAccessibilitySuffix() {
        return accessibilitySuffix;
    }

    protected String getDescriptionSuffix() {
        return getAccessibilitySuffix();
    }

    protected String getDescSuffix() {
        return getAccessibilitySuffix();
    }
}
