package com.belnelor.keycryptm;

import android.widget.EditText;

/**
 * 보안 키패드로 입력 받을 입력창 하나의 설정.
 * <p>
 * inputType 0 is a qwerty keypad and 1 a number keypad; shuffleType picks the keypad layout (see
 * IxCustomInputActivity.setShuffleType). The input policy is the check-rule bit mask of
 * IxCustomInputActivity.setInputCheckPolicy; 0 checks nothing.
 */
public class IxConfigureInputItem {
    private final EditText inputBox;
    private final int inputType;
    private final int shuffleType;
    private int inputPolicy = 0;
    private int minLength = -1;
    private int maxLength = 0;

    public IxConfigureInputItem(EditText inputBox, int inputType, int shuffleType) {
        this.inputBox = inputBox;
        this.inputType = inputType;
        this.shuffleType = shuffleType;
    }

    public EditText getInputBox() {
        return inputBox;
    }

    public int getInputType() {
        return inputType;
    }

    public int getShuffleType() {
        return shuffleType;
    }

    public int getInputPolicy() {
        return inputPolicy;
    }

    /**
     * 최소 입력 길이. Below it the keypad's done key stays disabled.
     */
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMinLength() {
        return minLength;
    }

    /**
     * 최대 입력 길이. 0 accepts no input.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
