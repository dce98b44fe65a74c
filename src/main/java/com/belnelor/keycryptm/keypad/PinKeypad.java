/*
 * Builds a numeric keypad for an IxCustomInputActivity with three rows of four digit slots above a
 * delete key and a done key. Ten slots carry the digits 0-9 in ascending order, and two slots
 * picked from ScreenMetrics.shuffle(12) are blank gaps. buttonPanel holds the clickable
 * KeyButtons, and iconPanel, added later to the same RelativeLayout, holds ImageViews drawn on
 * top, with each button and its icon given the same layout params. layoutKeys sizes the keys,
 * picks new gap positions into digitOrder and calls refreshDigits, which sets each slot's icon,
 * clickability and accessibility; refreshIcons runs that, then sets the delete and done icons.
 * onClick sends a tapped digit to onCharInput, and the done key performs a click on focusView.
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
 * digitOrder links the methods: layoutKeys writes it, refreshDigits draws the slots from it, and
 * onClick maps taps through it. It is assigned only in layoutKeys, which must therefore run before
 * the first digit tap.
 */
public final class PinKeypad extends KeypadBase implements View.OnClickListener {
    private final int columnCount = 4;
    /**
     * Holds one entry per slot of rows 0-2 in row order, where slot = row * 4 + column. Values 0-9
     * are digits and 10 marks a gap.
     */
    private int[] digitOrder;
    private ImageView[][] keyIcons;
    /**
     * A 4 by 4 array in which row 3 fills only columns 0 and 1. [3][2] and [3][3] stay null, so
     * any loop over row 3 must stop at column 1.
     */
    private KeyButton[][] keyButtons;
    private KeyLabelProvider labelProvider;
    private LinearLayout[] iconRowContainers;
    private LinearLayout[] rowContainers;
    private int keyHeight;
    private int marginHeight;
    private int marginWidth;
    private LinearLayout buttonPanel;
    private LinearLayout iconPanel;
    private boolean isPortrait;
    private final int rowCount = 4;
    private final int digitCount = 12;
    private final int gapUnitSix = 6;
    private final int gapUnitFive = 5;
    private final int rowPadFive = 5;
    private final int rowPadThree = 3;
    private final int slotSeven = 7;
    private final int slotTwo = 2;

