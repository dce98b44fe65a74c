/*
 * A KeyButton whose background is one of two named press drawables, chosen by isNumMode and looked
 * up in the app's package.
 */
package com.belnelor.keycryptm.keypad;

import android.content.Context;

public final class QwertyNumKeyButton extends KeyButton {
    public QwertyNumKeyButton(Context context, boolean isNumMode) {
        super(context);
        setBackgroundResource(context.getResources().getIdentifier(isNumMode ? "zix_qwerty_num_btn_press" : "zix_qwerty_eng_btn_press", "drawable", context.getPackageName()));
    }
}
