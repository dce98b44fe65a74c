/*
 * Builds a qwerty keypad of plain text buttons in a fixed order, stacked in one vertical panel of
 * five horizontal rows. The constructor adds the keys row by row, and the order of the addView
 * calls is the order on screen. refreshLabels writes the captions from one of three tables, chosen
 * by the inherited shifted and symbolMode flags. updateLayout sizes every key from the screen
 * width and sets keypadHeight. A character key press goes through onClick to activity.onCharInput,
 * while the hide and done keys go through the base class's hideButton and focusView.
 */
package com.belnelor.keycryptm.keypad;

import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.util.KeyLabelProvider;
import com.belnelor.keycryptm.util.ScreenMetrics;

/**
 * 기본 키패드: a qwerty keypad in fixed order with text labels, used when no shuffled keypad is
 * asked for. Rows 0-3 hold the character keys (row 3 between shift and delete); row 4 holds mode,
 * space, hide and done. Shift lasts for one key; symbol mode switches every character key.
 */
public final class BasicKeypadView extends KeypadBase implements View.OnClickListener {
    /**
     * The three tables must keep the same row lengths (10, 10, 9, 7). charKeys is sized from
     * lowerLabels, and refreshLabels indexes charKeys with the lengths of whichever table is
     * active.
     */
    private final String[][] lowerLabels = {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"}, {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"z", "x", "c", "v", "b", "n", "m"}};
    private final String[][] upperLabels = {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"}, {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"Z", "X", "C", "V", "B", "N", "M"}};
    private final String[][] symbolLabels = {{"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
            {"`", "~", "-", "_", "=", "+", "[", "]", "{", "}"}, {";", ":", "'", "\"", "<", ">", "/", "\\", "|"},
            {"\u20ac", "\u00a3", "\u00a5", "\u20a9", ",", ".", "?"}};
    /**
     * Four character rows plus the bottom function row; updateLayout and the keypadHeight sum both
     * use this count.
     */
    private final int rowCount = 5;
    private final KeyButton[][] charKeys;
    private final LinearLayout[] rows;
    private final LinearLayout panel;
    private final KeyButton shiftKey;
    private final KeyButton modeKey;
    private final KeyButton spaceKey;
    private final KeyButton hideKey;
    private final KeyButton doneKey;
    /**
     * Pixel gap put on every side of each key and on both sides of each row.
     */
    private final int margin;

    public BasicKeypadView(IxCustomInputActivity inputActivity) {
        super(inputActivity);
        // 2 dp converted to pixels, e.g. 6 px at density 3.
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // getIdentifier returns 0 when the app has no color of that name, so the fixed color below
        // is used instead.
        int bg = resources.getIdentifier("zix_qwerty_keypad_bg", "color", packageName);
        if (bg != 0) {
            panel.setBackgroundResource(bg);
        } else {
            panel.setBackgroundColor(Color.parseColor("#FFADB2B9"));
        }
        // touches between keys stay on the keypad
        panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rows = new LinearLayout[rowCount];
        // Only rows 0 to 3 get key arrays; row 4 holds function keys only.
        charKeys = new KeyButton[4][];
        for (int r = 0; r < rowCount; r++) {
            rows[r] = new LinearLayout(context);
            rows[r].setOrientation(LinearLayout.HORIZONTAL);
            panel.addView(rows[r]);
        }

        // Created before the character loop, so shift is the first child of row 3; delete, added
        // after the loop, becomes its last.
        shiftKey = functionKey(3, "zix_qwerty_shift_btn_press", "zix_funckey_shift_off");
        for (int r = 0; r < 4; r++) {
            charKeys[r] = new KeyButton[lowerLabels[r].length];
            for (int c = 0; c < lowerLabels[r].length; c++) {
                // The flag is true only for the top row, the digits or, in symbol mode, the first
                // symbol row.
                charKeys[r][c] = new QwertyNumKeyButton(context, r == 0);
                charKeys[r][c].setTextColor(Color.BLACK);
                charKeys[r][c].setOnClickListener(this);
                rows[r].addView(charKeys[r][c]);
            }
        }
        // Fills the inherited deleteButton field; no click listener is set on it here.
        deleteButton = functionKey(3, "zix_qwerty_del_btn_press", "zix_funckey_backspace");
        modeKey = functionKey(4, "zix_qwerty_mode_btn_press", "zix_funckey_change_mode");
        spaceKey = functionKey(4, "zix_qwerty_space_btn_press", "zix_funckey_space");
        hideKey = functionKey(4, "zix_qwerty_hide_btn_press", "zix_funckey_hide");
        // The done key reuses the hide key's pressed background.
        doneKey = functionKey(4, "zix_qwerty_hide_btn_press", "zix_activity_done_button");
        deleteButton.setText("\u232b");
        spaceKey.setText(KeyLabelProvider.getLabel(activity, "zix_funckey_space"));
        hideKey.setText("\u25bc");
        doneKey.setText(KeyLabelProvider.getLabel(activity, "zix_activity_done_button"));

        shiftKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Shift does nothing in symbol mode because the symbol table has no case.
                if (!symbolMode) {
                    shifted = !shifted;
                    refreshLabels();
                }
            }
        });
        modeKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clearing shift means leaving symbol mode always returns to lower case.
                shifted = false;
                symbolMode = !symbolMode;
                refreshLabels();
            }
        });
        spaceKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BasicKeypadView.this.activity.onCharInput(" ");
            }
        });
        hideKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // hideButton clicks the activity's cancel button, if one has been set.
                hideButton.performClick();
            }
        });
        doneKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // focusView clicks the done button when it is enabled, and otherwise shows the
                // minimum-length alert.
                focusView.performClick();
            }
        });
        // Both flags start false, so the first labels are lower case.
        refreshLabels();
        addView(panel);
    }

    /**
     * Adds the key to the end of the given row, so the call order within a row is its
     * left-to-right order. resourceId returns 0 for a missing drawable, which leaves the key with
     * no background.
     */
    private KeyButton functionKey(int row, String background, String label) {
        KeyButton key = new KeyButton(context);
        key.setBackgroundResource(resourceId(background));
        key.setTextColor(Color.BLACK);
        key.setContentDescription(KeyLabelProvider.getLabel(activity, label) + getAccessibilitySuffix());
        rows[row].addView(key);
        return key;
    }

    private void refreshLabels() {
        // Symbol mode takes precedence over shift.
        String[][] labels = symbolMode ? symbolLabels : (shifted ? upperLabels : lowerLabels);
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < labels[r].length; c++) {
                charKeys[r][c].setText(labels[r][c]);
                charKeys[r][c].setContentDescription(labels[r][c] + getAccessibilitySuffix());
            }
        }
        // The extra dot marks shift as on.
        shiftKey.setText(shifted ? "\u21e7\u2022" : "\u21e7");
        shiftKey.setContentDescription(KeyLabelProvider.getLabel(activity,
                shifted ? "zix_funckey_shift_on" : "zix_funckey_shift_off") + getAccessibilitySuffix());
        // The mode key shows the set it switches to, not the current one.
        modeKey.setText(symbolMode ? "abc" : "!#1");
        modeKey.setContentDescription(KeyLabelProvider.getLabel(activity,
                symbolMode ? "zix_funckey_change_eng" : "zix_funckey_change_sym") + getAccessibilitySuffix());
    }

    /**
     * Ten keys per row across the screen width; key height 4/3 of the width (3/4 in landscape).
     */
    @Override
    public final void updateLayout() {
        Point screen = ScreenMetrics.getSize(context);
        boolean portrait = screen.y >= screen.x;
        // The 22 margins are 10 keys times two sides plus the two row margins. E.g. a width of
        // 1080 with a margin of 6 gives (1080 - 132) / 10 = 94, and a portrait height of 94 * 4 /
        // 3 = 125.
        int keyWidth = (screen.x - margin * 22) / 10;
        int keyHeight = portrait ? keyWidth * 4 / 3 : keyWidth * 3 / 4;
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < rows[r].getChildCount(); c++) {
                View key = rows[r].getChildAt(c);
                int width = keyWidth;
                // Row 3 spans 1.5 + 7 + 1.5 = 10 key widths. Row 4 spans 1.5 (mode) + 5 (space) +
                // 1.5 + 1.5 = 9.5 key widths. Row 2's nine keys are centred by the row gravity.
                if (key == shiftKey || key == deleteButton) {
                    width = keyWidth * 3 / 2;
                } else if (key == spaceKey) {
                    width = keyWidth * 5;
                } else if (r == 4) {
                    width = keyWidth * 3 / 2;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, keyHeight);
                params.setMargins(margin, margin, margin, margin);
                key.setLayoutParams(params);
                ((KeyButton) key).setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 2 / 5f);
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(margin, 0, margin, 0);
            rows[r].setLayoutParams(rowParams);
            rows[r].setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        }
        // The height is five rows of key height plus top and bottom margins, e.g. 5 * (125 + 12) =
        // 685 px.
        keypadHeight = rowCount * (keyHeight + 2 * margin);
    }

    /**
     * Back to the letter keys.
     */
    @Override
    public final void switchMode() {
        // Clears both flags directly instead of toggling them as the base class does.
        shifted = false;
        symbolMode = false;
        refreshLabels();
    }

    @Override
    public final void onClick(View view) {
        // The table is picked before shift is cleared, so a shifted press still sends the
        // upper-case letter.
        String[][] labels = symbolMode ? symbolLabels : (shifted ? upperLabels : lowerLabels);
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < charKeys[r].length; c++) {
                // Matched by identity; a view that is not one of charKeys sends nothing.
                if (charKeys[r][c] == view) {
                    if (shifted) {
                        shifted = false;
                        refreshLabels();
                    }
                    activity.onCharInput(labels[r][c]);
                    return;
                }
            }
        }
    }
}
