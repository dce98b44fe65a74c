/*
 * Whenever the keypad's layout changes, reads the screen position of the top-left key and stores
 * its y as the keypad's top offset, which showPopup adds when placing key popups. The status bar
 * height is subtracted first unless isModeActive(1) is true and cutoutHeight is positive.
 */
package com.belnelor.keycryptm.keypad;

import android.view.View;

import com.belnelor.keycryptm.IxCustomInputActivity;
import com.belnelor.keycryptm.util.ScreenMetrics;

/**
 * 키패드 레이아웃 변화 리스너
 * 
 * @description : 레이아웃 변경시 첫 키의 화면상 y좌표를 팝업 위치 기준값으로 저장
 */
final class LayoutChangeListener implements View.OnLayoutChangeListener {

    private QwertyKeypad keypad;
    
    public LayoutChangeListener(QwertyKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right,
                                     int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int[] location = new int[2];
        QwertyKeypad.getKeyButtons(keypad)[0][0].getLocationOnScreen(location);
        if (keypad.isModeActive(1) && IxCustomInputActivity.cutoutHeight > 0) {
            QwertyKeypad.setTopOffset(keypad, location[1]);
        } else {
            // 상태바 높이를 제외한 값
            QwertyKeypad.setTopOffset(keypad, location[1] - ScreenMetrics.getStatusBarHeight(keypad.activity));
        }
    }
}
