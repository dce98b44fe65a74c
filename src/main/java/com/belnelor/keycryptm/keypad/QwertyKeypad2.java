/*
 * Builds an on-screen QWERTY keypad of five rows whose key pictures sit on an image layer above a
 * grid of buttons, and which shifts a few randomly chosen keys in the first four rows right by
 * half a key on every layout pass. computeLayout derives key sizes from the screen, resets and
 * re-randomizes the indents, then has computeKeyPositions fill the pixel tables rowBounds and
 * keyLefts. updateKeyImages, showKeyPreview, keyRowAt and keyColumnAt all read those tables, so
 * computeLayout must run before any of them. A touch layer maps each touch to a row and column,
 * shows a preview tile while the finger is down and clicks the matching button on release; onClick
 * then sends the character for the current mode. The shift and symbol flags are kept in step with
 * the key images and spoken descriptions by toggleShift and toggleSymbolMode.
 */
package com.belnelor.keycryptm.keypad;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.util.KeyBitmapFactory;
import com.belnelor.keycryptm.util.KeyLabelProvider;
import com.belnelor.keycryptm.util.ScreenMetrics;

public final class QwertyKeypad2 extends KeypadBase implements View.OnClickListener {
    private final int rowCount;
    private final int maxKeysPerRow;
    /**
     * Key count of each row from top to bottom; every loop over a row stops here, so slots past it
     * in the 5 by 10 arrays stay null.
     */
    private final int[] keysPerRow;
    /**
     * A one-character label marks a key that types text and gets its own image; longer labels mark
     * function keys. The label length also picks the key width in computeLayout: 2 gives double
     * width, 3 triple, and 5 the wide space key.
     */
    private final String[][] lowerKeys;
    private final String[][] upperKeys;
    /**
     * Read by the same row and column as lowerKeys when symbol mode is on; the function labels sit
     * in the same slots.
     */
    private final String[][] symbolKeys;
    private LinearLayout keypadLayout;
    private int keyWidth;
    private int keyHeight;
    private int keyMarginWidth;
    private int keyMarginHeight;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout imageLayer;
    private QwertyNumKeyButton[][] keyButtons;
    private ImageView[][] keyImages;
    private QwertyNumKeyButton shiftButton;
    private QwertyNumKeyButton modeButton;
    private QwertyNumKeyButton spaceButton;
    private int doubleKeyWidth;
    private int tripleKeyWidth;
    /**
     * Screen y of the first key, written by the layout listener through setKeypadTop and added to
     * preview tile positions.
     */
    private int keypadTop;
    /**
     * Left edge in pixels of each key before any indent; an indented key is drawn keyWidth / 2 +
     * keyMarginWidth further right.
     */
    private int[][] keyLefts;
    /**
     * Per row, the top and bottom y in pixels inside the keypad, used both to place images and for
     * hit testing in keyRowAt.
     */
    private int[][] rowBounds;
    /**
     * Which keys were shifted right in the last computeLayout; null until computeLayout has run.
     */
    private Boolean[][] indented;
    private boolean portrait;
    private LinearLayout[] rowLayouts;
    /**
     * For rows 0 to 3, pickRandomIndices gets randomRowSize plus one as its size, and
     * randomKeyCount says how many of the picked indices are tried.
     */
    private final int[] randomRowSize;
    private final int[] randomKeyCount;
    private final int modeNormal;
    private final int modeShifted;
    private final int stateDefault;
    private final int stateShifted;
    private final int stateSpecial;
    private final int fifthRowIndex;
    private final int deleteKeyIndex;
    private final int portraitRatioWidth;
    private final int portraitRatioHeight;
    private final int landscapeRatioWidth;
    private final int landscapeRatioHeight;
    private KeyLabelProvider resolver;
    /**
     * Kept so the listener on the first key is attached only once, even though computeLayout runs
     * again.
     */
    private View.OnLayoutChangeListener keypadTopListener;