    public PinKeypad(IxCustomInputActivity inputActivity) {
        super(inputActivity);
        this.activity = inputActivity;
        this.labelProvider = new KeyLabelProvider(this.activity);
        this.rowContainers = new LinearLayout[4];
        this.keyButtons = new KeyButton[4][4];
        this.iconRowContainers = new LinearLayout[4];
        this.keyIcons = new ImageView[4][4];
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(-1, -2);
        layout.setLayoutParams(layout_params);
        LinearLayout layout2 = new LinearLayout(context);
        LinearLayout.LayoutParams layout_params2 = new LinearLayout.LayoutParams(-1, -2);
        layout2.setLayoutParams(layout_params2);
        LinearLayout layout3 = new LinearLayout(context);
        LinearLayout.LayoutParams layout_params3 = new LinearLayout.LayoutParams(-1, -2);
        layout3.setLayoutParams(layout_params3);
        this.buttonPanel = new LinearLayout(context);
        RelativeLayout.LayoutParams keypad_params = new RelativeLayout.LayoutParams(-1, keyboardHeight);
        this.buttonPanel.setLayoutParams(keypad_params);
        this.buttonPanel.setOrientation(1);
        this.iconPanel = new LinearLayout(context);
        this.iconPanel.setLayoutParams(keypad_params);
        this.iconPanel.setOrientation(1);
        // When the color is not found (id 0), the whole button panel gets a fixed gray. The color
        // fills behind every row at once, not row by row.
        int id = this.resources.getIdentifier("zix_num_keypad_bg", "color", this.packageName);
        if (id != 0) {
            this.buttonPanel.setBackgroundResource(id);
        } else {
            this.buttonPanel.setBackgroundColor(Color.parseColor("#FFADB2B9"));
        }
        // Touches that land on the panel between keys are reported as handled, so they go no
        // further up the view tree.
        this.buttonPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Margins are truncated to int pixels. A value of 0 falls back to 6 px wide and 5 px high.
        this.marginWidth = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_margin_width", "dimen", this.packageName));
        this.marginHeight = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_margin_height", "dimen", this.packageName));
        if (this.marginWidth == 0) {
            this.marginWidth = 6;
        }
        if (this.marginHeight == 0) {
            this.marginHeight = 5;
        }
        for (int r = 0; r < 4; r++) {
            // Each row is inset by marginWidth on both sides. The same params object is used for
            // the button row and the icon row, so both panels line up.
            LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(-1, -1);
            row_params.weight = 1.0f;
            row_params.setMargins(this.marginWidth, 0, this.marginWidth, 0);
            this.rowContainers[r] = new LinearLayout(context);
            this.rowContainers[r].setLayoutParams(row_params);
            this.rowContainers[r].setOrientation(0);
            this.buttonPanel.addView(this.rowContainers[r]);
            this.iconRowContainers[r] = new LinearLayout(context);
            this.iconRowContainers[r].setLayoutParams(row_params);
            this.iconRowContainers[r].setOrientation(0);
            this.iconPanel.addView(this.iconRowContainers[r]);
            for (int c = 0; c < columnCount; c++) {
                // Rows 0-2 get four digit slots each, twelve in all. Row 3 gets only the delete
                // key at column 0 and the done key at column 1.
                if (r < 3) {
                    this.keyButtons[r][c] = new KeyButton(context);
                    this.keyButtons[r][c].setBackgroundResource(resourceId("zix_num_btn_press"));
                    this.keyButtons[r][c].setOnClickListener(this);
                    this.rowContainers[r].addView(this.keyButtons[r][c]);
                    this.keyIcons[r][c] = new ImageView(context);
                    this.iconRowContainers[r].addView(this.keyIcons[r][c]);
                } else if (r == 3 && c == 0) {
                    this.keyButtons[r][c] = new KeyButton(context);
                    // The delete key gets no click listener here; it is stored in the base field
                    // deleteButton below.
                    this.keyButtons[r][c].setBackgroundResource(resourceId("zix_num_del_btn_press"));
                    this.rowContainers[r].addView(this.keyButtons[r][c]);
                    this.keyIcons[r][c] = new ImageView(context);
                    this.iconRowContainers[r].addView(this.keyIcons[r][c]);
                } else if (r == 3 && c == 1) {
                    this.keyButtons[r][c] = new KeyButton(context);
                    this.keyButtons[r][c].setBackgroundResource(resourceId("zix_num_done_btn_press"));
                    this.keyButtons[r][c].setOnClickListener(this);
                    this.rowContainers[r].addView(this.keyButtons[r][c]);
                    this.keyIcons[r][c] = new ImageView(context);
                    this.iconRowContainers[r].addView(this.keyIcons[r][c]);
                }
            }
        }
        this.deleteButton = this.keyButtons[3][0];
        // This replaces the listener set on the done key in the loop, since a View keeps only one
        // OnClickListener. A done tap therefore clicks focusView instead of reaching onClick.
        this.keyButtons[3][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PinKeypad.this.focusView.performClick();
            }
        });
        this.keyButtons[3][0].setContentDescription(KeyLabelProvider.getLabel(this.activity, "zix_funckey_backspace") + getAccessibilitySuffix());
        this.keyButtons[3][1].setContentDescription(KeyLabelProvider.getLabel(this.activity, "zix_activity_done_button") + getAccessibilitySuffix());
        layout2.addView(this.buttonPanel);
        layout3.addView(this.iconPanel);
        layout.addView(layout2);
        layout.addView(layout3);
        addView(layout);
    }

    /**
     * A value below 10 gets its spoken digit plus the accessibility suffix and, in rows 0-2,
     * importance 1 (yes). Both label and importance are set on every call because a slot can
     * switch between digit and gap between shuffles.
     */
    private void setKeyDescription(int r, int c, int i) {
        if (i < 10) {
            String num_str = this.labelProvider.getSpokenText(this.activity, String.valueOf(i)).toString();
            if (r < 3) {
                this.keyButtons[r][c].setContentDescription(num_str + getAccessibilitySuffix());
                this.keyButtons[r][c].setImportantForAccessibility(1);
            }
            return;
        }
        // Gap keys are hidden from accessibility services
        this.keyButtons[r][c].setContentDescription((CharSequence) null);
        this.keyButtons[r][c].setImportantForAccessibility(2);
    }

    /**
     * Walks the twelve slots in row order, so digitIndex equals row * 4 + column, the same index
     * onClick uses. Digit slots are made clickable again because a previous pass may have made
     * them gaps.
     */
    private void refreshDigits() {
        int digitIndex = 0;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < this.columnCount; c++) {
                if (this.digitOrder[digitIndex] < 10) {
                    this.keyIcons[r][c].setImageResource(resourceId("zix_num_" + this.digitOrder[digitIndex]));
                    this.keyIcons[r][c].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    this.keyButtons[r][c].setClickable(true);
                } else {
                    int resId = resourceId("zix_num_gap");
                    // Without a gap drawable the button and its icon are made INVISIBLE, keeping
                    // their space so the other keys do not shift. layoutKeys sets them visible
                    // again before the next shuffle.
                    if (resId == 0) {
                        this.keyButtons[r][c].setVisibility(4);
                        this.keyIcons[r][c].setVisibility(4);
                    } else {
                        this.keyIcons[r][c].setImageResource(resId);
                        this.keyIcons[r][c].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        this.keyIcons[r][c].setClickable(false);
                    }
                    // Gap buttons stop taking clicks in both branches; onClick also ignores the
                    // value 10 as a second check.
                    this.keyButtons[r][c].setClickable(false);
                }
                setKeyDescription(r, c, this.digitOrder[digitIndex]);
                digitIndex++;
            }
        }
    }

    @Override
    public final void refreshIcons() {
        // layoutKeys runs first, so the digit slots and sizes are current before the delete and
        // done icons are set.
        layoutKeys();
        this.keyIcons[3][0].setImageResource(resourceId("zix_num_del"));
        this.keyIcons[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.keyIcons[3][1].setImageResource(resourceId("zix_num_done"));
        this.keyIcons[3][1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public final void layoutKeys() {
        Point screen_size = ScreenMetrics.getSize(context);
        int screen_width = screen_size.x;
        int screen_height = screen_size.y;
        // There are ten margins per row: two from the row params plus two for each of the four
        // keys. A 1080 px wide screen with 6 px margins gives (1080 - 60) / 4 = 255.
        int total_key_width = (screen_width - (this.marginWidth * 10)) / 4;
        this.isPortrait = this.resources.getConfiguration().orientation == 1;
        if (this.isPortrait) {
            int w_rate = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_width_portrait_rate", "dimen", this.packageName));
            int h_rate = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_height_portrait_rate", "dimen", this.packageName));
            // If either rate truncates to 0, the defaults are 3/5 in portrait and 2/7 in
            // landscape, with division first: (255 / 5) * 3 = 153.
            if (w_rate == 0 || h_rate == 0) {
                this.keyHeight = (total_key_width / 5) * 3;
            } else {
                this.keyHeight = (total_key_width / w_rate) * h_rate;
            }
        } else {
            int w_rate = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_width_landscape_rate", "dimen", this.packageName));
            int h_rate = (int) this.resources.getDimension(this.resources.getIdentifier("num_key_height_landscape_rate", "dimen", this.packageName));
            if (w_rate == 0 || h_rate == 0) {
                this.keyHeight = (total_key_width / 7) << 1;
            } else {
                this.keyHeight = (total_key_width / w_rate) * h_rate;
            }
        }
        // The height is four key heights plus eight vertical margins: keyHeight 153 and a 5 px
        // margin give 612 + 40 = 652.
        this.keyboardHeight = (this.keyHeight << 2) + (this.marginHeight << 3);
        if (!this.isPortrait) {
            // The landscape cap is a percentage of screen height, 60 unless the resource is
            // nonzero. On a 1920 by 720 screen, keyHeight is (465 / 7) * 2 = 132 and the height
            // 568 exceeds 432, so keyHeight becomes (432 - 40) / 4 = 98.
            int landscape_rate = this.resources.getInteger(this.resources.getIdentifier("rate_landscape_height", "integer", this.packageName));
            int max_height = 60;
            if (landscape_rate != 0) {
                max_height = landscape_rate;
            }
            int max_height2 = (screen_height * max_height) / 100;
            if (this.keyboardHeight > max_height2) {
                this.keyboardHeight = max_height2;
                this.keyHeight = (max_height2 - (this.marginHeight << 3)) / 4;
            }
        }
        this.buttonPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, this.keyboardHeight));
        this.iconPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, this.keyboardHeight));
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // This covers only the twelve digit slots plus the delete and done keys.
                // Visibility 0 (VISIBLE) undoes the INVISIBLE state left on slots that were gaps.
                if (x < 3 || 3 == x && y < 2) {
                    LinearLayout.LayoutParams key_params = new LinearLayout.LayoutParams(0, this.keyHeight);
                    key_params.setMargins(this.marginWidth, this.marginHeight, this.marginWidth, this.marginHeight);
                    key_params.weight = 1.0f;
                    this.keyButtons[x][y].setLayoutParams(key_params);
                    this.keyButtons[x][y].setVisibility(0);
                    this.keyIcons[x][y].setLayoutParams(key_params);
                    this.keyIcons[x][y].setVisibility(0);
                }
            }
        }
        // Two of the twelve slots become gaps (10); the rest get digits 0-9 in order
        this.digitOrder = new int[12];
        int[] rnd_pos = ScreenMetrics.shuffle(12);
        for (int i = 0; i < 2; i++) {
            this.digitOrder[rnd_pos[i]] = 10;
        }
        // Each gap seen so far lowers the digit of later slots by one. With gaps at slots 3 and 7,
        // digitOrder becomes 0,1,2,10,3,4,5,10,6,7,8,9.
        int gap_count = 0;
        for (int i2 = 0; i2 < 12; i2++) {
            if (10 == this.digitOrder[i2]) {
                gap_count++;
            } else {
                this.digitOrder[i2] = i2 - gap_count;
            }
        }
        refreshDigits();
    }

    @Override
    public final void onClick(View view) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < this.columnCount; c++) {
                if (this.keyButtons[r][c] == view) {
                    // r << 2 is r * 4, matching the slot order of refreshDigits; for example, row
                    // 1 column 2 reads slot 6.
                    int index = this.digitOrder[(r << 2) + c];
                    // A gap slot holds 10, so a tap that gets through sends nothing.
                    if (index < 10) {
                        this.activity.onCharInput(String.valueOf(index));
                        return;
                    }
                }
            }
        }
    }
}
