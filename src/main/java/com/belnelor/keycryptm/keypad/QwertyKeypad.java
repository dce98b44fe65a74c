/*
 * Builds an on-screen QWERTY keypad from five horizontal rows of buttons, with a RelativeLayout of
 * ImageViews laid over them that draws each key's face, and passes each typed character to the
 * activity through onCharInput. The constructor creates the buttons and wires the bottom-row
 * function keys for layout type 0, 6 or 7. computeSizes then sizes every key from the screen size,
 * places gap cells and fills keyLabels, computes keyLefts and rowBounds, and redraws the images
 * for the current mode. The shifted and symbolMode flags and the keyLabels, keyLefts and rowBounds
 * grids are shared by onClick, the image updaters and the static helpers used by
 * KeypadTouchListener and LayoutChangeListener, all indexed by the same row and column. keyLabels
 * is created only in computeSizes, so computeSizes must run before any key press, popup or image
 * update.
 */
package com.belnelor.keycryptm.keypad;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.util.KeyBitmapFactory;
import com.belnelor.keycryptm.util.KeyLabelProvider;
import com.belnelor.keycryptm.util.ScreenMetrics;

import java.lang.reflect.Array;

/**
 * @description : QWERTY커스텀키패드
 */
public final class QwertyKeypad extends KeypadBase implements View.OnClickListener {

