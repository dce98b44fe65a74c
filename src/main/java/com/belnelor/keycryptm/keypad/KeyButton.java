package com.belnelor.keycryptm.keypad;

import android.content.Context;
import android.widget.Button;

/**
 * 키패드의 키 하나. The size comes only from its layout params: the platform button's minimum
 * size, padding and press elevation are removed.
 */
public class KeyButton extends Button {
    public KeyButton(Context context) {
        super(context);
        setMinWidth(0);
        setMinHeight(0);
        setMinimumWidth(0);
        setMinimumHeight(0);
        setPadding(0, 0, 0, 0);
        setStateListAnimator(null);
        setAllCaps(false);
    }
}
