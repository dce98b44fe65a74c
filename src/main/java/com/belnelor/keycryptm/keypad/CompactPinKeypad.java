/*
 * Builds and lays out a numeric keypad for an IxCustomInputActivity: a spacer row above four rows
 * of three keys, with the digit layout reshuffled on each layout pass. Two stacked panels have
 * matching rows. buttonPanel holds the clickable KeyButtons, and iconPanel, added later to the
 * same RelativeLayout, holds ImageViews drawn over them, with each button and icon at the same row
 * and column sized alike. layoutKeys sizes the keys from the screen and resources, shuffles
 * digitOrder and calls refreshDigits to place ten digit icons and spoken labels. refreshIcons runs
 * that, then sets the remap and delete icons and, unless isHidden(2), a hide button in the spacer
 * row. onClick maps a tapped button back through digitOrder and passes the digit to the activity's
 * onCharInput.
 */
package com.belnelor.keycryptm.keypad;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.util.KeyLabelProvider;
import com.belnelor.keycryptm.util.ScreenMetrics;

/**
 * digitOrder is the state these methods share: layoutKeys fills it, refreshDigits reads it to
 * place icons and labels, and onClick reads it to turn a tap into a digit. It is assigned nowhere
 * else, so layoutKeys must run before the first digit tap.
 */
public final class CompactPinKeypad extends KeypadBase implements View.OnClickListener {
    private final int rowCount = 5;
    private final int columnCount = 3;
    /**
     * Indexed [row][column], and only rows 1-4 hold keys. Row 0 of this array, of keyIcons and of
     * both row arrays stays null because the first row is a spacer.
     */
    private KeyButton[][] keyButtons;
    private KeyLabelProvider labelProvider;
    private LinearLayout[] rowContainers;
    /**
     * Parallel to keyButtons with the same indexes; these images show the digit and function
     * symbols over the buttons.
     */
    private ImageView[][] keyIcons;
    private LinearLayout[] iconRowContainers;
    /**
     * leftSpacer is row 0 of buttonPanel and rightSpacer is row 0 of iconPanel. refreshIcons puts
     * the hide button in the first and an invisible view of the same size in the second.
     */
    private RelativeLayout leftSpacer;
    private RelativeLayout rightSpacer;
    private LinearLayout buttonPanel;
    private LinearLayout iconPanel;
    private int keyHeight;
    private int marginHeight;
    private int marginWidth;
    private int[] digitOrder;
    private boolean isPortrait;
    private final int digitCount = 10;
    private final int gapUnitSix = 6;
    private final int gapUnitFive = 5;
    private final int rowPadFive = 5;
    private final int rowPadThree = 3;
    private final int slotSeven = 7;
    private final int slotTwo = 2;