    // 일반(소문자) 키 값
    private final String[][] lowerLabels = {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"}, {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"sh", "z", "x", "c", "v", "b", "n", "m", "bs"}, {"func", "func", "func", "func", "func"}};
    // 쉬프트(대문자) 키 값
    private final String[][] upperLabels = {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"}, {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"sh", "Z", "X", "C", "V", "B", "N", "M", "bs"}, {"func", "func", "func", "func", "func"}};
    // 기호 키 값
    private final String[][] symbolLabels = {{"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
            {"`", "~", "-", "_", "=", "+", "[", "]", "{", "}"}, {";", ":", "'", "\"", "<", ">", "/", "\\", "|"},
            {"sh", "\u20ac", "\u00a3", "\u00a5", "\u20a9", ",", ".", "?", "bs"},
            {"func", "func", "func", "func", "func"}};
    /**
     * Label that marks a gap cell: a blank key that types nothing, shows the zix_btn_gap image and
     * is hidden from accessibility.
     */
    private final String noKey = "-1";
    private final int rowCount = 5;
    /**
     * Column count of every per-key grid. Rows 0 to 2 use all 11 columns, and row 3 puts the
     * delete key at column 9 (maxKeysPerRow - 2).
     */
    private final int maxKeysPerRow = 11;
    /**
     * Cells filled per character row 0 to 3 by computeSizes, counting gaps. For rows 0 to 2, cells
     * minus gapCounts equals that row's length in lowerLabels (11-1=10, 11-1=10, 11-2=9). In row
     * 3, the 8 cells sit between shift at column 0 and delete at column 9.
     */
    private final int[] keysPerRow = new int[]{11, 11, 11, 8};
    /**
     * Number of gap cells per character row. Each gap pushes the following letters one column to
     * the right.
     */
    private final int[] gapCounts = new int[]{1, 1, 2, 1};
    /**
     * Mode values passed to updateKeyImages: 0 is normal, 1 is shifted and 2 (indexTwo) is
     * symbols. In that method modeNormal is also compared against a row index.
     */
    private final int modeNormal = 0;
    private final int modeShifted = 1;
    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    /**
     * Pixel fallbacks used when the qwerty_key_margin_width or qwerty_key_margin_height dimension
     * comes out as 0.
     */
    private final int defaultMarginWidth = 5;
    private final int defaultMarginHeight = 8;
    /**
     * Default portrait ratio: keyHeight = keyWidth * 82 / 56, so a key 87 px wide is 127 px high.
     */
    private final int portraitHeightUnits = 82;
    private final int portraitHeightDivisor = 56;
    /**
     * Default landscape ratio: keyHeight = keyWidth * 41 / 56, half the portrait ratio, so 87 px
     * wide gives 63 px.
     */
    private final int landscapeHeightUnits = 41;
    private final int landscapeHeightDivisor = 56;
    /**
     * Key sizes in pixels, all derived in computeSizes from screenWidth. keyWidth is a plain key,
     * wideKeyWidth is shift and delete, and funcKeyWidth and spaceKeyWidth are bottom-row keys.
     */
    private int keyWidth;
    private int wideKeyWidth;
    private int funcKeyWidth;
    private int spaceKeyWidth;
    private int keyHeight;
    private int keyMarginWidth;
    private int keyMarginHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen y of the top-left key, as stored by LayoutChangeListener. showPopup adds it to
     * rowBounds values to turn keypad coordinates into popup-layer coordinates.
     */
    private int topOffset;
    // 키 위치 계산용 멤버 변수 (TouchListener 등)
    // 각 배열의 행 인덱스, 열 인덱스는 동일한 키를 가리킴
    private boolean isPortrait;
    /**
     * Layout type passed to the constructor. Types 0, 6 and 7 each give the bottom row its own key
     * order, widths and images.
     */
    private int layoutMode;
    /**
     * Layer drawn over the buttons, holding one ImageView per key. Each image is positioned with
     * leftMargin and topMargin taken from keyLefts and rowBounds.
     */
    private RelativeLayout imageOverlay;
    private QwertyNumKeyButton[][] keyButtons;
    private ImageView[][] keyImages;
    /**
     * Left x of each key in keypad coordinates, filled by computeKeyPositions. columnAt, the image
     * updaters and popup placement all read it.
     */
    private int[][] keyLefts;
    /**
     * Per row, [0] is the top y and [1] the bottom y of the keys, filled by computeKeyPositions.
     * rowAt compares a touch y with the bottoms.
     */
    private int[][] rowBounds;
    private QwertyNumKeyButton modeKey;
    private QwertyNumKeyButton spaceKey;
    private QwertyNumKeyButton shiftKey;
    private LinearLayout keypadLayout;
    private LinearLayout[] rowLayouts;
    /**
     * Button count per row, rows 0 to 4. Every loop over a row's keys uses this as its bound, so
     * columns at or beyond it have no button or image.
     */
    private int[] rowKeyCounts;
    /**
     * Character assigned to each cell once gaps are placed. Letters are stored in lowercase from
     * lowerLabels, and shifted or symbol forms are found by matching against lowerLabels in the
     * same row.
     */
    private String[][] keyLabels;
    /**
     * Supplies the spoken text for key labels in updateDescription.
     */
    private KeyLabelProvider resourceLookup;

    /**
     * 기본 레이아웃 QWERTY키 그리기
     */
    public QwertyKeypad(IxCustomInputActivity activity) {
        // 레이아웃 정보를 따로 받지 않는 경우 기본값이 0(기본레이아웃)
        this(activity, 0);
    }

    /**
     * 레이아웃 유형을 전달 받는 생성자
     */
    public QwertyKeypad(IxCustomInputActivity activity, int layoutType) {
        super(activity);
        this.activity = activity;
        shifted = false;
        symbolMode = false;
        layoutMode = layoutType;
        // Only layout types 0, 6 and 7 assign rowKeyCounts, which the row loop below reads, so
        // layoutType must be one of these. Type 6 has five bottom-row keys and the other two have
        // four.
        if (layoutMode == 0) {
            rowKeyCounts = new int[]{11, 11, 11, 10, 4};
        } else if (6 == layoutType) {
            rowKeyCounts = new int[]{11, 11, 11, 10, 5};
        } else if (7 == layoutType) {
            rowKeyCounts = new int[]{11, 11, 11, 10, 4};
        }
        resourceLookup = new KeyLabelProvider(this.activity);
        // 컨테이너 layout 생성
        RelativeLayout main = new RelativeLayout(context);
        main.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        LinearLayout vertical = new LinearLayout(context);
        vertical.setLayoutParams(new LinearLayout.LayoutParams(
                -1, -2));
        // Row bounds and key lefts stay at zero until computeSizes calls computeKeyPositions.
        rowBounds = (int[][]) Array.newInstance(int.class, rowCount, 2);
        // 키 위치 정보 저장 변수 초기화
        keyLefts = (int[][]) Array.newInstance(int.class, rowCount,
                maxKeysPerRow);
        rowLayouts = new LinearLayout[rowCount];
        keyButtons = (QwertyNumKeyButton[][]) Array.newInstance(
                QwertyNumKeyButton.class, rowCount, maxKeysPerRow);
        keyImages = (ImageView[][]) Array.newInstance(ImageView.class,
                rowCount, maxKeysPerRow);
        keypadLayout = new LinearLayout(context);
        keypadLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        keypadLayout.setOrientation(LinearLayout.VERTICAL);
        // getIdentifier returns 0 when the color resource is absent from packageName; in that case
        // a fixed gray is used.
        final int colorId = resources.getIdentifier("zix_qwerty_keypad_bg",
                "color", packageName);
        if (colorId != 0) {
            keypadLayout.setBackgroundResource(colorId);
        } else {
            keypadLayout.setBackgroundColor(Color.parseColor("#FFADB2B9"));
        }
        final QwertyKeypad self = this;
        // 키패드 영역의 터치 이벤트는 모두 소비
        keypadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        // 키패드 레이아웃 내부 행, 키 기본값 설정
        keyMarginWidth = (int) resources.getDimension(resources.getIdentifier(
                "qwerty_key_margin_width", "dimen", packageName));
        keyMarginHeight = (int) resources.getDimension(resources.getIdentifier(
                "qwerty_key_margin_height", "dimen", packageName));
        if (keyMarginWidth == 0) {
            keyMarginWidth = defaultMarginWidth;
        }
        if (keyMarginHeight == 0) {
            keyMarginHeight = defaultMarginHeight;
        }
        // 행 레이아웃 생성 및 추가
        // 각 행별 레이아웃으로 1 / 5를 차지하도록 layout 생성
        for (int row = 0; row < rowCount; row++) {
            rowLayouts[row] = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    -1, -1);
            // Equal weight with MATCH_PARENT height lets the five rows share the keypad height
            // evenly.
            params.weight = 1;
            params.setMargins(keyMarginWidth, 0, keyMarginWidth, 0);
            rowLayouts[row].setLayoutParams(params);
            rowLayouts[row].setOrientation(LinearLayout.HORIZONTAL);
            keypadLayout.addView(rowLayouts[row]);
            // row에 해당하는 rowKeyCounts[row]만큼 key button 생성
            for (int column = 0; column < rowKeyCounts[row]; column++) {
                // The second QwertyNumKeyButton argument is true only for the buttons of row 0.
                boolean isFirstElement = row == 0;
                keyButtons[row][column] = new QwertyNumKeyButton(
                        context, isFirstElement);
                // Every button first gets this class's onClick. The function keys below replace
                // that listener, while character keys keep it.
                keyButtons[row][column].setOnClickListener(this);
                rowLayouts[row].addView(keyButtons[row][column]);
            }
        }
        // 삭제 버튼 설정
        deleteButton = keyButtons[indexTwo + indexOne][maxKeysPerRow - 2];
        deleteButton.setBackgroundResource(getResId("zix_qwerty_del_btn_press"));
        // 쉬프트 버튼 설정
        shiftKey = keyButtons[indexTwo + indexOne][0];
        shiftKey.setBackgroundResource(getResId("zix_qwerty_shift_btn_press"));
        shiftKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShiftClick(self);
            }
        });
        // Bottom row for layout 0: mode, space, remap and hide in columns 0 to 3. remapButton only
        // gets its background here.
        if (layoutMode == 0) {
            // 키패드 모드전환
            modeKey = keyButtons[rowCount - 1][0];
            modeKey.setBackgroundResource(getResId("zix_qwerty_mode_btn_press"));
            modeKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSymbolMode(self);
                }
            });
            // 스페이스 버튼
            spaceKey = keyButtons[rowCount - 1][1];
            spaceKey.setBackgroundResource(getResId("zix_qwerty_space_btn_press"));
            spaceKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendText(" ");
                }
            });
            // 재배열 버튼
            remapButton = keyButtons[rowCount - 1][indexTwo];
            remapButton.setBackgroundResource(getResId("zix_qwerty_remap_btn_press"));
            // 숨김 버튼
            keyButtons[rowCount - 1][indexTwo + indexOne].setBackgroundResource(
                    getResId("zix_qwerty_hide_btn_press"));
            keyButtons[rowCount - 1][indexTwo + indexOne].setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideButton.performClick();
                        }
                    });
        } else if (6 == layoutMode) {
            // Bottom row for layout 6: remap, mode, space, hide and confirm in columns 0 to 4.
            // Columns 3 and 4 both use the hide button background.
            keyButtons[rowCount - 1][indexZero].setBackgroundResource(getResId(
                    "zix_qwerty_remap_btn_press"));
            remapButton = keyButtons[rowCount - 1][indexZero];
            // 키패드 모드전환
            modeKey = keyButtons[rowCount - 1][indexOne];
            modeKey.setBackgroundResource(getResId("zix_qwerty_mode_btn_press"));
            modeKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSymbolMode(self);
                }
            });
            // 스페이스 버튼
            spaceKey = keyButtons[rowCount - 1][indexTwo];
            spaceKey.setBackgroundResource(getResId("zix_qwerty_space_btn_press"));
            spaceKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendText(" ");
                }
            });
            // 숨김 버튼
            keyButtons[rowCount - 1][indexTwo + indexOne]
                    .setBackgroundResource(getResId("zix_qwerty_hide_btn_press"));
            keyButtons[rowCount - 1][indexTwo + indexOne]
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideButton.performClick();
                        }
                    });
            // 확인 버튼
            keyButtons[rowCount - 1][indexTwo + indexOne + indexOne]
                    .setBackgroundResource(getResId("zix_qwerty_hide_btn_press"));
            keyButtons[rowCount - 1][indexTwo + indexOne + indexOne]
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmButton.performClick();
                        }
                    });
        } else if (7 == layoutMode) {
            // 키패드 모드전환
            keyButtons[rowCount - 1][indexZero].setBackgroundResource(
                    getResId("zix_qwerty_mode_btn_press"));
            // Bottom row for layout 7: mode, space, remap and confirm in columns 0 to 3. Column 3
            // uses the hide background but forwards to confirmButton.
            modeKey = keyButtons[rowCount - 1][indexZero];
            modeKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSymbolMode(self);
                }
            });
            // 스페이스 버튼
            spaceKey = keyButtons[rowCount - 1][indexOne];
            spaceKey.setBackgroundResource(getResId("zix_qwerty_space_btn_press"));
            spaceKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendText(" ");
                }
            });
            // 재배열 버튼
            remapButton = keyButtons[rowCount - 1][indexTwo];
            remapButton
                    .setBackgroundResource(getResId("zix_qwerty_remap_btn_press"));
            // 확인 버튼
            keyButtons[rowCount - 1][indexTwo + indexOne]
                    .setBackgroundResource(getResId("zix_qwerty_hide_btn_press"));
            keyButtons[rowCount - 1][indexTwo + indexOne]
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmButton.performClick();
                        }
                    });
        }
        // 기능키 접근성(TTS) 설명 설정
        String toggleState = getDescriptionSuffix();
        // shift
        shiftKey.setContentDescription(KeyLabelProvider.getLabel(activity,
                "zix_funckey_shift_off")
                + toggleState);
        // 삭제 : 백스페이스
        deleteButton.setContentDescription(KeyLabelProvider.getLabel(activity,
                "zix_funckey_backspace")
                + toggleState);
        // 키패드 모드 전환
        modeKey.setContentDescription(KeyLabelProvider.getLabel(activity,
                "zix_funckey_change_mode")
                + toggleState);
        // 스페이스
        spaceKey.setContentDescription(KeyLabelProvider.getLabel(activity,
                "zix_funckey_space")
                + toggleState);
        // modeKey, spaceKey and remapButton are assigned in each of the three layout branches
        // above. These descriptions therefore depend on layoutType being 0, 6 or 7.
        remapButton.setContentDescription(KeyLabelProvider.getLabel(activity,
                "zix_funckey_remap")
                + toggleState);
        // Layout 0 describes column 3 as hide, and layout 6 describes column 3 as cancel and
        // column 4 as confirm. Layout 7 sets no description for its confirm key here.
        if (layoutMode == 0) {
            keyButtons[rowCount - 1][3].setContentDescription(KeyLabelProvider
                    .getLabel(activity, "zix_funckey_hide")
                    + toggleState);
        } else if (6 == layoutMode) {
            // 취소
            keyButtons[rowCount - 1][indexTwo + indexOne].setContentDescription(
                    KeyLabelProvider.getLabel(activity, "zix_funckey_cancel")
                            + toggleState);
            // 확인
            keyButtons[rowCount - 1][indexTwo + indexOne + indexOne]
                    .setContentDescription(KeyLabelProvider.getLabel(activity,
                            "zix_funckey_confirm") + toggleState);
        }
        // 레이아웃에 추가
        imageOverlay = new RelativeLayout(context);
        // The overlay is added to main after the vertical container, so its key images draw on top
        // of the buttons inside the same RelativeLayout.
        imageOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
                -1, -2));
        // Creates one ImageView per button now. Their size, position and picture are set later by
        // the image updaters, after computeSizes has run.
        createKeyImages();
        vertical.addView(keypadLayout);
        main.addView(vertical);
        main.addView(imageOverlay);
        this.addView(main);
    }

    // y값이 속하는 행 번호 반환(팝업용)
    public static int rowAt(final QwertyKeypad keypad, final int y) {
        // 범위를 찾지 못한 경우 -1인 상태로 리턴
        int touchedRow = -1;
        // Returns -2 above the keypad and 4 below the bottom of row 4; otherwise it returns the
        // first row whose bottom exceeds y, so a y in the margin between two rows selects the
        // lower row. With row bottoms 88 and 183, y = 95 gives row 1. A y exactly equal to row 4's
        // bottom matches no branch and stays -1.
        if (y < 0) {
            touchedRow = -2;
        } else if (y > keypad.rowBounds[3 + 1][1]) {
            // y값이 마지막 행의 y좌표를 벗어난 경우
            // 마지막 행(5행)으로 처리함
            touchedRow = 3 + 1;
        } else {
            // 각 행별로 y좌표값이 어느 행의 y 좌표 범위 안에 속하는지 검사함
            for (int row = 0; row < 3 + 1 + 1; ++row) {
                // 비교 기준점은 해당 행의 하단 좌표
                if (y < keypad.rowBounds[row][1]) {
                    touchedRow = row;
                    break;
                }
            }
        }
        return touchedRow;
    }

    // 해당 행에서 x값이 속하는 열 번호 반환
    public static int columnAt(final QwertyKeypad keypad, final int row,
                               final int x) {
        // 범위를 찾지 못한 경우 -1인 상태로 리턴
        int touchedCol = -1;
        // An x past the left edge of the row's last key picks that key. Otherwise the result is
        // the first column whose next key starts after x, so any x left of column 1, even in the
        // side margin, gives column 0, and x exactly on the last key's left edge stays -1. With
        // lefts 12, 109 and 206, x = 150 gives column 1.
        if (x > keypad.keyLefts[row][keypad.rowKeyCounts[row] - 1]) {
            touchedCol = keypad.rowKeyCounts[row] - 1;
        } else {
            // 비교 기준점은 해당 열의 바로 다음 열 시작점을 기준으로 처리
            for (int col = 0; col < keypad.rowKeyCounts[row] - 1; ++col) {
                if (x < keypad.keyLefts[row][col + 1]) {
                    touchedCol = col;
                    break;
                }
            }
        }
        return touchedCol;
    }

    /**
     * Finds the key's column in the same row of lowerLabels, ignoring case, and returns
     * upperLabels at that column. Digits map to themselves, and a key that is not found gives
     * null.
     */
    private String shiftedLabel(int row, String key) {
        for (int col = 0; col < rowKeyCounts[row]; ++col) {
            if (key.equalsIgnoreCase(lowerLabels[row][col])) {
                return upperLabels[row][col];
            }
        }
        return null;
    }

    /**
     * Chooses the text to be spoken for a key: mode 2 uses the symbol, mode 1 the uppercase form,
     * and any other mode the label itself.
     */
    private String labelForMode(int row, String key, int mode) {
        String description = null;
        if (indexTwo == mode) {
            description = symbolLabel(row, key);
        } else if (indexOne == mode) {
            description = shiftedLabel(row, key);
        } else {
            description = key;
        }
        return description;
    }

    /**
     * Gap cells get no description and are removed from accessibility. Other keys get the spoken
     * form of their label in the given mode plus getDescriptionSuffix(); when labelForMode returns
     * null, the old description is kept.
     */
    private void updateDescription(int row, int column, String key, int mode) {
        if (noKey == key) {
            keyButtons[row][column].setContentDescription(null);
            // 접근성 사용성 제거
            keyButtons[row][column]
                    .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            String state = labelForMode(row, key, mode);
            if (state != null) {
                String stateDescription = resourceLookup.getSpokenLabel(activity,
                        state).toString();
                keyButtons[row][column].setContentDescription(stateDescription
                        + getDescriptionSuffix());
                keyButtons[row][column]
                        .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    /**
     * Static entry used by the shift key's listener. It ends in toggleShift, which does nothing in
     * symbol mode.
     */
    public static void handleShiftClick(QwertyKeypad keypad) {
        keypad.toggleShift();
    }

    public static void setTopOffset(QwertyKeypad keypad, int y) {
        keypad.topOffset = y;
    }

    /**
     * Finds the symbol by the key's column in lowerLabels. For example, q at column 0 of row 1
     * gives ` and a at column 0 of row 2 gives ;.
     */
    private String symbolLabel(int row, String key) {
        // 일반(소문자) 키 값을 기준으로 기호 값을 찾음
        for (int col = 0; col < rowKeyCounts[row]; ++col) {
            if (key.equalsIgnoreCase(lowerLabels[row][col])) {
                return symbolLabels[row][col];
            }
        }
        return null;
    }

    // 기호 모드 전환
    public static void toggleSymbolMode(QwertyKeypad keypad) {
        // Clears shift first, while symbolMode is still false, because toggleShift returns at once
        // once symbolMode is true.
        if (keypad.shifted) {// 쉬프트된 상태에서 모드 전환 키 누를 경우
            keypad.toggleShift();
        }
        // Redraws the images for the target mode before symbolMode is flipped: 0 when leaving
        // symbols and 2 when entering them.
        keypad.updateKeyImages(keypad.symbolMode ? 0 : 2);
        keypad.symbolMode = !keypad.symbolMode;
        String toggleState = keypad.getDescriptionSuffix();
        // The description comes from zix_funckey_change_eng while symbols are showing and from
        // zix_funckey_change_sym otherwise.
        if (keypad.symbolMode) {// 기호 모드
            keypad.modeKey.setContentDescription(KeyLabelProvider.getLabel(keypad.activity,
                    "zix_funckey_change_eng") + toggleState);
        } else {// 일반 모드
            keypad.modeKey.setContentDescription(KeyLabelProvider.getLabel(keypad.activity,
                    "zix_funckey_change_sym") + toggleState);
        }
        keypad.updateShiftDescription();
    }

    public static void showPopup(final QwertyKeypad keypad, final int row,
                                 final int col) {
        // 키의 하단과 팝업 이미지의 하단이 일치하도록 팝업 표시
        if (keypad.popupLayer != null) {
            // 팝업 레이어 초기화
            keypad.popupLayer.removeAllViews();
            // Clears the layer first, then shows a popup only for single-character labels. Gaps,
            // empty cells and two-letter labels such as sh and bs leave the layer empty.
            String keyString = keypad.keyLabels[row][col];
            // 한 글자 키만 팝업
            if (!TextUtils.isEmpty(keyString) && "-1" != keyString
                    && 1 == keyString.length()) {
                // Picks the image from the lowercase label together with the shift and symbol
                // flags, and loads it at one key's width and height.
                String imageName = KeyBitmapFactory.getImageName(
                        keypad.keyLabels[row][col], keypad.shifted,
                        keypad.symbolMode);
                int keyWidth = keypad.keyWidth;
                int keyHeight = keypad.keyHeight;
                Bitmap bitmap = KeyBitmapFactory.loadBitmap(keypad.context,
                        imageName, keyWidth, keyHeight);
                if (bitmap != null) {
                    ImageView imageView = new ImageView(keypad.context);
                    imageView.setImageBitmap(bitmap);
                    keypad.popupLayer.addView(imageView);
                    // 키 버튼 위쪽에 키와 일치하는 위치에 팝업 띄움
                    int yPosition = 0;
                    // Centers the popup on the key at keyLeft plus half of (button width -
                    // keyMarginWidth - bitmap width). For a 97 px button at left 109, margin 5 and
                    // an 80 px bitmap, that is 109 + (97 - 5 - 80) / 2 = 115.
                    int xPosition = keypad.keyLefts[row][col]
                            + (keypad.keyButtons[row][col].getWidth()
                            - keypad.keyMarginWidth - bitmap.getWidth())
                            / 2;
                    // Aligns the popup's bottom with the key's bottom, rowBounds[row][1], then
                    // adds topOffset. When isModeActive(1) is true, cutoutHeight is subtracted if
                    // it is positive and the status bar height is added if it is not; when it is
                    // false, nothing further is added.
                    if (keypad.isModeActive(1)
                            && IxCustomInputActivity.cutoutHeight > 0) {
                        // 컷아웃 높이만큼 보정
                        yPosition = keypad.rowBounds[row][1] - bitmap.getHeight()
                                + keypad.topOffset - IxCustomInputActivity.cutoutHeight;
                    } else if (!keypad.isModeActive(1)) {
                        // 일반 모드
                        yPosition = keypad.rowBounds[row][1] - bitmap.getHeight() + keypad.topOffset;
                    } else {
                        yPosition = keypad.rowBounds[row][1] - bitmap.getHeight() + keypad.topOffset
                                + ScreenMetrics.getStatusBarHeight(keypad.activity);
                    }
                    imageView.setX(xPosition);
                    imageView.setY(yPosition);
                }
            }
        }
    }

    /**
     * Returns the field itself, so callers see and change the keypad's own buttons.
     */
    public static QwertyNumKeyButton[][] getKeyButtons(QwertyKeypad keypad) {
        return keypad.keyButtons;
    }

    /**
     * Returns null until computeSizes has built the labels.
     */
    public static String[][] getKeyLabels(QwertyKeypad keypad) {
        return keypad.keyLabels;
    }

    private void updateKeyImages(int mode) {
        // mode : 0 일반 1 쉬프트 2 기호
        // 문자키 이미지의 위치, 크기, 리소스 변경
        for (int row = 0; row < 3 + 1; ++row) {
            for (int column = 0; column < rowKeyCounts[row]; ++column) {
                ImageView imageView = keyImages[row][column];
                String key = keyLabels[row][column];
                // Skips two-letter labels, which are the sh and bs keys of row 3; updateShiftImage
                // and updateDeleteImage draw those.
                if (indexOne == key.length()
                        || TextUtils.isEmpty(key) || key.equalsIgnoreCase(noKey)) {
                    // 이미지 크기, 레이아웃 관련 값 재설정
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            keyWidth, keyHeight);
                    params.leftMargin = keyLefts[row][column];
                    params.topMargin = rowBounds[row][0];
                    imageView.setLayoutParams(params);
                    // Builds the drawable name as zix_btn_ plus a suffix. Gap cells give
                    // zix_btn_gap, mode 1 gives key_capital except in row 0, mode 2 gives
                    // key_special, and anything else gives key_normal, so while shifted the digit
                    // 5 stays zix_btn_5_normal.
                    String keyPrefix = "zix_btn_";
                    String suffix = "gap";
                    if (!TextUtils.isEmpty(key) && !key.equalsIgnoreCase(noKey)) {
                        if (modeNormal != row && modeShifted == mode) {
                            suffix = key + "_capital";
                        } else if (indexTwo == mode) {
                            suffix = key + "_special";
                        } else {
                            suffix = key + "_normal";
                        }
                    }
                    String drawableId = keyPrefix + suffix;
                    int resourceId = getResId(drawableId);
                    // Each image refresh also rewrites the button's accessibility description for
                    // the same mode.
                    updateDescription(row, column, key, mode);
                    imageView.setImageResource(resourceId);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }
        // shift키 이미지 : 쉬프트(잠금) or 일반
        updateShiftImage(mode);
        // mode키 이미지
        updateModeImage(mode);
        // delete키 이미지
        updateDeleteImage();
    }

    /**
     * Draws the shift image over row 3 column 0 at the wide key width. Mode 1 shows the pushed
     * image and the lock background; any other mode, including symbols, shows the normal ones.
     */
    private void updateShiftImage(int mode) {
        int drawableId = 0;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                wideKeyWidth, keyHeight);
        params.leftMargin = keyLefts[3][0];
        params.topMargin = rowBounds[3][0];
        keyImages[3][0].setLayoutParams(params);
        if (mode == modeShifted) { // shift 상태
            drawableId = getResId("zix_shift_push");
            keyImages[3][0].setImageResource(drawableId);
            // 잠금 이미지 적용
            shiftKey
                    .setBackgroundResource(getResId("zix_qwerty_shift_btn_lock"));
        } else {
            // shift가 기본인 경우
            drawableId = getResId("zix_shift_normal");
            keyImages[3][0].setImageResource(drawableId);
            // 기본 이미지 적용
            shiftKey
                    .setBackgroundResource(getResId("zix_qwerty_shift_btn_press"));
        }
        keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Creates and adds to the overlay one ImageView for each cell below rowKeyCounts, row by row.
     * Later image updates must stay inside those counts.
     */
    private void createKeyImages() {
        for (int row = 0; row < rowCount; ++row) {
            for (int column = 0; column < rowKeyCounts[row]; ++column) {
                keyImages[row][column] = new ImageView(context);
                imageOverlay.addView(keyImages[row][column]);
            }
        }
    }

    /**
     * The mode key is column 0 in layouts 0 and 7 and column 1 in layout 6, and other layout types
     * draw nothing. Mode 2 shows zix_toggle_txt and the other modes show zix_toggle_special.
     */
    private void updateModeImage(int mode) {
        // mode : 0 일반 1 쉬프트 2 심볼
        int drawableId;
        int columnIndex = 0;
        if (layoutMode == 0 || 7 == layoutMode) {
            columnIndex = indexZero;
        } else if (6 == layoutMode) {
            columnIndex = indexOne;
        } else {
            return;
        }
        RelativeLayout.LayoutParams modeParams = new RelativeLayout.LayoutParams(
                funcKeyWidth, keyHeight);
        modeParams.leftMargin = keyLefts[rowCount - 1][columnIndex];
        modeParams.topMargin = rowBounds[rowCount - 1][0];
        keyImages[rowCount - 1][columnIndex].setLayoutParams(modeParams);
        if (mode == indexTwo) { // 심볼 상태
            drawableId = getResId("zix_toggle_txt");
        } else {
            drawableId = getResId("zix_toggle_special");
        }
        keyImages[rowCount - 1][columnIndex].setImageResource(drawableId);
        keyImages[rowCount - 1][columnIndex]
                .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Redraws for the target mode, chosen from the current flag, then flips shifted and updates
     * the description. Because onClick calls this after typing a shifted character, shift lasts
     * for one key press.
     */
    private void toggleShift() {
        // 기호모드인 경우 쉬프트 무시
        if (symbolMode) {
            return;
        }
        if (shifted) {// 쉬프트가 되어있는 상태 -> 해제
            updateKeyImages(0);
        } else {
            updateKeyImages(1);
        }
        // 쉬프트 모드 토글
        shifted = !shifted;
        updateShiftDescription();
    }

    /**
     * Draws the delete image over row 3 column 9 at the wide key width, with the same normal
     * picture in every mode.
     */
    private void updateDeleteImage() {
        // 키 이미지 위치, 크기 할당
        RelativeLayout.LayoutParams lefParams = new RelativeLayout.LayoutParams(
                wideKeyWidth, keyHeight);
        lefParams.leftMargin = keyLefts[3][maxKeysPerRow - 2];
        lefParams.topMargin = rowBounds[3][0];
        keyImages[3][maxKeysPerRow - 2]
                .setLayoutParams(lefParams);
        keyImages[3][maxKeysPerRow - 2]
                .setImageResource(getResId("zix_del_normal"));
        keyImages[3][maxKeysPerRow - 2]
                .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void computeKeyPositions() {
        // 각 행별, 열별 y, x좌표 정보를 최신화
        for (int row = 0; row < rowCount; ++row) {
            // 행의 상단 y좌표
            if (row == 0) {
                // Rows start one margin from the top and are separated by two margins, and each
                // bottom is top + keyHeight - row. With margin 8 and keyHeight 80, row 0 spans 8
                // to 88, row 1 spans 104 to 183 and row 2 spans 199 to 277.
                rowBounds[row][0] = keyMarginHeight;
            } else {
                rowBounds[row][0] = rowBounds[row - 1][1] + (keyMarginHeight << 1);
            }
            // 행의 하단 y좌표 (행 번호만큼 감소)
            rowBounds[row][1] = rowBounds[row][0] + keyHeight - row;
            // 각 행별 각 열(키)별 왼쪽 x좌표 계산
            if (rowCount - 1 != row) {
                for (int column = 0; column < rowKeyCounts[row]; ++column) {
                    if (column == 0) {
                        keyLefts[row][column] = (keyMarginWidth * 5) / 2 + 0;
                    } else if (indexTwo + indexOne == row
                            && indexOne == column) {
                        // In row 3, the key after shift steps over wideKeyWidth instead of
                        // keyWidth. With wideKeyWidth 135 and margin 5 it starts at 12 + 135 + 10
                        // = 157, and delete at 5 * 20 + 135 + 87 * 8 = 931 for keyWidth 87.
                        keyLefts[row][column] = keyLefts[row][column - 1]
                                + wideKeyWidth + (keyMarginWidth << 1);
                    } else if (indexTwo + indexOne == row
                            && maxKeysPerRow - 2 == column) {
                        // (키간 마진*20) + 쉬프트키 너비 + (일반키 너비*8)
                        keyLefts[row][column] = keyMarginWidth * 20
                                + (wideKeyWidth + (keyWidth << 3));
                    } else {
                        keyLefts[row][column] = keyLefts[row][column - 1]
                                + keyWidth + (keyMarginWidth << 1);
                    }
                }
            } else {
                // Bottom-row lefts depend on the layout type. Layout 6 spaces five keys one
                // funcKeyWidth plus two margins apart. Layout 7 starts column 2 five key widths
                // plus ten margins after column 1. For layout 0 with margin 5 and funcKeyWidth
                // 184, the lefts are 12, 206, 30 + 552 + 206 = 788 and 982.
                keyLefts[row][0] = (keyMarginWidth * 5) / 2;
                if (layoutMode == 0) {
                    keyLefts[row][indexOne] = keyLefts[row][0] + funcKeyWidth
                            + (keyMarginWidth << 1);
                    keyLefts[row][indexTwo] = keyMarginWidth * 6
                            + (funcKeyWidth * 3 + keyLefts[row][indexOne]);
                    keyLefts[row][indexTwo + indexOne] = keyLefts[row][indexTwo]
                            + funcKeyWidth + (keyMarginWidth << 1);
                } else if (6 == layoutMode) {
                    keyLefts[row][indexOne] = keyLefts[row][indexZero]
                            + funcKeyWidth + (keyMarginWidth << 1);
                    keyLefts[row][indexTwo] = keyLefts[row][indexOne]
                            + funcKeyWidth + (keyMarginWidth << 1);
                    keyLefts[row][indexTwo + indexOne] = keyLefts[row][indexTwo]
                            + funcKeyWidth + (keyMarginWidth << 1);
                    keyLefts[row][indexTwo + indexOne + indexOne] = keyLefts[row][indexTwo
                            + indexOne]
                            + funcKeyWidth + (keyMarginWidth << 1);
                } else if (7 == layoutMode) {
                    keyLefts[row][indexOne] = keyLefts[row][indexZero]
                            + funcKeyWidth + (keyMarginWidth << 1);
                    keyLefts[row][indexTwo] = keyLefts[row][indexOne]
                            + (keyWidth * 5) + (keyMarginWidth * 10);
                    keyLefts[row][indexTwo + indexOne] = keyLefts[row][indexTwo]
                            + funcKeyWidth + (keyMarginWidth << 1);
                }
            }
        }
    }

    /**
     * Sets the description to shift on or off from the shifted flag, followed by
     * getDescriptionSuffix().
     */
    private void updateShiftDescription() {
        String toggleSuffix = getDescriptionSuffix();
        if (shifted) {
            shiftKey.setContentDescription(KeyLabelProvider.getLabel(activity,
                    "zix_funckey_shift_on")
                    + toggleSuffix);
        } else {
            shiftKey.setContentDescription(KeyLabelProvider.getLabel(activity,
                    "zix_funckey_shift_off")
                    + toggleSuffix);
        }
    }

    /**
     * Recomputes all sizes and the character images through computeSizes, then places the delete
     * image and the bottom-row images for the current layout type. The remap, hide, confirm and
     * cancel images are pulled half a margin left of their key's left edge; the space image is
     * not.
     */
    @Override
    public final void updateLayout() {
        computeSizes();
        // 삭제 버튼
        updateDeleteImage();
        // 재배열 버튼
        if (layoutMode == 0 || 7 == layoutMode) {
            RelativeLayout.LayoutParams randParams = new RelativeLayout.LayoutParams(
                    funcKeyWidth, keyHeight);
            randParams.leftMargin = keyLefts[rowCount - 1][indexTwo]
                    - keyMarginWidth / 2;
            randParams.topMargin = rowBounds[rowCount - 1][0];
            keyImages[rowCount - 1][indexTwo].setLayoutParams(randParams);
            keyImages[rowCount - 1][indexTwo].setImageResource(getResId("zix_re_normal"));
            keyImages[rowCount - 1][indexTwo]
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (6 == layoutMode) {
            RelativeLayout.LayoutParams randParams = new RelativeLayout.LayoutParams(
                    funcKeyWidth, keyHeight);
            randParams.leftMargin = keyLefts[rowCount - 1][0]
                    - keyMarginWidth / 2;
            randParams.topMargin = rowBounds[rowCount - 1][0];
            keyImages[rowCount - 1][0].setLayoutParams(randParams);
            keyImages[rowCount - 1][0].setImageResource(getResId("zix_re_normal"));
            keyImages[rowCount - 1][0]
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // 스페이스 키
        if (layoutMode == 0) {
            // The layout 0 space image spans keyWidth * 6 + margin * 10, the same width
            // computeSizes gives that button; keyWidth 87 and margin 5 give 572.
            int spaceIndex = indexOne;
            RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
                    keyWidth * 6 + keyMarginWidth * 10, keyHeight);
            spaceParams.leftMargin = keyLefts[rowCount - 1][spaceIndex];
            spaceParams.topMargin = rowBounds[rowCount - 1][0];
            keyImages[rowCount - 1][spaceIndex].setLayoutParams(spaceParams);
            keyImages[rowCount - 1][spaceIndex]
                    .setImageResource(getResId("zix_space"));
            keyImages[rowCount - 1][spaceIndex]
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (6 == layoutMode) {
            // In layout 6 the space image at column 2 is only funcKeyWidth wide, like the button.
            int spaceIndex = indexTwo;
            RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
                    funcKeyWidth, keyHeight);
            spaceParams.leftMargin = keyLefts[rowCount - 1][spaceIndex];
            spaceParams.topMargin = rowBounds[rowCount - 1][0];
            keyImages[rowCount - 1][spaceIndex].setLayoutParams(spaceParams);
            keyImages[rowCount - 1][spaceIndex]
                    .setImageResource(getResId("zix_space"));
            keyImages[rowCount - 1][spaceIndex]
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (7 == layoutMode) {
            int spaceIndex = indexOne;
            // The layout 7 space image is keyWidth * 5 + 8 margins wide, matching its button width
            // in computeSizes.
            RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
                    keyWidth * 5 + (keyMarginWidth << 3), keyHeight);
            spaceParams.leftMargin = keyLefts[rowCount - 1][spaceIndex];
            spaceParams.topMargin = rowBounds[rowCount - 1][0];
            keyImages[rowCount - 1][spaceIndex].setLayoutParams(spaceParams);
            keyImages[rowCount - 1][spaceIndex]
                    .setImageResource(getResId("zix_space"));
            keyImages[rowCount - 1][spaceIndex]
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        RelativeLayout.LayoutParams modeParams = null;
        // 숨김 / 확인 버튼
        if (layoutMode == 0) {
            modeParams = new RelativeLayout.LayoutParams(keyWidth,
                    keyHeight);
            modeParams.leftMargin = keyLefts[rowCount - 1][indexTwo + indexOne]
                    - keyMarginWidth / 2;
            modeParams.topMargin = rowBounds[rowCount - 1][0];
            keyImages[rowCount - 1][indexTwo + indexOne]
                    .setLayoutParams(modeParams);
            keyImages[rowCount - 1][indexTwo + indexOne]
                    .setImageResource(getResId("zix_hide_normal"));
            keyImages[rowCount - 1][indexTwo + indexOne]
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // The layout 6 confirm image at column 4 is spaceKeyWidth wide, and the layout 7
            // confirm image at column 3 is funcKeyWidth wide.
            modeParams = new RelativeLayout.LayoutParams(
                    6 == layoutMode ? spaceKeyWidth : funcKeyWidth, keyHeight);
            if (6 == layoutMode) {
                modeParams.leftMargin = keyLefts[rowCount - 1][indexTwo + indexOne
                        + indexOne]
                        - keyMarginWidth / 2;
                modeParams.topMargin = rowBounds[rowCount - 1][0];
                keyImages[rowCount - 1][indexTwo + indexOne + indexOne]
                        .setLayoutParams(modeParams);
                keyImages[rowCount - 1][indexTwo + indexOne + indexOne]
                        .setImageResource(getResId("zix_confirm_normal"));
                keyImages[rowCount - 1][indexTwo + indexOne + indexOne]
                        .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (7 == layoutMode) {
                modeParams.leftMargin = keyLefts[rowCount - 1][indexTwo
                        + indexOne] - keyMarginWidth / 2;
                modeParams.topMargin = rowBounds[rowCount - 1][0];
                keyImages[rowCount - 1][indexTwo + indexOne]
                        .setLayoutParams(modeParams);
                keyImages[rowCount - 1][indexTwo + indexOne]
                        .setImageResource(getResId("zix_confirm_normal"));
                keyImages[rowCount - 1][indexTwo + indexOne]
                        .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
        // 취소 버튼
        if (6 == layoutMode) {
            // Layout 6 column 3, which the constructor wires to hideButton, is drawn with the
            // cancel image.
            RelativeLayout.LayoutParams resetParams = new RelativeLayout.LayoutParams(
                    funcKeyWidth, keyHeight);
            resetParams.leftMargin = keyLefts[rowCount - 1][indexTwo + indexOne]
                    - keyMarginWidth / 2;
            resetParams.topMargin = rowBounds[rowCount - 1][0];
            keyImages[rowCount - 1][indexTwo + indexOne]
                    .setLayoutParams(resetParams);
            keyImages[rowCount - 1][indexTwo + indexOne]
                    .setImageResource(getResId("zix_cancel_normal"));
            keyImages[rowCount - 1][indexTwo + indexOne]
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * 화면 크기에 따라 키 너비, 높이 및 키 배치 설정
     */
    @Override
    public final void computeSizes() {
        // Reads the orientation on every call, so calling again after a rotation resizes every
        // key.
        isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // 키패드에 사용할 화면 너비, 높이 계산
        Point screenPoint = ScreenMetrics.getScreenSize(context);
        // In portrait the keypad uses the full screen width. The height excludes the navigation
        // bar, and also the status bar unless ScreenMetrics reports a cutout.
        if (isPortrait) {
            // 세로모드 너비 : 화면 가로 너비와 동일
            screenWidth = screenPoint.x;
            if (ScreenMetrics.getCutoutHeight(context) > 0) {
                // 컷아웃이 있는 경우 : 전체 화면 길이 - 하단 네비게이션 바의 길이
                screenHeight = screenPoint.y - ScreenMetrics.getNavigationBarHeight(
                        context);
            } else {
                // 세로 길이 = 전체 세로 길이 - 상단 상태바 길이 - 하단 네비게이션 바 세로 길이
                screenHeight = screenPoint.y
                        - (ScreenMetrics.getStatusBarHeight(context)
                        + ScreenMetrics.getNavigationBarHeight(context));
            }
        } else {
            // In landscape the navigation bar height plus the side inset is taken off the width
            // when getSideInset returns 0 or more. A negative inset keeps the full width.
            screenHeight = screenPoint.y;
            int sideInset = ScreenMetrics.getSideInset(context);
            if (sideInset >= 0) {
                // 네비게이션 바와 측면 여백을 제외한 너비
                screenWidth = screenPoint.x - (ScreenMetrics.getNavigationBarHeight(
                        context) + sideInset);
            } else {
                screenWidth = screenPoint.x;
            }
        }
        // 일반키 너비 : 키간 마진을 제외한 너비를 11등분
        keyWidth = (screenWidth - (keyMarginWidth * 8 * 3)) / 11;
        // shift, delete 키 너비 : (일반문자 너비 * 1.5) + 마진
        wideKeyWidth = (keyWidth * 3 / 2) + keyMarginWidth;
        // 하단 기능키 너비
        funcKeyWidth = keyWidth + keyMarginWidth << 1;
        // In the funcKeyWidth line above, the shift applies to the sum keyWidth + keyMarginWidth,
        // giving (87 + 5) * 2 = 184. spaceKeyWidth is three keys plus four margins: 261 + 20 =
        // 281.
        spaceKeyWidth = keyWidth * 3 + (keyMarginWidth << 2);
        // 리소스의 가로 세로 비율값으로 키 높이 계산
        int widthRate = 0;
        int heightRate = 0;
        // Portrait rate dimensions are divided by 3 after conversion to pixels, and landscape ones
        // are not. If either rate is 0 the fixed default ratio is used; otherwise keyHeight =
        // keyWidth * widthRate / heightRate.
        if (isPortrait) {
            // 세로 모드
            widthRate = (int) resources.getDimension(resources.getIdentifier(
                    "qwerty_key_width_portrait_rate", "dimen", packageName))
                    / 3;
            heightRate = (int) resources.getDimension(resources.getIdentifier(
                    "qwerty_key_height_portrait_rate", "dimen", packageName))
                    / 3;
            if (widthRate == 0 || heightRate == 0) {
                // 비율값이 0일 경우 기본 수식 적용
                // y = (기본 너비 * 82) / 56
                keyHeight = (keyWidth * portraitHeightUnits)
                        / portraitHeightDivisor;
            } else {
                keyHeight = (keyWidth * widthRate) / heightRate;
            }
        } else {
            // 가로 모드
            widthRate = (int) resources.getDimension(resources.getIdentifier(
                    "qwerty_key_width_landscape_rate", "dimen", packageName));
            heightRate = (int) resources.getDimension(resources.getIdentifier(
                    "qwerty_key_height_landscape_rate", "dimen", packageName));
            if (widthRate == 0 || heightRate == 0) {
                // 비율값이 0일 경우 기본 수식 적용
                // y = (기본 너비 * 41) / 56
                keyHeight = (keyWidth * landscapeHeightUnits)
                        / landscapeHeightDivisor;
            } else {
                keyHeight = (keyWidth * widthRate) / heightRate;
            }
        }
        // 키패드의 높이값 = 키의 높이 * 행수 + 키 상하단 마진 길이
        keypadHeight = keyHeight * rowCount + keyMarginHeight * 10;
        // 가로 모드시 리소스의 화면 높이 비율(없으면 60%)을 넘지 않도록 제한
        if (!isPortrait) {
            // Caps a landscape keypad at rate_landscape_height percent of screenHeight, or 60
            // percent when that integer is 0. With screenHeight 1000 the cap is 600, so a 715 px
            // keypad (127 * 5 + 80) is cut to 600 and keyHeight becomes (600 - 80) / 5 = 104.
            int integerId = resources.getIdentifier("rate_landscape_height",
                    "integer", packageName);
            int heightRate2 = resources.getInteger(integerId);
            int validScreenHeight = 0;
            if (heightRate2 != 0) {
                validScreenHeight = (screenHeight * heightRate2) / 100;
            } else {
                validScreenHeight = (screenHeight * 60) / 100;
            }
            if (keypadHeight > validScreenHeight) {
                keypadHeight = validScreenHeight;
                keyHeight = (keypadHeight - (keyMarginHeight * 10)) / rowCount;
            }
        }
        // Fixes the keypad at keypadHeight, and the five weighted rows share that height.
        keypadLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keypadHeight));
        for (int row = 0; row < rowCount; ++row) {
            for (int column = 0; column < rowKeyCounts[row]; ++column) {
                // Every button starts at keyWidth, with margins on all sides and the MATCH_PARENT
                // height of row 0's layout params. Shift, delete and the bottom-row keys then get
                // their own widths; a bottom-row column with no case here, such as column 3 in
                // layout 0, keeps keyWidth.
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        keyWidth, rowLayouts[0].getLayoutParams().height);
                rowParams.setMargins(keyMarginWidth, keyMarginHeight,
                        keyMarginWidth, keyMarginHeight);
                if ((indexTwo + indexOne == row && column == 0)
                        || (indexTwo + indexOne == row && maxKeysPerRow - 2 == column)) {
                    // 쉬프트, 삭제키 너비
                    rowParams.width = wideKeyWidth;
                } else if (rowCount - 1 == row) {
                    // 특수 기능키 크기 지정
                    if (layoutMode == 0) {
                        if (column == 0) {
                            rowParams.width = funcKeyWidth;
                        } else if (indexOne == column) {
                            rowParams.width = (keyWidth * 6) + keyMarginWidth * 10;
                        } else if (indexTwo == column) {
                            rowParams.width = funcKeyWidth;
                        }
                    } else if (6 == layoutMode) {
                        rowParams.width = column == indexTwo + indexOne + indexOne ? spaceKeyWidth
                                : funcKeyWidth;
                    } else if (7 == layoutMode) {
                        if (column == 0) {
                            rowParams.width = funcKeyWidth;
                        } else if (indexOne == column) {
                            rowParams.width = keyWidth * 5 + (keyMarginWidth << 3);
                        } else if (indexTwo == column || indexTwo + indexOne == column) {
                            rowParams.width = funcKeyWidth;
                        }
                    }
                }
                keyButtons[row][column].setLayoutParams(rowParams);
            }
        }
        // 레이아웃 변화시 첫 키의 화면상 위치 갱신
        keyButtons[0][0].addOnLayoutChangeListener(
                new LayoutChangeListener(this));
        // 각 행별 각 열(키)별 키 값 지정
        keyLabels = (String[][]) Array.newInstance(String.class, rowCount,
                maxKeysPerRow);
        // Fills rows 0 to 3 in two passes. First, gap cells are marked noKey at the columns from
        // ScreenMetrics.getKeyIndexes. Then the letters of lowerLabels fill the remaining cells in
        // order, with shiftGapCount pulling each later letter index back by the number of gaps
        // already passed.
        for (int row = 0; row < rowCount - 1; ++row) {
            // 빈 칸이 들어갈 열 번호
            int[] rawKeyColumnIndexs = ScreenMetrics
                    .getKeyIndexes(keysPerRow[row]);
            // 먼저 빈 칸 자리를 지정하고 나머지 자리에 키값 할당
            for (int gap = 0; gap < gapCounts[row]; ++gap) {
                int targetColumn = rawKeyColumnIndexs[gap];
                // Row 3 works on columns 1 to 8, because column 0 holds shift and column 9 holds
                // delete, so its gap index is moved one to the right.
                if (indexTwo + indexOne != row) {
                    keyLabels[row][targetColumn] = noKey;
                } else {
                    keyLabels[row][targetColumn + 1] = noKey;
                }
            }
            // For example, if row 3's gap index is 2, cell 3 becomes a gap. z and x fill cells 1
            // and 2, cell 3 raises shiftGapCount to 1, cell 4 takes lowerLabels[3][3] = c, and m
            // ends in cell 8.
            int shiftGapCount = 0;
            for (int column = 0; column < keysPerRow[row]; ++column) {
                if (indexTwo + indexOne != row
                        && noKey != keyLabels[row][column]) {
                    keyLabels[row][column] = lowerLabels[row][column
                            - shiftGapCount];
                } else if (indexTwo + indexOne == row
                        && noKey != keyLabels[row][column + indexOne]) {
                    keyLabels[row][column + indexOne] = lowerLabels[row][column
                            + indexOne - shiftGapCount];
                } else {
                    ++shiftGapCount;
                }
            }
        }
        // Shift and delete get sh and bs, and the bottom-row cells get func. Labels longer than
        // one character get no popup and are skipped by updateKeyImages; bottom-row column 4 stays
        // null in layouts 0 and 7.
        keyLabels[indexTwo + indexOne][0] = lowerLabels[indexTwo + indexOne][0];
        keyLabels[indexTwo + indexOne][maxKeysPerRow - 2] = lowerLabels[indexTwo
                + indexOne][maxKeysPerRow - 3];
        keyLabels[rowCount - 1][0] = lowerLabels[rowCount - 1][0];
        keyLabels[rowCount - 1][indexOne] = lowerLabels[rowCount - 1][indexOne];
        keyLabels[rowCount - 1][indexTwo] = lowerLabels[rowCount - 1][indexTwo];
        keyLabels[rowCount - 1][indexTwo + indexOne] = lowerLabels[rowCount
                - 1][indexTwo + indexOne];
        if (6 == layoutMode) {
            keyLabels[rowCount - 1][indexTwo + indexOne + indexOne] = lowerLabels[rowCount
                    - 1][indexTwo + indexOne + indexOne];
        }
        // 각 키별 위치 정보 설정
        computeKeyPositions();
        // 현재 모드에 맞게 키 이미지 재설정
        if (symbolMode) {
            // The labels were just rebuilt, so the images are redrawn for the current flags, with
            // symbols taking priority over shift.
            updateKeyImages(indexTwo);
        } else if (shifted) {
            updateKeyImages(indexOne);
        } else {
            updateKeyImages(0);
        }
        // 팝업 사용에 대한 touch 처리를 위해 popupLayer와 터치 리스너 연결
        if (popupLayer != null && touchLayer != null) {
            // Attaches the popup touch handling only when both popupLayer and touchLayer are set.
            touchLayer.setOnTouchListener(new KeypadTouchListener(this, popupLayer));
        }
    }

    /**
     * Finds the clicked button by identity across every row and column and types its label,
     * skipping gaps and empty cells. In symbol mode the symbol at the label's column is typed; in
     * shift mode the uppercase form is typed and shift is then released. The search continues past
     * the match.
     */
    @Override
    public final void onClick(View view) {
        for (int row = 0; row < rowCount; ++row) {
            for (int column = 0; column < rowKeyCounts[row]; ++column) {
                if (keyButtons[row][column] == view) {
                    String inputString = keyLabels[row][column];
                    if (!TextUtils.isEmpty(inputString)
                            && noKey != inputString) {
                        if (symbolMode) {
                            inputString = symbolLabel(row, inputString);
                        } else if (shifted) {
                            inputString = shiftedLabel(row, inputString);
                            toggleShift();
                        }
                        sendText(inputString);
                    }
                }
            }
        }
    }

    /**
     * Both character keys and the space key type through this method.
     */
    public final void sendText(String text) {
        // 키를 입력한 문자열 전달
        activity.onCharInput(text);
    }
}
