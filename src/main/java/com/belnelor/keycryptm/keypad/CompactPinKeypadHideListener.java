/*
 * Click listener that holds a CompactPinKeypad and turns each tap into a performClick on that
 * keypad's focusView; refreshIcons attaches it to the hide button.
 */
package com.belnelor.keycryptm.keypad;

import android.view.View;

final class CompactPinKeypadHideListener implements View.OnClickListener {
    private CompactPinKeypad keypad;

    public CompactPinKeypadHideListener(CompactPinKeypad compactPinKeypad) {
        this.keypad = compactPinKeypad;
    }

    @Override
    public final void onClick(View view) {
        this.keypad.focusView.performClick();
    }
}