    public CompactPinKeypad(IxCustomInputActivity inputActivity) {
        super(inputActivity);
        this.activity = inputActivity;
        this.labelProvider = new KeyLabelProvider(this.activity);
        this.rowContainers = new LinearLayout[5];
        this.keyButtons = new KeyButton[5][3];
        this.iconRowContainers = new LinearLayout[5];
        this.keyIcons = new ImageView[5][3];
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        LinearLayout layout_container = new LinearLayout(context);
        layout_container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        LinearLayout layout_container2 = new LinearLayout(context);
        layout_container2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.buttonPanel = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, keyboardHeight);
        this.buttonPanel.setLayoutParams(params);
        this.buttonPanel.setOrientation(1);
        this.iconPanel = new LinearLayout(context);
        this.iconPanel.setLayoutParams(params);
        this.iconPanel.setOrientation(1);
        // Touches that reach the panel itself rather than a key, such as in the margins, are
        // reported as handled, so they go no further up the view tree.
        this.buttonPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Margins are pixel dimensions truncated to int. A value that truncates to 0 falls back to
        // 6 px wide and 5 px high.
        this.marginWidth = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_margin_width", "dimen", this.packageName));
        this.marginHeight = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_margin_height", "dimen", this.packageName));
        if (this.marginWidth == 0) {
            this.marginWidth = 6;
        }
        if (this.marginHeight == 0) {
            this.marginHeight = 5;
        }
        int id = this.resources.getIdentifier("zix_num_keypad_bg", "color", this.packageName);
        // Row 0 becomes an empty weighted spacer in each panel, with no background. Rows 1-4 each
        // get a horizontal row of three buttons and, in iconPanel, a matching row of three icons.
        for (int r = 0; r < 5; r++) {
            if (r == 0) {
                LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(-1, -1);
                row_params.weight = 1.0f;
                this.leftSpacer = new RelativeLayout(context);
                this.leftSpacer.setLayoutParams(row_params);
                this.buttonPanel.addView(this.leftSpacer);
                this.rightSpacer = new RelativeLayout(context);
                this.rightSpacer.setLayoutParams(row_params);
                this.iconPanel.addView(this.rightSpacer);
            } else {
                // One params object serves both the button row and the icon row, so the two panels
                // keep the same row geometry.
                LinearLayout.LayoutParams row_params2 = new LinearLayout.LayoutParams(-1, -1);
                row_params2.weight = 1.0f;
                this.rowContainers[r] = new LinearLayout(context);
                this.rowContainers[r].setLayoutParams(row_params2);
                this.rowContainers[r].setOrientation(0);
                // An id of 0 means the color resource was not found, and each key row then gets
                // the fixed gray instead.
                if (id != 0) {
                    this.rowContainers[r].setBackgroundResource(id);
                } else {
                    this.rowContainers[r].setBackgroundColor(Color.parseColor("#FFADB2B9"));
                }
                this.buttonPanel.addView(this.rowContainers[r]);
                this.iconRowContainers[r] = new LinearLayout(context);
                this.iconRowContainers[r].setLayoutParams(row_params2);
                this.iconRowContainers[r].setOrientation(0);
                this.iconPanel.addView(this.iconRowContainers[r]);
                for (int c = 0; c < 3; c++) {
                    this.keyButtons[r][c] = new KeyButton(context);
                    this.keyButtons[r][c].setBackgroundResource(resourceId("zix_num_btn_press"));
                    // Every key, including the two function keys of the last row, gets this class
                    // as its click listener.
                    this.keyButtons[r][c].setOnClickListener(this);
                    this.rowContainers[r].addView(this.keyButtons[r][c]);
                    this.keyIcons[r][c] = new ImageView(context);
                    this.iconRowContainers[r].addView(this.keyIcons[r][c]);
                }
            }
        }
        // Columns 0 and 2 of the last row are the function keys stored in the base fields
        // remapButton and deleteButton. The middle key of that row carries the tenth digit.
        this.remapButton = this.keyButtons[4][0];
        this.keyButtons[4][0].setBackgroundResource(resourceId("zix_num_done_btn_press"));
        this.deleteButton = this.keyButtons[4][2];
        this.keyButtons[4][2].setBackgroundResource(resourceId("zix_num_done_btn_press"));
        this.keyButtons[4][0].setContentDescription(KeyLabelProvider.getLabel(this.activity, "zix_funckey_remap") + getAccessibilitySuffix());
        this.keyButtons[4][2].setContentDescription(KeyLabelProvider.getLabel(this.activity, "zix_funckey_backspace") + getAccessibilitySuffix());
        // Each panel sits in its own full-width container, and both containers go into one
        // RelativeLayout with no placement rules, so iconPanel, added second, is drawn on top of
        // buttonPanel.
        layout_container2.addView(this.buttonPanel);
        layout_container.addView(this.iconPanel);
        layout.addView(layout_container2);
        layout.addView(layout_container);
        addView(layout);
    }

    /**
     * Walks the twelve slots of rows 1-4 in row order with a running digitIndex. Slots 0-8 fill
     * rows 1-3, e.g. row 2 column 1 takes digitOrder[4]. In row 4, column 0 is reached with
     * digitIndex 9, and columns 1 and 2 then only advance the index past 10, leaving the function
     * keys untouched.
     */
    private void refreshDigits() {
        int digitIndex = 0;
        for (int r = 0; r < 5; r++) {
            if (r != 0) {
                for (int c = 0; c < 3; c++) {
                    if (digitIndex >= 10) {
                        digitIndex++;
                    } else {
                        // The tenth digit goes to the middle key of the last row
                        if (9 == digitIndex) {
                            this.keyIcons[r][c + 1].setImageResource(resourceId("zix_num_" + this.digitOrder[digitIndex]));
                            this.keyIcons[r][c + 1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else {
                            this.keyIcons[r][c].setImageResource(resourceId("zix_num_" + this.digitOrder[digitIndex]));
                            this.keyIcons[r][c].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                        // The label comes from the digit value, not the slot position, so the
                        // spoken text matches the icon shown.
                        String num_str = this.labelProvider.getSpokenText(this.activity, String.valueOf(this.digitOrder[digitIndex])).toString();
                        if (r < 4) {
                            this.keyButtons[r][c].setContentDescription(num_str + getAccessibilitySuffix());
                        } else {
                            this.keyButtons[4][1].setContentDescription(num_str + getAccessibilitySuffix());
                        }
                        digitIndex++;
                    }
                }
            }
        }
    }

    @Override
    public final void refreshIcons() {
        // layoutKeys runs first so that keyHeight, isPortrait and the shuffled digits are current
        // before the hide button is sized from them.
        layoutKeys();
        this.keyIcons[4][0].setImageResource(resourceId("zix_num_re"));
        this.keyIcons[4][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.keyIcons[4][2].setImageResource(resourceId("zix_num_del"));
        this.keyIcons[4][2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (!isHidden(2)) {
            // Both spacers are cleared before a new hide button is added, so repeated calls do not
            // stack buttons.
            this.leftSpacer.removeAllViews();
            this.rightSpacer.removeAllViews();
            KeyButton hideButton = new KeyButton(context);
            // w is the key width computed in layoutKeys. On a 1080 px wide screen with 6 px
            // margins, w = (1080 - 48) / 3 = 344, which gives a right margin of 57 in portrait or
            // 114 in landscape.
            int w = (ScreenMetrics.getSize(context).x - (this.marginWidth << 3)) / 3;
            // The button is 4/3 of keyHeight wide and 86/108 of it high; with keyHeight 204 that
            // is 272 by 162 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((this.keyHeight << 2) / 3, (this.keyHeight * 86) / 108);
            params.rightMargin = this.isPortrait ? w / 6 : w / 3;
            // Rules 12 and 11 are ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, pinning the button
            // to the lower right of the spacer, inset by rightMargin.
            params.addRule(12);
            params.addRule(11);
            hideButton.setLayoutParams(params);
            hideButton.setBackgroundResource(resourceId("zix_num_hide"));
            hideButton.setContentDescription(KeyLabelProvider.getLabel(this.activity, "zix_funckey_hide") + getAccessibilitySuffix());
            hideButton.setOnClickListener(new CompactPinKeypadHideListener(this));
            this.leftSpacer.addView(hideButton);
            // The iconPanel spacer gets an INVISIBLE (4) view with the same params, so it takes up
            // the button's space without drawing over it.
            View space = new View(context);
            space.setLayoutParams(params);
            space.setVisibility(4);
            this.rightSpacer.addView(space);
        }
    }

    @Override
    public final void layoutKeys() {
        // Sizes everything from the current screen and orientation, then reshuffles digitOrder and
        // redraws the digits, so each call also changes the digit layout.
        Point screen_size = ScreenMetrics.getSize(context);
        int total_key_width = (screen_size.x - (this.marginWidth << 3)) / 3;
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
        this.isPortrait = this.resources.getConfiguration().orientation == 1;
        if (this.isPortrait) {
            int w_rate = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_width_portrait_rate", "dimen", this.packageName));
            int h_rate = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_height_portrait_rate", "dimen", this.packageName));
            // If either rate truncates to 0, key height falls back to 3/5 of key width in
            // portrait, or 2/7 in landscape. Division comes before multiplication: a width of 344
            // gives (344 / 5) * 3 = 204.
            if (w_rate == 0 || h_rate == 0) {
                this.keyHeight = (total_key_width / 5) * 3;
            } else {
                this.keyHeight = (total_key_width / w_rate) * h_rate;
            }
        } else {
            int w_rate2 = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_width_landscape_rate", "dimen", this.packageName));
            int h_rate2 = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_height_landscape_rate", "dimen", this.packageName));
            if (w_rate2 == 0 || h_rate2 == 0) {
                this.keyHeight = (total_key_width / 7) << 1;
            } else {
                this.keyHeight = (total_key_width / w_rate2) * h_rate2;
            }
        }
        // The height is five key heights, one per row including the spacer row, plus eight
        // vertical margins. keyHeight 204 with a 5 px margin gives 1020 + 40 = 1060.
        this.keyboardHeight = (this.keyHeight * 5) + (this.marginHeight << 3);
        if (!this.isPortrait) {
            // In landscape the keypad is capped at a percentage of screen height: 60, unless this
            // resource gives a nonzero value. On a 1920 by 1080 screen, keyHeight is (624 / 7) * 2
            // = 178 and the height 930 exceeds the cap of 648, so keyHeight becomes (648 - 40) / 5
            // = 121.
            int landscape_rate = this.resources.getInteger(this.resources.getIdentifier("rate_landscape_height", "integer", this.packageName));
            int max_height = 60;
            if (landscape_rate != 0) {
                max_height = landscape_rate;
            }
            int screen_height = screen_size.y;
            int max_height2 = (screen_height * max_height) / 100;
            if (this.keyboardHeight > max_height2) {
                this.keyboardHeight = max_height2;
                this.keyHeight = (max_height2 - (this.marginHeight << 3)) / 5;
            }
        }
        // The panels get LinearLayout params because each one sits in a LinearLayout container.
        this.buttonPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, this.keyboardHeight));
        this.iconPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, this.keyboardHeight));
        for (int x = 0; x < 5; x++) {
            if (x != 0) {
                for (int y = 0; y < 3; y++) {
                    // Zero width with weight 1 shares each row equally among its three keys. A
                    // slot's button and icon share this params object, so the icon sits exactly on
                    // its button.
                    LinearLayout.LayoutParams key_params = new LinearLayout.LayoutParams(0, this.keyHeight);
                    key_params.setMargins(this.marginWidth, this.marginHeight, this.marginWidth, this.marginHeight);
                    key_params.weight = 1.0f;
                    this.keyButtons[x][y].setLayoutParams(key_params);
                    this.keyIcons[x][y].setLayoutParams(key_params);
                }
            }
        }
        // The result is read at indexes 0-9 by refreshDigits and onClick, so it needs at least ten
        // entries.
        this.digitOrder = ScreenMetrics.shuffle(10);
        refreshDigits();
    }

    @Override
    public final void onClick(View view) {
        for (int r = 0; r < 5; r++) {
            if (r != 0) {
                for (int c = 0; c < 3; c++) {
                    if (this.keyButtons[r][c] == view) {
                        // In rows 1-3 the entry is (r - 1) * 3 + c, e.g. row 3 column 2 reads
                        // digitOrder[8]. In row 4 the tenth entry, digitOrder[9], is read: the
                        // digit that refreshDigits put on the middle key.
                        String num_str = String.valueOf(4 == r ? this.digitOrder[9] : this.digitOrder[((r - 1) * 3) + c]);
                        this.activity.onCharInput(num_str);
                        return;
                    }
                }
            }
        }
    }
}