    /**
     * Builds the button grid and the image layer but sets no sizes; widths, heights and pictures
     * are applied later by computeLayout.
     */
    public QwertyKeypad2(IxCustomInputActivity input) {
        super(input);


        this.rowCount = 5;
        this.maxKeysPerRow = 10;
        this.keysPerRow = new int[]{10, 10, 9, 9, 4};
        this.lowerKeys = new String[][]{{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"}, {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"}, {"a", "s", "d", "f", "g", "h", "j", "k", "l"}, {"sh", "z", "x", "c", "v", "b", "n", "m", "bs"}, {"trm", "space", "rdm", "hide"}};
        this.upperKeys = new String[][]{{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"}, {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"}, {"A", "S", "D", "F", "G", "H", "J", "K", "L"}, {"sh", "Z", "X", "C", "V", "B", "N", "M", "bs"}, {"trm", "space", "rdm", "hide"}};
        this.symbolKeys = new String[][]{{"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"}, {"`", "~", "-", "_", "=", "+", "[", "]", "{", "}"}, {";", ":", "'", "\"", "<", ">", "/", "\\", "|"}, {"sh", "€", "£", "¥", "₩", ",", ".", "?", "bs"}, {"trm", "space", "rdm", "hide"}};
        this.randomRowSize = new int[]{10, 10, 9, 7};
        this.randomKeyCount = new int[]{2, 2, 4, 2};
        this.modeNormal = 0;
        this.modeShifted = 1;
        this.stateDefault = 0;
        this.stateShifted = 1;
        this.stateSpecial = 2;
        this.fifthRowIndex = 5;
        this.deleteKeyIndex = 8;
        this.portraitRatioWidth = 82;
        this.portraitRatioHeight = 56;
        this.landscapeRatioWidth = 41;
        this.landscapeRatioHeight = 56;


        this.activity = input;
        // Both flags start off, so the first computeLayout draws the lower-case images.
        this.shifted = false;
        this.symbolMode = false;
        this.resolver = new KeyLabelProvider(this.activity);
        RelativeLayout container = new RelativeLayout(this.context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        LinearLayout wrapper = new LinearLayout(this.context);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.rowBounds = new int[5][2];
        this.keyLefts = new int[5][10];
        this.rowLayouts = new LinearLayout[5];
        this.keyButtons = new QwertyNumKeyButton[5][10];
        this.keyImages = new ImageView[5][10];
        this.keypadLayout = new LinearLayout(this.context);
        this.keypadLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.keypadLayout.setOrientation(LinearLayout.VERTICAL);
        // A zero identifier means the color resource is absent, so a fixed gray is used instead.
        int bgId = this.resources.getIdentifier("zix_qwerty_keypad_bg", "color", packageName);
        if (bgId != 0) {
            this.keypadLayout.setBackgroundResource(bgId);
        } else {
            this.keypadLayout.setBackgroundColor(Color.parseColor("#FFADB2B9"));
        }

        // consume touches on the keypad background
        this.keypadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.keyMarginWidth = (int) this.resources.getDimension(this.resources.getIdentifier("qwerty_key_margin_width", "dimen", packageName));
        this.keyMarginHeight = (int) this.resources.getDimension(this.resources.getIdentifier("qwerty_key_margin_height", "dimen", packageName));
        // A zero size from the resources falls back to 5 and 8 pixels.
        if (this.keyMarginWidth == 0)
            this.keyMarginWidth = 5;
        if (this.keyMarginHeight == 0)
            this.keyMarginHeight = 8;

        // Each row gets weight 1 and MATCH_PARENT height, so the five rows share the keypad height
        // equally; computeLayout later reads row 0's height of -1 as the key height.
        for (int i = 0; i < 5; ++i) {
            this.rowLayouts[i] = new LinearLayout(this.context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -1);
            rowParams.weight = 1.0F;
            rowParams.setMargins(this.keyMarginWidth, 0, this.keyMarginWidth, 0);
            this.rowLayouts[i].setLayoutParams(rowParams);
            this.rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            this.keypadLayout.addView(this.rowLayouts[i]);
            for (int j = 0; j < this.keysPerRow[i]; ++j) {
                // The second argument is true only for the digit row.
                this.keyButtons[i][j] = new QwertyNumKeyButton(this.context, i == 0);
                this.keyButtons[i][j].setOnClickListener(this);
                this.rowLayouts[i].addView(this.keyButtons[i][j]);
            }
        }
        // Function keys take fixed grid slots: delete (3,8), shift (3,0), mode (4,0), space (4,1),
        // remap (4,2) and hide (4,3). The listeners set below replace the shared onClick for
        // shift, mode, space and hide, while delete and remap keep it.
        this.deleteButton = this.keyButtons[3][8];
        this.deleteButton.setBackgroundResource(this.getResId("zix_qwerty_del_btn_press"));
        this.shiftButton = this.keyButtons[3][0];
        this.shiftButton.setBackgroundResource(this.getResId("zix_qwerty_shift_btn_press"));
        this.shiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                QwertyKeypad2.this.toggleShift();
            }
        });
        this.modeButton = this.keyButtons[4][0];
        this.modeButton.setBackgroundResource(this.getResId("zix_qwerty_mode_btn_press"));
        this.modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                QwertyKeypad2.this.toggleSymbolMode();
            }
        });
        this.spaceButton = this.keyButtons[4][1];
        this.spaceButton.setBackgroundResource(this.getResId("zix_qwerty_space_btn_press"));
        this.spaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                QwertyKeypad2.this.sendText(" ");
            }
        });
        this.remapButton = this.keyButtons[4][2];
        this.remapButton.setBackgroundResource(this.getResId("zix_qwerty_remap_btn_press"));
        this.keyButtons[4][3].setBackgroundResource(this.getResId("zix_qwerty_hide_btn_press"));
        this.keyButtons[4][3].setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The hide key forwards to hideButton, so both run the same action.
                QwertyKeypad2.this.hideButton.performClick();
            }
        });

        // Each spoken description is the localized label plus a common suffix; the shift and mode
        // descriptions are rewritten whenever their state flips.
        final String suffix = this.getDescSuffix();
        this.shiftButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_shift")) + suffix);
        this.deleteButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_backspace")) + suffix);
        this.modeButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_change_mode")) + suffix);
        this.spaceButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_space")) + suffix);
        this.remapButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_remap")) + suffix);
        this.keyButtons[4][3].setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_hide")) + suffix);
        // The image layer is added to the container after the button wrapper, so its images draw
        // on top of the buttons.
        this.imageLayer = new RelativeLayout(this.context);
        this.imageLayer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        // The image views exist from here on, but they get size, position and pictures only when
        // computeLayout or layoutFunctionKeys runs.
        this.createKeyImageViews();
        wrapper.addView(this.keypadLayout);
        container.addView(wrapper);
        container.addView(this.imageLayer);
        this.addView(container);
    }


    /**
     * Runs a full computeLayout, which also picks new random indents, then places the space, remap
     * and hide images that updateKeyImages leaves out. With keyWidth 87 and keyMarginWidth 5, the
     * space image is 87 * 6 + 50 = 572 pixels wide, and the remap image is 184 wide and starts 2
     * pixels left of its key.
     */
    @Override
    public final void layoutFunctionKeys() {

        this.computeLayout();
        this.updateDeleteImage();
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(this.tripleKeyWidth, this.keyHeight);
        imgParams.leftMargin = this.keyLefts[4][2] - this.keyMarginWidth / 2;
        imgParams.topMargin = this.rowBounds[4][0];
        this.keyImages[4][2].setLayoutParams(imgParams);
        this.keyImages[4][2].setImageResource(this.getResId("zix_re_normal"));
        this.keyImages[4][2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgParams = new RelativeLayout.LayoutParams(this.keyWidth * 6 + this.keyMarginWidth * 10, this.keyHeight);
        imgParams.leftMargin = this.keyLefts[4][1];
        imgParams.topMargin = this.rowBounds[4][0];
        this.keyImages[4][1].setLayoutParams(imgParams);
        this.keyImages[4][1].setImageResource(this.getResId("zix_space"));
        this.keyImages[4][1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgParams = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
        imgParams.leftMargin = this.keyLefts[4][3] - this.keyMarginWidth / 2;
        imgParams.topMargin = this.rowBounds[4][0];
        this.keyImages[4][3].setLayoutParams(imgParams);
        this.keyImages[4][3].setImageResource(this.getResId("zix_hide_normal"));
        this.keyImages[4][3].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Does nothing in symbol mode. The images switch to the new state before the flag flips: going
     * from unshifted to shifted draws mode 1, and going back draws mode 0.
     */
    private void toggleShift() {
        if (this.symbolMode) {
            return;
        }
        if (this.shifted) {
            this.updateKeyImages(0);
        } else {
            this.updateKeyImages(1);
        }
        this.shifted = !this.shifted;
        this.updateShiftDescription();
    }

    private void toggleSymbolMode() {
        // Shift is cleared first, while symbolMode still holds its old value, because toggleShift
        // returns early once symbol mode is on.
        if (this.shifted) {
            this.toggleShift();
        }
        if (this.symbolMode) {
            this.updateKeyImages(0);
        } else {
            this.updateKeyImages(2);
        }
        this.symbolMode = !this.symbolMode;
        String suffix = this.getDescSuffix();
        if (this.symbolMode) {
            this.modeButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_change_eng")) + suffix);
        } else {
            this.modeButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_change_sym")) + suffix);
        }
        this.updateShiftDescription();
    }


    /**
     * Fills rowBounds and keyLefts from the current sizes and indented flags. Rows stack with 2 *
     * keyMarginHeight between them, and each bottom is pulled up by the row index: with
     * keyMarginHeight 8 and keyHeight 127, row 0 spans 8 to 135 and row 1 spans 151 to 277.
     */
    private void computeKeyPositions() {
        for (int row = 0; row < 5; ++row) {

            if (row == 0) {
                this.rowBounds[row][0] = this.keyMarginHeight;
            } else {
                this.rowBounds[row][0] = 2 * this.keyMarginHeight + this.rowBounds[row - 1][1];
            }
            this.rowBounds[row][1] = this.rowBounds[row][0] + this.keyHeight - row;
            if (4 != row) {
                for (int col = 0; col < this.keysPerRow[row]; ++col) {
                    if (col == 0) {
                        // Every row starts two and a half margins in: 5 * 5 / 2 = 12 with a margin
                        // of 5.
                        this.keyLefts[row][col] = this.keyMarginWidth * 5 / 2;
                    } else if (3 == row && 1 == col) {
                        this.keyLefts[row][col] = this.keyLefts[row][col - 1] + this.doubleKeyWidth + 2 * this.keyMarginWidth;
                    } else if (3 == row && 8 == col) {
                        this.keyLefts[row][col] = this.keyWidth * 8 + this.doubleKeyWidth + 20 * this.keyMarginWidth;
                    } else if (this.indented[row][col - 1]) {
                        this.keyLefts[row][col] = this.keyLefts[row][col - 1] + this.doubleKeyWidth + 2 * this.keyMarginWidth;
                    } else {
                        this.keyLefts[row][col] = this.keyLefts[row][col - 1] + this.keyWidth + 2 * this.keyMarginWidth;
                    }
                }
            } else {
                // The bottom row is never indented, and its positions treat the space key as three
                // triple widths: 12, 206, 788 and 982 with keyWidth 87 and margin 5.
                this.keyLefts[4][0] = this.keyMarginWidth * 5 / 2;
                this.keyLefts[4][1] = this.keyLefts[4][0] + this.tripleKeyWidth + 2 * this.keyMarginWidth;
                this.keyLefts[4][2] = this.keyLefts[4][1] + this.tripleKeyWidth * 3 + 6 * this.keyMarginWidth;
                this.keyLefts[4][3] = this.keyLefts[4][2] + this.tripleKeyWidth + 2 * this.keyMarginWidth;
            }
        }
    }

    /**
     * Repositions and repaints every one-character key image in rows 0 to 3 for mode 0 (lower
     * case), 1 (shifted) or 2 (symbols), and updates each key's spoken description. It then
     * redraws the shift, mode and delete images.
     */
    private void updateKeyImages(int mode) {
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < this.keysPerRow[row]; ++col) {
                ImageView img = this.keyImages[row][col];
                String label = this.lowerKeys[row][col];
                // Function keys such as sh and bs are skipped here; the dedicated methods at the
                // end draw them.
                if (1 != label.length()) {
                    continue;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
                params.leftMargin = this.keyLefts[row][col];
                // An indented key's image moves by the same keyWidth / 2 + keyMarginWidth that the
                // button's wider left margin adds, which is 43 + 5 = 48 with keyWidth 87.
                if (this.indented[row][col]) {
                    final RelativeLayout.LayoutParams layoutParams = params;
                    layoutParams.leftMargin += this.keyWidth / 2 + this.keyMarginWidth;
                }
                params.topMargin = this.rowBounds[row][0];
                img.setLayoutParams(params);
                String imgName;
                // The digit row has no capital images, so it keeps its normal images in mode 1;
                // mode 2 uses special images on every row.
                if (row != 0 && 1 == mode) {
                    imgName = "zix_btn_" + label + "_capital";
                } else if (2 == mode) {
                    imgName = "zix_btn_" + label + "_special";
                } else {
                    imgName = "zix_btn_" + label + "_normal";
                }
                int drawableId = this.getResId(imgName);
                this.updateKeyDescription(row, col, mode);
                img.setImageResource(drawableId);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
        this.updateShiftImage(mode);
        this.updateModeImage(mode);
        this.updateDeleteImage();
    }

    /**
     * Looks up the label for the given state, turns it into spoken text through the
     * KeyLabelProvider and appends the common suffix; a null label leaves the description as it
     * was.
     */
    private void updateKeyDescription(int row, int col, int state) {
        String label = this.keyLabel(row, col, state);
        if (label == null) {
            return;
        }
        String spoken = this.resolver.resolveLabel(this.activity, label).toString();
        this.keyButtons[row][col].setContentDescription(String.valueOf(spoken) + this.getDescSuffix());
    }

    /**
     * Mode 1 shows the pressed shift image and the lock background; modes 0 and 2 show the normal
     * ones, so entering symbol mode clears the shifted look.
     */
    private void updateShiftImage(int mode) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.doubleKeyWidth, this.keyHeight);
        params.leftMargin = this.keyLefts[3][0];
        params.topMargin = this.rowBounds[3][0];
        this.keyImages[3][0].setLayoutParams(params);
        if (mode == 1) {
            this.keyImages[3][0].setImageResource(this.getResId("zix_shift_push"));
            this.shiftButton.setBackgroundResource(this.getResId("zix_qwerty_shift_btn_lock"));
        } else {
            this.keyImages[3][0].setImageResource(this.getResId("zix_shift_normal"));
            this.shiftButton.setBackgroundResource(this.getResId("zix_qwerty_shift_btn_press"));
        }
        this.keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Only mode 2 selects zix_toggle_txt; modes 0 and 1 both use zix_toggle_special.
     */
    private void updateModeImage(int mode) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.tripleKeyWidth, this.keyHeight);
        params.leftMargin = this.keyLefts[4][0];
        params.topMargin = this.rowBounds[4][0];
        this.keyImages[4][0].setLayoutParams(params);
        if (mode == 2) {
            this.keyImages[4][0].setImageResource(this.getResId("zix_toggle_txt"));
        } else {
            this.keyImages[4][0].setImageResource(this.getResId("zix_toggle_special"));
        }
        this.keyImages[4][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * The delete image is the same in every mode; only its position needs refreshing after sizes
     * change.
     */
    private void updateDeleteImage() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.doubleKeyWidth, this.keyHeight);
        params.leftMargin = this.keyLefts[3][this.deleteKeyIndex];
        params.topMargin = this.rowBounds[3][0];
        this.keyImages[3][this.deleteKeyIndex].setLayoutParams(params);
        this.keyImages[3][this.deleteKeyIndex].setImageResource(this.getResId("zix_del_normal"));
        this.keyImages[3][this.deleteKeyIndex].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Creates one image view per key, function keys included, in the same slots as keyButtons, so
     * both arrays share indices.
     */
    private void createKeyImageViews() {
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < this.keysPerRow[row]; ++col) {
                this.keyImages[row][col] = new ImageView(this.context);
                this.imageLayer.addView(this.keyImages[row][col]);
            }
        }
    }


    /**
     * Picks the label array by mode; any mode other than 1 or 2 falls back to lowerKeys.
     */
    private String keyLabel(int row, int col, int mode) {
        String label = null;
        if (2 == mode) {
            label = this.symbolKeys[row][col];
        } else if (1 == mode) {
            label = this.upperKeys[row][col];
        } else {
            label = this.lowerKeys[row][col];
        }
        return label;
    }

    /**
     * Reads shifted after it has been flipped, so callers must change the flag first.
     */
    private void updateShiftDescription() {
        String label = this.getDescSuffix();
        if (this.shifted) {
            this.shiftButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_shift_on")) + label);
        } else {
            this.shiftButton.setContentDescription(String.valueOf(KeyLabelProvider.getLabelText(this.activity, "zix_funckey_shift_off")) + label);
        }
    }

    /**
     * Draws one preview tile for a one-character key above its row in previewLayer. The layer is
     * cleared first, so at most one tile shows, and nothing is drawn for function keys, a missing
     * layer or a null bitmap.
     */
    private void showKeyPreview(int row, int col) {
        RelativeLayout preview = this.previewLayer;
        if (preview == null) {
            return;
        }
        preview.removeAllViews();
        if (1 != this.lowerKeys[row][col].length()) {
            return;
        }
        // The image name follows the current shift and symbol flags, so the tile shows the
        // character the key would type.
        String imgName = KeyBitmapFactory.getImageName(this.lowerKeys[row][col], this.shifted, this.symbolMode);
        Bitmap bitmap = KeyBitmapFactory.createBitmap(this.context, imgName, this.keyWidth, this.keyHeight);
        if (bitmap == null) {
            return;
        }
        ImageView tile = new ImageView(this.context);
        tile.setImageBitmap(bitmap);
        preview.addView(tile);
        // Centres the tile on the button less half a margin. A button 87 wide, margin 5 and a
        // bitmap 120 wide give (87 - 5 - 120) / 2 = -19, so the tile starts 19 pixels left of the
        // key.
        int x = this.keyLefts[row][col] + (this.keyButtons[row][col].getWidth() - this.keyMarginWidth - bitmap.getWidth()) / 2;
        if (this.indented[row][col]) {
            x += this.keyWidth / 2 + this.keyMarginWidth;
        }
        int y = 0;
        // The tile's bottom sits on the row's bottom edge, moved by keypadTop. When
        // isModeActive(1) holds and there is a cutout, the cutout height is taken off; when it
        // holds and there is no cutout, the bottom inset is added.
        if (this.isModeActive(1) && IxCustomInputActivity.cutoutHeight > 0) {
            y = this.rowBounds[row][1] - bitmap.getHeight() + this.keypadTop - IxCustomInputActivity.cutoutHeight;
        } else if (!this.isModeActive(1)) {
            y = this.rowBounds[row][1] - bitmap.getHeight() + this.keypadTop;
        } else {
            y = this.rowBounds[row][1] - bitmap.getHeight() + this.keypadTop + ScreenMetrics.getBottomInset(this.activity);
        }
        tile.setX(x);
        tile.setY(y);
    }

    /**
     * Recomputes every size from the current orientation and screen and applies it to the buttons.
     * It then re-randomizes the indents, rebuilds the position tables and images, and installs the
     * touch handler, so each call can give a different indent pattern.
     */
    @Override
    public final void computeLayout() {
        this.portrait = this.resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Point screen = ScreenMetrics.getScreenSize(this.context);
        // In portrait, the status bar height is always taken off, and the bottom inset is taken
        // off only when the navigation bar height is zero.
        if (this.portrait) {
            this.screenWidth = screen.x;
            if (ScreenMetrics.getNavigationBarHeight(this.context) > 0) {
                this.screenHeight = screen.y - ScreenMetrics.getStatusBarHeight(this.context);
            } else {
                this.screenHeight = screen.y - (ScreenMetrics.getStatusBarHeight(this.context) + ScreenMetrics.getBottomInset(this.context));
            }
        } else {
            this.screenHeight = screen.y;
            int rightInset = ScreenMetrics.getRightInset(this.context);
            // A negative right inset leaves the full width.
            this.screenWidth = rightInset >= 0 ? screen.x - (rightInset + ScreenMetrics.getStatusBarHeight(this.context)) : screen.x;
        }

        // Eleven key widths and 24 margins span the width: 1080 pixels with margin 5 gives (1080 -
        // 120) / 11 = 87.
        this.keyWidth = (this.screenWidth - 24 * this.keyMarginWidth) / 11;

        // One and a half keys plus a margin: 87 * 3 / 2 + 5 = 135.
        this.doubleKeyWidth = this.keyWidth * 3 / 2 + this.keyMarginWidth;

        // The shift binds after the addition, so this is (keyWidth + keyMarginWidth) * 2, which is
        // (87 + 5) * 2 = 184.
        this.tripleKeyWidth = this.keyWidth + this.keyMarginWidth << 1;
        int rateW = 0;
        int rateH = 0;
        int rateId;
        if (this.portrait) {
            rateId = this.resources.getIdentifier("qwerty_key_width_portrait_rate", "dimen", this.packageName);
            // Portrait ratio dimensions are divided by 3, while landscape ones are used as read.
            // If either is zero a fixed ratio applies, giving 87 * 82 / 56 = 127 in portrait.
            rateW = (int) this.resources.getDimension(rateId) / 3;
            rateId = this.resources.getIdentifier("qwerty_key_height_portrait_rate", "dimen", this.packageName);
            rateH = (int) this.resources.getDimension(rateId) / 3;
            if (rateW == 0 || rateH == 0) {
                this.keyHeight = this.keyWidth * 82 / 56;
            } else {
                this.keyHeight = this.keyWidth * rateW / rateH;
            }
        } else {
            rateId = this.resources.getIdentifier("qwerty_key_width_landscape_rate", "dimen", this.packageName);
            rateW = (int) this.resources.getDimension(rateId);
            rateId = this.resources.getIdentifier("qwerty_key_height_landscape_rate", "dimen", this.packageName);
            rateH = (int) this.resources.getDimension(rateId);
            if (rateW == 0 || rateH == 0) {
                this.keyHeight = this.keyWidth * 41 / 56;
            } else {
                this.keyHeight = this.keyWidth * rateW / rateH;
            }
        }

        // Five rows plus a margin above and below each: 127 * 5 + 80 = 715 with keyMarginHeight 8.
        this.keypadHeight = this.keyHeight * 5 + 10 * this.keyMarginHeight;
        // In landscape the keypad is capped at a percentage of the screen height, 60 when the
        // integer resource is zero, and the key height shrinks to fit. A 1080 height caps at 648,
        // making keyHeight (648 - 80) / 5 = 113.
        if (!this.portrait) {
            rateId = this.resources.getIdentifier("rate_landscape_height", "integer", this.packageName);
            int limitH = 0;
            int rateVal = this.resources.getInteger(rateId);
            if (rateVal != 0) {
                limitH = this.screenHeight * rateVal / 100;
            } else {
                limitH = this.screenHeight * 60 / 100;
            }
            if (this.keypadHeight > limitH) {
                this.keypadHeight = limitH;
                this.keyHeight = (limitH - 10 * this.keyMarginHeight) / 5;
            }
        }


        this.keypadLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, this.keypadHeight));
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < this.keysPerRow[i]; ++j) {
                // Row 0 was given MATCH_PARENT height in the constructor, so every key takes
                // height -1 and fills its row. Widths follow label length: sh and bs get double
                // width, trm and rdm triple, space six keys plus ten margins, and hide and
                // one-character keys keyWidth.
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(this.keyWidth, this.rowLayouts[0].getLayoutParams().height);
                keyParams.setMargins(this.keyMarginWidth, this.keyMarginHeight, this.keyMarginWidth, this.keyMarginHeight);
                if (2 == this.lowerKeys[i][j].length()) {
                    keyParams.width = this.doubleKeyWidth;
                } else if (3 == this.lowerKeys[i][j].length()) {
                    keyParams.width = this.tripleKeyWidth;
                } else if (5 == this.lowerKeys[i][j].length()) {
                    keyParams.width = this.keyWidth * 6 + this.keyMarginWidth * 10;
                }
                this.keyButtons[i][j].setLayoutParams(keyParams);
            }
        }
        // Attached only once. On each later layout of the first key, it stores that key's screen y
        // as keypadTop, minus the bottom inset unless isModeActive(1) holds with a cutout.
        if (this.keypadTopListener == null) this.keyButtons[0][0].addOnLayoutChangeListener(this.keypadTopListener = new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] loc = new int[2];
                QwertyKeypad2.this.getKeys(QwertyKeypad2.this)[0][0].getLocationOnScreen(loc);
                int topY = 0;
                if (QwertyKeypad2.this.isModeActive(1) && IxCustomInputActivity.cutoutHeight > 0) {
                    topY = loc[1];
                } else {
                    topY = loc[1] - ScreenMetrics.getBottomInset(QwertyKeypad2.this.activity);
                }
                QwertyKeypad2.this.setKeypadTop(QwertyKeypad2.this, topY);
            }
        });
        // A fresh table replaces the last one, and the loop above has already reset every button
        // to its normal margins, so indents from an earlier pass do not linger.
        this.indented = new Boolean[5][10];
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < this.keysPerRow[i]; ++j) {
                this.indented[i][j] = false;
            }
        }
        // shift randomly chosen keys of the first four rows by half a key width
        for (int i = 0; i < rowCount - 1; ++i) {
            // Indices at or beyond the row's key count are skipped, so a row may get fewer indents
            // than randomKeyCount allows.
            int[] randomPositions = ScreenMetrics.pickRandomIndices(this.randomRowSize[i] + 1);
            for (int j = 0; j < this.randomKeyCount[i]; ++j) {
                int index = randomPositions[j];
                if (index < this.keysPerRow[i]) {
                    // In row 3 the picked index moves one column right, so the shift key at column
                    // 0 is never indented; index 7 lands on the delete key, which keeps its double
                    // width.
                    if (3 == i) {
                        LinearLayout.LayoutParams indentParams;
                        if (7 == index) {
                            indentParams = new LinearLayout.LayoutParams(this.doubleKeyWidth, this.rowLayouts[0].getLayoutParams().height);
                        } else {
                            indentParams = new LinearLayout.LayoutParams(this.keyWidth, this.rowLayouts[0].getLayoutParams().height);
                        }
                        // An indented key gets 2 * keyMarginWidth + keyWidth / 2 as its left
                        // margin instead of keyMarginWidth. This moves it and every later key in
                        // the row right by keyWidth / 2 + keyMarginWidth.
                        indentParams.setMargins(2 * this.keyMarginWidth + this.keyWidth / 2, this.keyMarginHeight, this.keyMarginWidth, this.keyMarginHeight);
                        this.keyButtons[i][index + 1].setLayoutParams(indentParams);
                        this.indented[i][index + 1] = true;
                    } else {
                        LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(this.keyWidth, this.rowLayouts[0].getLayoutParams().height);
                        indentParams.setMargins(2 * this.keyMarginWidth + this.keyWidth / 2, this.keyMarginHeight, this.keyMarginWidth, this.keyMarginHeight);
                        this.keyButtons[i][index].setLayoutParams(indentParams);
                        this.indented[i][index] = true;
                    }
                }
            }
        }
        // Positions must be rebuilt after the indents are chosen; the images are then redrawn for
        // the current mode, with symbol mode taking precedence over shift.
        this.computeKeyPositions();
        if (this.symbolMode) {
            this.updateKeyImages(2);
        } else if (this.shifted) {
            this.updateKeyImages(1);
        } else {
            this.updateKeyImages(0);
        }

        final RelativeLayout preview = this.previewLayer;
        final RelativeLayout touchLayer = this.touchLayer;
        // The touch handler is installed only when both layers exist, and it is replaced on every
        // call.
        if (preview != null && touchLayer != null) {
            touchLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    int row = QwertyKeypad2.this.keyRowAt(QwertyKeypad2.this, (int) event.getY());
                    if (row >= 0) {
                        int col = QwertyKeypad2.this.keyColumnAt(QwertyKeypad2.this, row, (int) event.getX());
                        if (col >= 0) {
                            // Function keys clear the preview and return false, leaving the event
                            // unconsumed here. Every key in row 4 has a multi-character label, so
                            // that row always takes this path.
                            if (1 < QwertyKeypad2.this.getLowerKeys(QwertyKeypad2.this)[row][col].length()) {
                                preview.removeAllViews();
                                return false;
                            }
                            // Down and move events refresh the preview; only the up event clicks
                            // the button, which reaches onClick for letter keys.
                            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                                QwertyKeypad2.this.showKeyPreview(row, col);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                preview.removeAllViews();
                                QwertyKeypad2.this.getKeys(QwertyKeypad2.this)[row][col].performClick();
                            }
                            return true;
                        }
                    }
                    // A touch above the keypad or in a gap between keys only clears the preview,
                    // and the event is consumed.
                    preview.removeAllViews();
                    return true;
                }
            });
        }
    }


	// column of the key under x in the given row, or -1 when x falls in a gap
	public static int keyColumnAt(QwertyKeypad2 pad, int row, int x) {
		int col = -1;
		// Past the last key's left edge, a hit must fall within one key width of that key's drawn
		// position; for an indented key, that position starts keyWidth / 2 + keyMarginWidth
		// further right.
		if (x > pad.keyLefts[row][pad.keysPerRow[row] - 1]) {

			if (pad.indented[row][pad.keysPerRow[row] - 1].booleanValue()) {
				if (x < pad.keyLefts[row][pad.keysPerRow[row] - 1] + pad.keyWidth / 2 + pad.keyMarginWidth
						|| x > pad.keyLefts[row][pad.keysPerRow[row] - 1] + pad.keyWidth / 2 + pad.keyMarginWidth
								+ pad.keyWidth) {

					return col;
				}
				col = pad.keysPerRow[row] - 1;
				return col;
			}
			if (x > pad.keyLefts[row][pad.keysPerRow[row] - 1] + pad.keyWidth) {

				return col;
			}
			col = pad.keysPerRow[row] - 1;
			return col;
		}
		// Otherwise the first key whose successor starts right of x wins, so the margin after a
		// key counts as part of it. An indented key rejects x in the blank strip before its drawn
		// edge. With lefts 12 and 109, x = 100 gives column 0; if column 0 is indented, the next
		// left is 157, and x = 50 is not beyond 12 + 43 + 5 = 60, so the result is -1.
		for (int i = 0; i < pad.keysPerRow[row] - 1; ++i) {
			if (x < pad.keyLefts[row][i + 1]) {
				if (pad.indented[row][i].booleanValue()) {

					if (x > pad.keyLefts[row][i] + pad.keyWidth / 2 + pad.keyMarginWidth) {
						col = i;
					}
					return col;
				}
				col = i;
				return col;
			}
		}
		return col;
	}


	/**
	 * Static entry point to toggleShift, with the same no-op in symbol mode.
	 */
	public static void pressShift(QwertyKeypad2 pad) {
		pad.toggleShift();
	}


	/**
	 * Returns -2 for y above the keypad and 4 for anything below the last row. Otherwise it
	 * returns the first row whose bottom lies below y, so the gap above a row belongs to that row.
	 * With bottoms 135 and 277, y = 140 gives row 1, and y exactly equal to the last bottom
	 * matches no row and gives -1.
	 */
	public static int keyRowAt(QwertyKeypad2 pad, int y) {
		int row = -1;
		if (y < 0) {

			row = -2;
			return row;
		}
		if (y > pad.rowBounds[4][1]) {

			row = 4;
			return row;
		}
		for (int i = 0; i < 5; ++i) {
			if (y < pad.rowBounds[i][1]) {
				row = i;
				return row;
			}
		}
		return row;
	}


	/**
	 * Static entry point to toggleSymbolMode.
	 */
	public static void toggleSymbolMode(QwertyKeypad2 pad) {
		pad.toggleSymbolMode();
	}


	public static void showKeyPreview(QwertyKeypad2 pad, int row, int col) {
		pad.showKeyPreview(row, col);
	}


	/**
	 * Writes the keypadTop that showKeyPreview adds to tile y positions.
	 */
	public static void setKeypadTop(QwertyKeypad2 pad, int value) {
		pad.keypadTop = value;
	}


	/**
	 * Returns the live button array, not a copy.
	 */
	public static QwertyNumKeyButton[][] getKeys(QwertyKeypad2 pad) {
		return pad.keyButtons;
	}


	public static String[][] getLowerKeys(QwertyKeypad2 pad) {
		return pad.lowerKeys;
	}

	/**
	 * Every typed character, the space key's included, goes through the activity's onCharInput.
	 */
	public final void sendText(String s) {
		activity.onCharInput(s);
	}

	/**
	 * Finds the clicked button by scanning the whole grid. A one-character key sends its label
	 * from the array for the current mode; when shifted, it sends the upper-case label and then
	 * calls toggleShift, so the case reverts after one character.
	 */
	@Override
	public final void onClick(View v) {
		String character = null;

		for (int i = 0; i < rowCount; ++i) {
			for (int j = 0; j < keysPerRow[i]; ++j) {
				if (keyButtons[i][j] == v) {
					character = lowerKeys[i][j];
					// Only space has a label longer than four characters, and it maps to a single
					// space. Labels of two to four characters send nothing here and call
					// performClick on the button instead.
					if (4 < character.length()) {
						character = " ";
					} else {
						if (1 < character.length()) {
							keyButtons[i][j].performClick();
							continue;
						}
						// Symbol mode is checked first. shifted is false whenever symbol mode is
						// on, because toggleSymbolMode clears it and toggleShift does nothing
						// while symbol mode is on.
						if (symbolMode) {
							character = symbolKeys[i][j];
						} else if (shifted) {
							character = upperKeys[i][j];
							toggleShift();
						}
					}
					sendText(character);
				}
			}
		}
	}
}
