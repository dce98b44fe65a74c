package com.belnelor.keycryptm.keypad;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 키패드 터치 리스너
 * 
 * @description : 키패드를 눌렀을 경우 터치 이벤트(ACTION_DOWN,ACTION_UP,ACTION_MOVE에 대한 처리)
 */
final class KeypadTouchListener implements View.OnTouchListener {

    private final RelativeLayout popupLayer;
    private QwertyKeypad keypad;

    public KeypadTouchListener(QwertyKeypad keypad, RelativeLayout popupLayer) {
        this.keypad = keypad;
        this.popupLayer = popupLayer;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Event coordinates are used as they come, so this view must share the origin that
        // rowBounds and keyLefts use.
        int touchedRow = QwertyKeypad.rowAt(keypad, (int) event.getY());
        if (touchedRow >= 0) {// 키패드 안을 누를 경우에만 처리
            int touchedCol = QwertyKeypad.columnAt(keypad, touchedRow, (int) event.getX());
            if (touchedCol >= 0) {// 키패드 안을 누를 경우에만 처리
                // 두 글자 이상 키값(기능키, 빈 칸)은 팝업 없이 이벤트를 넘김
                if (1 < QwertyKeypad.getKeyLabels(keypad)[touchedRow][touchedCol].length()) {
                    // 팝업 레이어 초기화
                    popupLayer.removeAllViews();
                    return false;
                }
                // DOWN and MOVE fall through to show the popup for the key now under the finger.
                // UP clicks the key under the release point, not the first one pressed. Other
                // actions, such as CANCEL, are consumed and leave the popup as it is.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 뗄 때 팝업 제거 후 해당 키 클릭
                        popupLayer.removeAllViews();
                        QwertyKeypad.getKeyButtons(keypad)[touchedRow][touchedCol].performClick();
                        return true;
                    }
                    if (event.getAction() != MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                }
                // 누르거나 이동할 때 해당 키 팝업 표시
                QwertyKeypad.showPopup(keypad, touchedRow, touchedCol);
                return true;
            }
        }
        // 키 범위를 벗어난 경우 팝업 제거
        popupLayer.removeAllViews();
        // Negative results from rowAt or columnAt end here.
        return true;
    }
}
