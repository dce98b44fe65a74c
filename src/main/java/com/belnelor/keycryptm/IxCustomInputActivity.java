/*
 * Runs an on-screen keypad activity that feeds typed characters into an IxTrueMessage and shows
 * only a masked form in the input box. Callers set it up through static Intent-extra setters plus
 * static fields (configureInputBoxs, setEditText, setKeypadHelper, setExtraToolbar). onCreate
 * builds a keypad view and starts a worker thread that creates the message object.
 * KeypadVisibilityHandler then sets the ready flag, and onCharInput ignores keys until that flag
 * is set. Each key is checked against the configured policy, stored masked in inputBuffer, and
 * revealed for one second. Results leave either as ins_* extras (single box) or in the static
 * resultItems array (several boxes), and static helpers unpack or repack them. Host callbacks are
 * reached by reflection on the keypad manager or the registered Context, and finish() clears most
 * of the shared static state.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.ixSmart.nsrs.ReportManager;
import com.belnelor.ixSmart.nsrs.ReportManager.MESSAGE_TYPE;
import com.belnelor.ixSmart.nsrs.ReportManager.SERVICE_TYPE;
import com.belnelor.ixSmart.util.HexUtils;
import com.belnelor.ixSmart.util.SystemUtil;
import com.belnelor.keycryptm.keypad.BasicKeypadView;
import com.belnelor.keycryptm.keypad.CompactPinKeypad;
import com.belnelor.keycryptm.keypad.KeypadBase;
import com.belnelor.keycryptm.keypad.KeypadDialog;
import com.belnelor.keycryptm.keypad.PinKeypad;
import com.belnelor.keycryptm.keypad.QwertyKeypad;
import com.belnelor.keycryptm.keypad.QwertyKeypad2;
import com.belnelor.keycryptm.plugins.IxCryptoPlugin;
import com.belnelor.keycryptm.util.ScreenMetrics;
import com.belnelor.truemessage.CryptoBuffer;
import com.belnelor.truemessage.IxTrueMessage;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 보안 입력 Activity.
 */
public class IxCustomInputActivity extends Activity {
    /**
     * 키패드 매니저가 없을 때 호출 대상이 되는 Context.
     */
    private static Context appContext;
    /**
     * 키패드 매니저.
     */
    private static IxKeypadManageHelper keypadHelper;
    /**
     * configItems가 null일 경우 사용되는 입력창.
     */
    private static EditText singleEditText;
    /**
     * 여러 입력창 설정.
     */
    private static IxConfigureInputItem[] configItems;
    /**
     * 입력창별 결과.
     */
    private static IxResultItem[] resultItems;
    /**
     * 하단 링크 뷰.
     */
    private static View extraToolbar;
    /**
     * 링크 뷰 사용 유무.
     */
    private static boolean extraToolbarEnabled;

    /**
     * Height in pixels of the first display-cutout bounding rectangle, written by
     * onAttachedToWindow. It stays 0 below API 28 or when the device reports no cutout. The field
     * is static, so the value survives into the next instance.
     */
    public static int cutoutHeight;

    /**
     * 중복, 연속된 문자열을 확인하기 위한 이력.
     */
    private ArrayList<String> inputHistory;
    /**
     * Random 32-byte salt appended to every MD5 hash kept in inputHistory, so the history holds
     * salted digests instead of the typed characters. It is created in onCreate and nulled by
     * clearBuffers; md5WithSalt hashes the input alone when it is null.
     */
    private byte[] historySalt;
    /**
     * Built by createToolbarLayoutListener and registered on the extra toolbar. finish() removes
     * it again in case the toolbar never laid out and the listener never unregistered itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener toolbarLayoutListener;
    private Resources res;
    private String packageName;
    /**
     * Receives every accepted character through insertKeyChar and is asked for build/buildKey when
     * a result is produced. It is created on the worker thread started by startKeypadThread, so it
     * can be null until ready becomes true.
     */
    private IxTrueMessage trueMessage;
    /**
     * 입력창에 표시되는 문자 buffer.
     */
    private String[] inputBuffer;
    /**
     * 입력된 문자 수.
     */
    private int inputCount;
    private ViewGroup mainLayout;
    /**
     * 현재 보안 입력 중인 키패드.
     */
    private KeypadBase keypadView;
    /**
     * Repeats deletion while the delete button is held; see the long-click and touch listeners in
     * createKeypadView.
     */
    private BackspaceHandler backspaceHandler;
    /**
     * Message 1 starts initialization and clears ready; message 0 marks the keypad ready. Its
     * handleMessage runs on the UI looper even though message 0 is sent from the worker thread.
     */
    private KeypadVisibilityHandler keypadHandler;
    /**
     * Only created when the progress extra is enabled and the main layout exists; otherwise it
     * stays null.
     */
    private ProgressBar progressBar;
    /**
     * Receives the index of a finished box from finishWithResult and moves input to the next box.
     */
    private FocusMoveHandler focusMoveHandler;
    /**
     * 현재 보여지고 있는 입력창 index.
     */
    private int currentIdx;
    /**
     * Starts as a snapshot of the launching Intent. moveFocus overwrites the type, shuffle, policy
     * and length fields per input box, and onNewIntent replaces the whole object.
     */
    private InputConfig config;
    /**
     * Gates onCharInput, saveResultItem and the single-box branch of finishWithResult. It is false
     * from the moment message 1 is handled until the worker thread has created trueMessage and
     * message 0 arrives.
     */
    private boolean ready = false;

    private final int INITIAL_INPUT_COUNT = 0;
    private final int INITIAL_FOCUS_IDX = 0;
    private final int INITIAL_INPUT_FLAG = 1;
    /**
     * Resource names below are resolved at run time with Resources.getIdentifier against the host
     * package, so a custom layout must use these exact names. An unknown name yields 0, and
     * findViewById then returns null.
     */
    private final String LAYOUT_CUSTOM_INPUT = "zix_custom_input";
    private final String STRING_DEFAULT_TITLE = "zix_activity_default_title";
    private final String ID_MAIN_LAYOUT = "zix_main_layout";
    private final String ID_TOOLBAR_LAYOUT = "zix_toolbar_layout";
    private final String ID_SKEYPAD_LAYOUT = "zix_skeypad_layout";
    private final String ID_HOVER_TOUCH_LAYOUT = "zix_hover_touch_layout";
    private final String ID_HOVER_LAYOUT = "zix_hover_layout";
    private final String ID_TITLE = "zix_title";
    private final String ID_EDIT_VIEW = "zix_edit_view";
    private final String ID_EDIT = "zix_edit";
    private final String ID_DONE = "zix_done";
    private final String ID_CANCEL = "zix_cancel";
    private final String ID_DONE_SHADOW = "zix_done_sh";
    private final String STRING_ALERT_CONFIRM_TITLE = "zix_alert_confirm_title";
    private final String STRING_ALERT_CONFIRM_BUTTON = "zix_alert_confirm_button";
    private final int VIEW_MODE_FIXED = 1;

    /**
     * Created in the constructor, so it is bound to the thread that instantiates the activity,
     * normally the UI thread. maskLastCharRunnable is posted and removed through it.
     */
    private Handler mainHandler;
    /**
     * 마지막 입력 문자를 마스킹하는 runnable.
     */
    private Runnable maskLastCharRunnable;

    public IxCustomInputActivity() {
        this.mainHandler = new Handler();
        // Runs 1000 ms after a character is shown in clear. It redraws the box from inputBuffer so
        // the last position shows its stored mask. resetIfEmpty first drops the history if
        // everything was deleted in the meantime.
        this.maskLastCharRunnable = new Runnable() {
            @Override
            public final void run() {
                IxCustomInputActivity.this.resetIfEmpty();
                IxCustomInputActivity.this.refreshEditText(null);
            }
        };
    }

    /**
     * Moves a digit or ASCII letter by delta inside its own class, wrapping once at either end.
     * For example, shiftChar('a', -1) gives 'z' and shiftChar('9', 1) gives '0'. Any other
     * character comes back unchanged. Only a single range is added or subtracted, so results stay
     * in class while the absolute delta is at most the range; onCharInput passes at most 5.
     */
    private static char shiftChar(char c, int delta) {
        char min;
        char max;
        int range;

        if (isDigit(c)) {
            min = '0';
            max = '9';
            range = 10;
        } else if (c >= 'A' && c <= 'Z') {
            min = 'A';
            max = 'Z';
            range = 26;
        } else if (c >= 'a' && c <= 'z') {
            min = 'a';
            max = 'z';
            range = 26;
        } else {
            return c; // 문자가 아니면 그대로 반환
        }

        // 이동 계산
        c += delta;
        if (c < min) c += range;
        if (c > max) c -= range;

        return c;
    }

    /**
     * Default -1 falls into the default branch of createKeypadView, which builds a
     * BasicKeypadView.
     */
    public static int getInputType(Intent in) {
        return in.getIntExtra("o_type_of_input", -1);
    }

    /**
     * Re-encrypts a stored result under a server key without forming a plaintext string. Each of
     * the encDataLen blocks is decrypted with CryptoBuffer.getPlain, inserted into a fresh
     * IxTrueMessage(1, serverKey), and wiped. It returns null for a null source, an empty server
     * key, key or data, a decoded key that is not 16, 24 or 32 bytes, a failed genKey, or any
     * exception thrown inside the try block.
     */
    public static IxResultItem packWithMixedKey(IxResultItem source,
                                                String serverKey) {
        if (source == null || TextUtils.isEmpty(serverKey)) {
            return null;
        }

        String key = source.getKey();
        String encData = source.getEncData();
        int dataNum = source.getEncDataLen();

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(encData)) {
            return null;
        }

        byte[] blockKey = HexUtils.toByteArray(key);
        byte[] encDataBlocks = HexUtils.toByteArray(encData);

        if (!isValidKeyLength(blockKey)) {
            return null;
        }

        try {
            IxTrueMessage tm = new IxTrueMessage(1, serverKey);
            if (!tm.genKey()) {
                return null;
            }

            for (int i = 0; i < dataNum; i++) {
                byte[] msg = CryptoBuffer.getPlain(encDataBlocks, blockKey, i);
                tm.insertKey(msg);
                // Zero each decrypted block as soon as it has been handed to insertKey.
                Arrays.fill(msg, (byte) 0);
            }

            // Zero the decoded key and data bytes once every block has been consumed.
            Arrays.fill(blockKey, (byte) 0);
            Arrays.fill(encDataBlocks, (byte) 0);

            String packedData = tm.build();
            String packedKey = tm.buildKey();

            // The block count is the hex length divided by 64; 192 characters of packed data give
            // 3. finishWithResult and saveResultItem derive ins_num the same way.
            return new IxResultItem(packedKey, packedData,
                    packedData.length() / 64);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset followed by the salt and returns
     * hex; with a null salt only the input is hashed. It returns null if MD5 is unavailable. Equal
     * input and salt give equal hex, which lets onCharInput compare characters against
     * inputHistory without storing them.
     */
    private static String md5WithSalt(String input, byte[] salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            if (salt != null) {
                md.update(salt);
            }
            return HexUtils.toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Public entry used by the toolbar layout listener to report toolbar height plus keypad height
     * to the host.
     */
    public static void syncViewHeight(int height) {
        invokeSyncViewChangeHeight(height);
    }

    /**
     * 입력창의 포커스를 이동시킨다. 범위를 벗어나면 결과를 설정하고 종료한다.
     *
     * @param idx
     * @param flag
     *            flag == 1 이면 auto hidden 일 때만 종료한다.
     */
    private void moveFocus(int idx, int flag) {
        // Negative indexes are ignored entirely.
        if (idx < 0)
            return;
        // Past the last box, or in single-box mode where any non-negative index lands here, the
        // activity finishes with RESULT_OK. Flag 1 comes only from auto focus move after a box
        // fills up, and then finishing needs auto-hidden. Callers passing 0 (onNewIntent,
        // startInputAt via FocusMoveHandler) always finish. With 3 boxes, moveFocus(3, 0) finishes
        // at once.
        if (configItems == null || idx >= configItems.length) {
            if (1 == flag) {
                if (!config.isAutoHidden())
                    return;
            }
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            return;
        }

        // Sends message 1, which clears ready and starts a new worker thread that replaces
        // trueMessage. The next box therefore gets its own message object, and keys are dropped
        // until message 0 arrives.
        this.showKeypad();

        // Per-box settings must be copied into config before attachKeypad, because
        // createKeypadView reads them to pick the keypad class and size inputBuffer.
        if (configItems != null) {
            config.setFocusIdx(idx);
            config.setInputType(configItems[idx].getInputType());
            config.setShuffleType(configItems[idx].getShuffleType());
            config.setCheckRule(configItems[idx].getInputPolicy());
            config.setMinLength(configItems[idx].getMinLength());
            config.setLength(configItems[idx].getMaxLength());
        }

        attachKeypad(config);
        // The new box starts at zero characters with an empty history list.
        inputCount = 0;
        currentIdx = idx;
        clearBuffers();
        initHistory();

        if (configItems != null) {
            notifyFocusEditText(idx);
        }
    }

    /**
     * Reflectively calls setForInputType(int, int, int) on the callback target. A missing method
     * or an exception inside it is swallowed. The mask values come from notifyInputType: 1024
     * upper case, 512 lower case, 128 digit, 2048 other, and 0 for a deletion.
     */
    private static void invokeSetForInputType(int focusidx, int pos, int mask) {
        Object obj = getCallbackTarget();
        if (obj == null) {
            return;
        }
        try {
            Method method = obj.getClass().getMethod("setForInputType",
                    new Class[]{int.class, int.class, int.class});
            method.invoke(obj, new Object[]{focusidx, pos, mask});
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        } catch (InvocationTargetException e) {
            return;
        }
    }

    /**
     * input 에서 enter키 발생시 포커스 이동 설정.
     *
     * @param in
     * @param enable
     */
    public static void setEnterFocusMove(final Intent in, final boolean enable) {
        // Read back by finishWithResult: when true and several boxes exist, pressing done moves to
        // the next box instead of finishing.
        in.putExtra("o_enable_enterfocusmove", enable);
    }

    /**
     * Replaces the box text with len asterisks, so len 4 gives "****" and len 0 or less clears the
     * box. A null box is ignored.
     */
    private static void fillMask(EditText et, int len) {
        if (et == null)
            return;
        String strReal = "";
        for (int i = 0; i < len; i++) {
            strReal += "*";
        }
        et.setText(strReal);
    }

    /**
     * 입력된 값이 없으면 입력 이력을 초기화한다.
     */
    public static void resetInputState(IxCustomInputActivity activity) {
        activity.resetIfEmpty();
    }

    /**
     * Entry used by FocusMoveHandler. It passes flag 0, so moving past the last box always
     * finishes the activity.
     */
    public static void startInputAt(IxCustomInputActivity activity, int focusIdx) {
        activity.moveFocus(focusIdx, 0);
    }

    /**
     * Called by KeypadVisibilityHandler: false when initialization begins, true when trueMessage
     * is ready.
     */
    public static void setReady(IxCustomInputActivity activity, boolean ready) {
        activity.ready = ready;
    }

    /**
     * Registering a different helper releases the previous one first. Registering the same
     * instance again keeps it untouched, and passing null releases the current helper and clears
     * it.
     */
    public static void setKeypadHelper(IxKeypadManageHelper helper) {
        if (keypadHelper != null && keypadHelper != helper) {
            keypadHelper.release();
        }
        keypadHelper = helper;
    }

    /**
     * 입력된 문자의 종류를 통지한다.
     */
    private void notifyInputType(String orginstr, int position) {
        // A null string means a deletion and reports mask 0 for that position. Otherwise the first
        // character is classified: upper case 1024, lower case 512, digit 128, and anything else
        // that isSpecialChar reports 2048 through its own early call. For example, typing "K" at
        // position 2 calls setForInputType(focusIdx, 2, 1024).
        int mask = 0;
        int focus;
        if (null == orginstr) {
            focus = config.getFocusIdx();
        } else {
            char strchr = orginstr.charAt(0);
            if (isUpperCase(strchr)) {
                focus = config.getFocusIdx();
                mask = 1024;
            } else if (isLowerCase(strchr)) {
                focus = config.getFocusIdx();
                mask = 512;
            } else if (isDigit(strchr)) {
                focus = config.getFocusIdx();
                mask = 128;
            } else {
                if (isSpecialChar(strchr)) {
                    invokeSetForInputType(config.getFocusIdx(), position, 2048);
                }
                return;
            }
        }
        invokeSetForInputType(focus, position, mask);
    }

    private void typeSecureDigits(String pattern, String orginstr) {
        // Walks the mixed pattern from the current position. A pattern character in 'A'..'z' shows
        // "*". A pattern digit shows the typed character itself, which stays visible after masking
        // because it is stored in inputBuffer. Any other pattern character is inserted literally
        // and the walk continues. With pattern "9-9" and the keys '5' then '7', the box shows
        // "5-7", and the '-' is also fed to trueMessage.
        while (true) {
            char c = pattern.charAt(0);
            // 패턴의 영문 위치는 * 로 표시한다.
            if (c >= 'A' && c <= 'z') {
                this.appendMaskedChar("*");
                break;
            }
            // 패턴의 숫자 위치는 입력 문자를 그대로 표시한다.
            if (c >= '0' && c <= '9') {
                this.appendMaskedChar(orginstr);
                break;
            }
            // 그 외 패턴 문자는 그대로 입력하고 다음 위치로 넘어간다.
            this.appendMaskedChar(pattern);
            this.insertKeyChar(pattern);
            notifyInputChanged(currentIdx, inputCount);
            // When the literals run to the end of the pattern or fill the buffer, one "*" is
            // stored for the typed character and the walk stops. appendMaskedChar skips that store
            // if the buffer is already full.
            if (inputCount >= this.config.getMixedPattern().length() || inputCount >= inputBuffer.length) {
                this.appendMaskedChar("*");
                break;
            }
            pattern = this.config.getMixedPattern().substring(inputCount, inputCount + 1);
        }
        // The typed character itself is inserted only after any literals, so trueMessage receives
        // them in display order.
        this.insertKeyChar(orginstr);
        notifyInputChanged(currentIdx, inputCount);
    }

    /**
     * 키패드 초기화 시작/종료를 알린다.
     */
    public static void notifyInitializing(boolean start) {
        // Reflectively calls onInitializing(boolean) on the callback target.
        // KeypadVisibilityHandler calls it only when the progress bar is disabled: true when setup
        // starts, false when ready.
        Object obj = getCallbackTarget();
        if (obj == null) {
            return;
        }
        try {
            Method method = obj.getClass().getMethod("onInitializing",
                    new Class[]{boolean.class});
            method.invoke(obj, new Object[]{start});
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        } catch (InvocationTargetException e) {
            return;
        }
    }

    private static boolean isSpecialChar(char c) {
        // True for every character that is not an ASCII letter or digit, including space and
        // non-ASCII letters.
        return !isLetter(c) && !isDigit(c);
    }

    /**
     * 커스텀뷰 터치시 호출.
     *
     * @param ev
     * @return
     */
    public static boolean dispatchTouchToKeypad(MotionEvent ev) {
        // Used in fixed view mode, where the transparent main layout forwards its touches here.
        // The result is true whenever a callback target exists, so the layout consumes the event.
        return invokeTouchFromKeypadView(ev);
    }

    private static boolean isFixedViewMode(InputConfig ic) {
        // Mode 1 overlays the keypad on the caller's own EditText: its buttons are created in
        // code, the activity's edit area is hidden and touches are forwarded. setKeypadViewMode
        // rejects values above 1.
        return 1 == ic.getKeypadViewMode();
    }

    private static boolean isValidKeyLength(byte[] key) {
        // Checks the decoded key byte length, so a 32-character hex key (16 bytes) passes and a
        // 40-character one (20 bytes) fails.
        return key.length == 16 || key.length == 24 || key.length == 32;
    }

    /**
     * Decodes the hex key and data and returns CryptoBuffer.getPlain output. It returns null for a
     * null item, an empty key or data string, or a bad key length.
     */
    public static byte[] getPlainBytes(IxResultItem keyValue) {
        if (keyValue == null) {
            return null;
        }

        String key = keyValue.getKey();
        String encData = keyValue.getEncData();

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(encData)) {
            return null;
        }

        byte[] blockKey = HexUtils.toByteArray(key);
        byte[] dataBlock = HexUtils.toByteArray(encData);

        if (!isValidKeyLength(blockKey)) {
            return null;
        }

        return CryptoBuffer.getPlain(dataBlock, blockKey);
    }

    public static int getShuffleType(Intent in) {
        // Default 0 selects BasicKeypadView for QWERTY input and CompactPinKeypad for number
        // input.
        return in.getIntExtra("o_type_of_shuffle", 0);
    }

    /**
     * Input type 1 gives PinKeypad for shuffle 1 and CompactPinKeypad otherwise. Input type 0
     * gives QwertyKeypad for shuffle 1, 6 or 7 (the last two passing the shuffle value on),
     * QwertyKeypad2 for 2, and BasicKeypadView otherwise. Any other type gives BasicKeypadView.
     */
    private KeypadBase createKeypadView(InputConfig ic) {
        KeypadBase keypadView;

        int shuffleType = ic.getShuffleType();
        int inputType = ic.getInputType();

        switch (inputType) {
            case 1:
                if (shuffleType == 1) {
                    keypadView = new PinKeypad(this);
                } else {
                    keypadView = new CompactPinKeypad(this);
                }
                break;

            case 0:
                switch (shuffleType) {
                    case 1:
                        keypadView = new QwertyKeypad(this);
                        break;

                    case 2:
                        keypadView = new QwertyKeypad2(this);
                        break;

                    case 6:
                        keypadView = new QwertyKeypad(this, 6);
                        break;

                    case 7:
                        keypadView = new QwertyKeypad(this, 7);
                        break;

                    default:
                        keypadView = new BasicKeypadView(this);
                        break;
                }
                break;

            default:
                keypadView = new BasicKeypadView(this);
                break;
        }

        // Bit 1 of the visibility value also makes the window fullscreen; a value of 3 both goes
        // to the keypad and sets FLAG_FULLSCREEN.
        keypadView.setUiVisibility(ic.getUiVisibility());
        if (1 == (ic.getUiVisibility() & 1)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // In fixed mode the done and cancel buttons are created here rather than found in a
        // layout, so they are reached through performClick calls such as onBackPressed.
        if (isFixedViewMode(ic)) { // fixed type mode
            keypadView.doneButton = new Button(this);
            keypadView.cancelButton = new Button(this);
        } else {
            // Without a done button in the layout, no keypad is built and callers finish the
            // activity.
            keypadView.doneButton = (Button) findViewById(res.getIdentifier(ID_DONE, "id", packageName));
            if (keypadView.doneButton == null) {
                return null;
            }

            keypadView.cancelButton = (Button) findViewById(res.getIdentifier(ID_CANCEL, "id", packageName));
            // A missing cancel button is replaced by a detached Button, so the listener below and
            // the back key still have a target.
            if (keypadView.cancelButton == null) {
                keypadView.cancelButton = new Button(getApplicationContext());
            }

            // With a minimum length and an alert message, a view over the done button catches
            // touches while the button is disabled. If the layout lacks zix_done_sh, a zero-size
            // view aligned to the button's top-left is added to the edit layout.
            // onWindowFocusChanged later gives it the button's size.
            if ((ic.getMinLength() > 0) && !TextUtils.isEmpty(ic.getAlertMessage())) {
                keypadView.doneShadowView = findViewById(res.getIdentifier(ID_DONE_SHADOW, "id", packageName));
                if (keypadView.doneShadowView == null) {
                    View fakeBackground = new View(this);

                    RelativeLayout editLayout = (RelativeLayout) findViewById(res.getIdentifier(ID_EDIT_VIEW, "id", packageName));
                    int buttonResourceId = res.getIdentifier(ID_DONE, "id", packageName);
                    if (editLayout != null) {
                        RelativeLayout.LayoutParams laymarg = new RelativeLayout.LayoutParams(0, 0);
                        laymarg.addRule(RelativeLayout.ALIGN_TOP, buttonResourceId);
                        laymarg.addRule(RelativeLayout.ALIGN_LEFT, buttonResourceId);

                        editLayout.addView(fakeBackground, laymarg);
                        keypadView.doneShadowView = fakeBackground;
                    }
                }
            }
        }

        keypadView.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passing the current index lets finishWithResult move to the next box when enter
                // focus move is on.
                finishWithResult(IxCustomInputActivity.this, getCurrentIdx(IxCustomInputActivity.this));
            }
        });

        if (keypadView.doneShadowView != null) {
            keypadView.doneShadowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    // On touch down, an alert is shown while fewer than the minimum characters are
                    // typed. Returning false leaves the event unconsumed.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if ((getKeypadView(IxCustomInputActivity.this) != null) && (getKeypadView(IxCustomInputActivity.this).doneShadowView != null)) {
                                int minLength = getKeypadView(IxCustomInputActivity.this).getMinLength();

                                if ((minLength > 0) && (getInputCount(IxCustomInputActivity.this) < minLength)) {
                                    showAlertConfirm(IxCustomInputActivity.this);
                                }
                            }
                            break;
                        }
                    }

                    return false;
                }
            });
        }

        keypadView.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With several boxes and something typed, the pending reveal is cancelled and the
                // box redrawn masked. The partial result for the current box is saved before the
                // activity returns RESULT_CANCELED.
                if ((getConfigItems() != null) && (getInputCount(IxCustomInputActivity.this) > 0)) { // 입력창 여럿 존재
                    // 재호출 될 runnable 종료
                    getMainHandler(IxCustomInputActivity.this).removeCallbacks(getRepeatRunnable(IxCustomInputActivity.this));
                    refreshDisplay(IxCustomInputActivity.this);
                    saveResultFrom(IxCustomInputActivity.this);
                }

                Intent in = getIntent();
                setResult(Activity.RESULT_CANCELED, in);
                finish();
            }
        });

        // Detached button triggered by clickConfirmButton. Index -1 skips enter focus move, so it
        // always ends the activity.
        keypadView.confirmButton = new Button(this);
        keypadView.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finishWithResult(IxCustomInputActivity.this, -1);
            }
        });

        if (keypadView.modeButton != null) {
            keypadView.modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    getKeypadView(IxCustomInputActivity.this).switchMode();
                }
            });
        }

        keypadView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                deleteLastChar(IxCustomInputActivity.this);
            }
        });

        keypadView.deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // A long press starts a delete chain. Removing message 0 first prevents two
                // chains, and BackspaceHandler re-sends message 0 every 50 ms after each deletion.
                getDelayHandler(IxCustomInputActivity.this).removeMessages(0);
                getDelayHandler(IxCustomInputActivity.this).sendEmptyMessage(0);
                return true;
            }
        });

        keypadView.deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger removes the queued message 0. Returning false keeps
                        // the button's own click and long-click handling working.
                        getDelayHandler(IxCustomInputActivity.this).removeMessages(0);
                        break;
                }
                return false;
            }
        });

        EditText inputBox = null;

        // In fixed mode the box is the caller's EditText: the configItems entry at the focus
        // index, or singleEditText for a single box. A non-negative focus index from config
        // overrides currentIdx here.
        if (isFixedViewMode(ic)) {
            if (configItems != null) {
                int focusIdx = ic.getFocusIdx();
                if (focusIdx >= 0) {
                    currentIdx = focusIdx;
                }
                inputBox = configItems[currentIdx].getInputBox();
            } else {
                inputBox = singleEditText;
            }
        } else {
            inputBox = (EditText) findViewById(res.getIdentifier(ID_EDIT, "id", packageName));
        }
        keypadView.setInputBox(inputBox);

        // Without an input box the keypad is unusable, so null is returned and callers finish.
        if (keypadView.getInputBox() == null) {
            return null;
        }

        keypadView.getInputBox().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SystemUtil.hideDefaultKeyboard(IxCustomInputActivity.this,
                            getKeypadView(IxCustomInputActivity.this).getInputBox());
                }
            }
        });

        keypadView.getInputBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SystemUtil.hideDefaultKeyboard(IxCustomInputActivity.this,
                        getKeypadView(IxCustomInputActivity.this).getInputBox());
            }
        });

        // The box is made non-clickable and non-focusable so the system keyboard does not open on
        // it. The two listeners above still hide that keyboard if focus arrives some other way.
        keypadView.getInputBox().setClickable(false);
        keypadView.getInputBox().setFocusable(false);

        String hintStr = ic.getHint();
        if (!TextUtils.isEmpty(hintStr)) {
            keypadView.getInputBox().setHint(hintStr);
        }

        int length = ic.getLength();
        // A length of 0 keeps the keypad's own maximum length.
        if (length != 0) {
            keypadView.setMaxLength(length);
        }

        // inputbuffer,초기화
        inputBuffer = new String[length];

        // A positive minimum starts done disabled until updateDoneButton sees enough characters.
        // The Intent default of -1 leaves it enabled.
        int minLength = ic.getMinLength();
        if (minLength > 0) {
            keypadView.doneButton.setEnabled(false);
        } else {
            keypadView.doneButton.setEnabled(true);
        }

        keypadView.setMinLength(minLength);
        keypadView.updateLayout();

        return keypadView;
    }

    private static String getPlainText(IxResultItem keyValue) {
        // Same decoding and checks as getPlainBytes, but returns the text from
        // CryptoBuffer.getPlainText.
        if (keyValue == null)
            return null;
        String key = keyValue.getKey();
        String encData = keyValue.getEncData();

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(encData))
            return null;

        byte[] blockKey = HexUtils.toByteArray(key);
        byte[] dataBlock = HexUtils.toByteArray(encData);

        if (!isValidKeyLength(blockKey))
            return null;

        return CryptoBuffer.getPlainText(dataBlock, blockKey);
    }

    /**
     * 최소 입력 길이에 따라 완료 버튼을 활성화한다.
     */
    private void updateDoneButton(int count) {
        // With minLength 4, counts 0 to 3 keep done disabled and count 4 enables it. A minimum of
        // 0 or less never changes the button.
        if (keypadView.doneButton != null) {
            int minLength = keypadView.getMinLength();
            if (minLength > 0) {
                if (count >= minLength) {
                    keypadView.doneButton.setEnabled(true);
                    return;
                }
                keypadView.doneButton.setEnabled(false);
            }
        }
    }

    /**
     * 입력값이 변경된 것을 알린다.
     *
     * @param index
     * @param count
     */
    private static void notifyInputChanged(int index, int count) {
        // Reflective onInputChanged(EditText, int) call, made only in multi-box mode, with the
        // focused box and its current count.
        Object obj = getCallbackTarget();
        if (obj == null || configItems == null) {
            return;
        }
        try {
            Method method = obj.getClass().getMethod("onInputChanged",
                    new Class[]{EditText.class, int.class});
            method.invoke(obj, new Object[]{configItems[index].getInputBox(),
                    count});
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        } catch (InvocationTargetException e) {
            return;
        }
    }

    public static void refreshDisplay(IxCustomInputActivity activity) {
        activity.refreshEditText(null);
    }

    /**
     * 입력 결과를 설정하고 종료한다. 여러 입력창에서 enter 포커스 이동이 설정되어 있으면 다음 입력창으로 이동한다.
     */
    public static void finishWithResult(IxCustomInputActivity activity, int idx) {
        // Multi-box mode saves the typed box first. With enter focus move and a real index it
        // hands the index to focusMoveHandler, which opens the next box; otherwise it returns
        // RESULT_OK, leaving results in the static resultItems. Single-box mode returns
        // RESULT_CANCELED when not ready, else ins_data, ins_num and ins_key extras; 128 hex
        // characters of data give ins_num 2.
        Intent intent;
        if (configItems != null) {
            if (activity.inputCount > 0) {
                // The pending reveal is cancelled so the redraw and the saved state show every
                // position masked.
                activity.mainHandler.removeCallbacks(activity.maskLastCharRunnable);
                activity.refreshEditText(null);
                activity.saveResultItem();
            }
            if (activity.config.isEnterFocusMove() && -1 != idx) {
                activity.focusMoveHandler.sendEmptyMessage(idx);
                return;
            }
            intent = activity.getIntent();
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            intent = activity.getIntent();
            if (!activity.ready) {
                activity.setResult(Activity.RESULT_CANCELED, intent);
            } else {
                String strData = activity.trueMessage.build();
                intent.putExtra("ins_data", strData);
                intent.putExtra("ins_num", strData.length() / 64);
                intent.putExtra("ins_key", activity.trueMessage.buildKey());
                activity.setResult(Activity.RESULT_OK, intent);
            }
        }
        activity.finish();
    }

    /**
     * 입력창의 포커스가 이동됨을 알린다.
     *
     * @param index
     *            새롭게 포커스를 얻은 입력창 index
     */
    private static void notifyFocusEditText(int index) {
        // Reflective onFocusEditText(EditText) call with the box that just gained input, made only
        // in multi-box mode.
        Object obj = getCallbackTarget();
        if (obj == null || configItems == null) {
            return;
        }
        try {
            Method method = obj.getClass().getMethod("onFocusEditText",
                    new Class[]{EditText.class});
            method.invoke(obj,
                    new Object[]{configItems[index].getInputBox()});
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        } catch (InvocationTargetException e) {
            return;
        }
    }

    /**
     * 보안입력 패드를 attach 한다.
     */
    private void attachKeypad(InputConfig config) {
        // Rebuilds the keypad for a new box: the old view is removed, a new one is created from
        // config, and the hover layouts are reconnected. For QWERTY input the mode button is
        // clicked once, which runs switchMode on the new keypad. The toolbar is attached and the
        // height reported.
        RelativeLayout skeypadLayout = (RelativeLayout) findViewById(res
                .getIdentifier(ID_SKEYPAD_LAYOUT, "id", packageName));
        if (skeypadLayout != null) {
            skeypadLayout.removeAllViews();
        }

        keypadView = createKeypadView(config);
        if (keypadView == null) {
            return;
        }

        int resIdHoverLayout = res.getIdentifier(ID_HOVER_LAYOUT, "id", packageName);
        int resIdHoverTouchLayout = res.getIdentifier(ID_HOVER_TOUCH_LAYOUT, "id", packageName);
        // Both hover ids must exist in the layout. Otherwise the toolbar attachment, adding the
        // view and the height report are all skipped.
        if (resIdHoverLayout == 0 || resIdHoverTouchLayout == 0) {
            return;
        }
        RelativeLayout hoverLayout = (RelativeLayout) findViewById(resIdHoverLayout);
        hoverLayout.setEnabled(false);
        RelativeLayout hoverTouchLayout = (RelativeLayout) findViewById(resIdHoverTouchLayout);
        keypadView.setHoverLayouts(hoverLayout, hoverTouchLayout);

        if (config.getInputType() == 0) {
            hoverTouchLayout.setEnabled(true);
            keypadView.modeButton.performClick();
        } else if (1 == config.getInputType()) {
            hoverTouchLayout.setEnabled(false);
        }

        attachExtraToolbar();
        if (skeypadLayout != null) {
            skeypadLayout.addView(keypadView);
        }

        // With a toolbar, the height is reported later by the layout listener, once the toolbar
        // has been measured. Without one, the keypad height is reported now.
        if (extraToolbarEnabled && extraToolbar != null) {
            createToolbarLayoutListener();
            registerExtraToolbarListener();
            return;
        }
        invokeSyncViewChangeHeight(keypadView.keypadHeight);
    }

    public static void deleteLastChar(IxCustomInputActivity act) {
        // With nothing typed, the box is just cleared.
        if (act.inputCount <= 0) {
            act.keypadView.getInputBox().setText("");
            return;
        }

        // Cancel the pending reveal before shrinking, so it cannot redraw a stale last character.
        act.mainHandler.removeCallbacks(act.maskLastCharRunnable);

        // The history entry for the last position is dropped, and the host is told that position
        // is now empty (mask 0). With 3 characters, entry 2 is removed and the count becomes 2.
        if ((act.inputHistory != null) && !act.inputHistory.isEmpty()) {
            act.inputHistory.remove(act.inputCount - 1);
        }
        act.notifyInputType(null, act.inputCount - 1);

        act.inputCount--;
        act.updateDoneButton(act.inputCount);

        // Every slot from the new count to the end is blanked, so refreshEditText never shows
        // leftovers.
        for (int i = act.inputCount; i < act.inputBuffer.length; i++) {
            act.inputBuffer[i] = "";
        }

        if (act.trueMessage != null) {
            act.trueMessage.delete();
        }
        notifyInputChanged(act.currentIdx, act.inputCount);

        act.refreshEditText((String) null);
    }

    private void insertKeyChar(String key) {
        // Characters arriving before the worker thread has created trueMessage are not recorded.
        if (trueMessage != null) {
            trueMessage.insertKey(key);
        }
    }

    private static boolean isLetter(char ch) {
        return isLowerCase(ch) || isUpperCase(ch);
    }

    public static IxConfigureInputItem[] getConfigItems() {
        return configItems;
    }

    /**
     * 여러 입력창을 처리할 경우 사용.
     */
    public static void configureInputBoxs(Context ctx,
                                          IxConfigureInputItem[] items) {
        // Must be called before the activity starts, because onCreate sizes resultItems from these
        // items. finish() nulls both fields, so each launch needs a new call.
        appContext = ctx;
        configItems = items;
    }

    public static int getInputLength(Intent in) {
        return in.getIntExtra("o_length_of_input", 0);
    }

    public static View getExtraToolbar() {
        return extraToolbar;
    }

    public static BackspaceHandler getDelayHandler(IxCustomInputActivity act) {
        return act.backspaceHandler;
    }

    /**
     * 컨트롤과 보안입력 layout 높이 동기화 통지.
     */
    private static void invokeSyncViewChangeHeight(int height) {
        // Reflective syncViewChangeHeight(int) call, so the host can size its own layout to the
        // keypad (plus toolbar) height.
        Object obj = getCallbackTarget();
        if (obj == null) {
            return;
        }
        try {
            Method method = obj.getClass().getMethod(
                    "syncViewChangeHeight", new Class[]{int.class});
            method.invoke(obj, new Object[]{height});
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        } catch (InvocationTargetException e) {
            return;
        }
    }

    private void appendChar(String str) {
        // The type is reported for the current position before anything is stored, so the host
        // sees every key that passed the policy checks.
        notifyInputType(str, inputCount);

        String strMixed = config.getMixedPattern();
        // While the mixed pattern still covers this position, typeSecureDigits handles display and
        // insertion.
        if (!TextUtils.isEmpty(strMixed) && (inputCount < strMixed.length())) {
            String orgkey = strMixed.substring(inputCount, inputCount + 1);
            typeSecureDigits(orgkey, str);
            return;
        }
        // Otherwise "*" is stored and the real character goes only to trueMessage. The clear
        // character is shown once through refreshEditText(origStr) until the reveal runnable masks
        // it.
        appendMaskedChar("*");
        insertKeyChar(str);
        notifyInputChanged(currentIdx, inputCount);
    }

    private static boolean isLowerCase(char ch) {
        return (ch >= 'a') && ('z' >= ch);
    }

    public static int getMinLength(Intent in) {
        return in.getIntExtra("o_minlength_of_input", -1);
    }

    public static InputConfig getConfig(IxCustomInputActivity act) {
        return act.config;
    }

    /**
     * 하단 링크 뷰의 높이가 정해지면 키패드 높이와 합쳐서 통지하는 listener를 만든다.
     */
    private void createToolbarLayoutListener() {
        // On the toolbar's first layout it reports toolbar height plus keypad height, e.g. 120 +
        // 600 = 720, then unregisters itself so the report happens once per registration.
        toolbarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (getKeypadView(IxCustomInputActivity.this) != null && getExtraToolbar() != null) {
                    int keypadHeight = getKeypadView(IxCustomInputActivity.this).keypadHeight;
                    syncViewHeight(getExtraToolbar().getHeight() + keypadHeight);
                }
                if (getExtraToolbar() != null) {
                    getExtraToolbar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
    }

    private void appendMaskedChar(String str) {
        // A full buffer ignores the store, so inputCount never exceeds inputBuffer.length.
        if (inputBuffer.length <= inputCount)
            return;
        inputBuffer[inputCount] = str;
        inputCount++;
        updateDoneButton(inputCount);
    }

    private static boolean isUpperCase(char ch) {
        return (ch >= 'A') && ('Z' >= ch);
    }

    public static String getTitle(Intent in) {
        return in.getStringExtra("o_text_of_title");
    }

    private void resetIfEmpty() {
        // History is reset only when the box is empty, so a partly typed box keeps its checks.
        if (inputCount == 0) {
            clearBuffers();
            initHistory();
        }
    }

    public static void startKeypadThread(final IxCustomInputActivity act) {
        // Creates trueMessage off the UI thread. On failure the activity finishes on the UI
        // thread. On success, message 0 is posted to keypadHandler, whose looper runs it on the UI
        // thread and sets ready.
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public final void run() {
                        if (!createTrueMessageFor(act)) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    act.finish();
                                }
                            });
                            return;
                        }
                        getKeypadHandler(act).sendEmptyMessage(0);
                    }
                });
        thread.start();
    }

    public static ProgressBar getProgressBar(IxCustomInputActivity act) {
        return act.progressBar;
    }

    public static String getHint(Intent in) {
        return in.getStringExtra("o_text_of_hint");
    }

    /**
     * 하단 링크 뷰 부착.
     */
    private void attachExtraToolbar() {
        // The toolbar view is detached from any previous parent before adding, since Android
        // refuses to add a view that already has a parent. The layout must contain
        // zix_toolbar_layout.
        if (extraToolbar != null && extraToolbarEnabled) {
            if ((ViewGroup) extraToolbar.getParent() != null) {
                ((ViewGroup) extraToolbar.getParent()).removeView(extraToolbar);
            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout layoutToolbar = (RelativeLayout) findViewById(res
                    .getIdentifier(ID_TOOLBAR_LAYOUT, "id", packageName));
            layoutToolbar.addView(extraToolbar, param);
        }
    }

    public static String getRealText(IxResultItem item) {
        return getPlainText(item);
    }

    public static String getResult(EditText et, Intent in) {
        // Reads the single-box extras, decrypts them to plain text, fills the box with one
        // asterisk per character, wipes the decoded bytes and returns the text. Missing extras
        // return null and leave the box untouched.
        String strKey = in.getStringExtra("ins_key");

        String strData = in.getStringExtra("ins_data");
        String str = null;
        if ((strData != null) && (strKey != null)) {
            byte[] dataBlock = HexUtils.toByteArray(strData);
            byte[] blockKey = HexUtils.toByteArray(strKey);
            // With a bad key length, the box is masked using CryptoBuffer.getDataNum of the data
            // and null is returned.
            if (!isValidKeyLength(blockKey)) {
                fillMask(et,
                        CryptoBuffer.getDataNum(dataBlock));
                return null;
            }
            str = CryptoBuffer.getPlainText(dataBlock,
                    blockKey);

            if (str != null) {
                fillMask(et, str.length());
            }
            Arrays.fill(dataBlock, (byte) 0);
            Arrays.fill(blockKey, (byte) 0);
        }
        return str;
    }

    public static IxResultItem getResultEx(Intent in) {
        // Packs the extras without decoding. Any missing string or a count of 0 or less gives
        // null.
        String strKey = in.getStringExtra("ins_key");
        String strData = in.getStringExtra("ins_data");
        int nDataNum = in.getIntExtra("ins_num", 0);
        if ((nDataNum <= 0) || (strData == null) || (strKey == null)) {
            return null;
        }
        return new IxResultItem(strKey, strData, nDataNum);
    }

    public static IxResultItem getResultEx(EditText et, Intent in) {
        // Like getResultEx(Intent), but also masks the box to the decrypted length. The returned
        // item carries the original hex strings, not plain text.
        String str = in.getStringExtra("ins_key");
        String strData = in.getStringExtra("ins_data");
        int nDataNum = in.getIntExtra("ins_num", 0);
        if ((nDataNum <= 0) || (strData == null) || (str == null)) {
            return null;
        }
        byte[] dataBlock = HexUtils.toByteArray(strData);
        byte[] blockKey = HexUtils.toByteArray(str);
        if (!isValidKeyLength(blockKey)) {
            fillMask(et,
                    CryptoBuffer.getDataNum(dataBlock));
            return null;
        }
        String strTemp = CryptoBuffer.getPlainText(dataBlock,
                blockKey);
        if (strTemp != null) {
            fillMask(et, strTemp.length());
        }
        Arrays.fill(dataBlock, (byte) 0);
        Arrays.fill(blockKey, (byte) 0);
        return new IxResultItem(str, strData, nDataNum);
    }

    public static IxResultItem[] getResultEx() {
        // Returns the static array directly. getResults adds a check that the caller is the
        // registered helper.
        return resultItems;
    }

    public static int getCurrentIdx(IxCustomInputActivity act) {
        return act.currentIdx;
    }

    public static String getServerKey(Intent in) {
        return in.getStringExtra("o_key_of_server");
    }

    private void registerExtraToolbarListener() {
        // Adds the listener only if createToolbarLayoutListener has built it and the toolbar is
        // enabled.
        if (extraToolbar != null && extraToolbarEnabled && toolbarLayoutListener != null) {
            ViewTreeObserver vto = extraToolbar.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(toolbarLayoutListener);
        }
    }

    public static int getLayoutName(Intent in) {
        return in.getIntExtra("o_name_of_layout", -1);
    }

    public static KeypadBase getKeypadView(
            IxCustomInputActivity act) {
        return act.keypadView;
    }

    /**
     * 현재 창의 입력 Item을 저장한다.
     */
    private void saveResultItem() {
        // When ready, the current trueMessage is stored as resultItems[currentIdx], replacing any
        // earlier entry for that box. An index beyond the array is ignored. resultItems is only
        // created in multi-box mode, so callers reach this with configItems set.
        if (ready) {
            String strKey = trueMessage.buildKey();
            String strData = trueMessage.build();
            int nDataNum = strData.length() / 64;

            if (resultItems.length > currentIdx) {
                resultItems[currentIdx] = new IxResultItem(strKey, strData,
                        nDataNum);
            }
        }
    }

    public static int getInputCount(IxCustomInputActivity act) {
        return act.inputCount;
    }

    /**
     * TRUEMESSAGE 생성
     */
    private boolean createTrueMessage() {
        // With a server key, IxTrueMessage(1, key) is used, and any constructor exception gives
        // false. Without one, IxTrueMessage(0) is used. genKey must succeed in both cases. This
        // runs on the worker thread, and false makes startKeypadThread finish the activity.
        String strServerKey = config.getServerKey();

        if (!TextUtils.isEmpty(strServerKey)) {
            try {
                trueMessage = new IxTrueMessage(1, strServerKey);
            } catch (Exception e) {
                return false;
            }
        } else {
            trueMessage = new IxTrueMessage(0);
        }

        if (!trueMessage.genKey()) {
            return false;
        }
        return true;
    }

    public static boolean isSetTransparent(Intent in) {
        return in.getBooleanExtra("o_enable_setTransparent", false);
    }

    public static int getKeypadViewMode(Intent in) {
        return in.getIntExtra("o_keypad_viewmode", 0);
    }

    /**
     * 보안 입력 하기 위한 UI/백그라운드 작업 시작
     */
    private void showKeypad() {
        // Message 1 clears ready and starts the worker thread; see KeypadVisibilityHandler.
        keypadHandler.sendEmptyMessage(1);
    }

    public static void showAlertConfirm(IxCustomInputActivity act) {
        // Shown only when an alert message is configured. The title comes from config, else from a
        // string resource. KeypadDialog is used when it can show; otherwise a plain AlertDialog
        // appears whose button only dismisses it.
        if ((act.config != null)
                && !TextUtils.isEmpty(act.config.getAlertMessage())) {
            String message = act.config.getAlertMessage();

            String title;

            if ((act.config != null)
                    && !TextUtils.isEmpty(act.config.getAlertTitle())) {
                title = act.config.getAlertTitle();
            } else {
                title = act.res.getString(act.res.getIdentifier(
                        act.STRING_ALERT_CONFIRM_TITLE, "string", act.packageName));
            }

            if (KeypadDialog.canShow(act)) {
                KeypadDialog dialog = new KeypadDialog(act);
                dialog.setTitleText(title);
                dialog.setMessageText(message);
                dialog.show();
            } else {
                String button = act.res.getString(act.res.getIdentifier(
                        act.STRING_ALERT_CONFIRM_BUTTON, "string", act.packageName));

                new AlertDialog.Builder(act)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog,
                                                              int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        }
    }

    public static int getFocusIdx(Intent in) {
        return in.getIntExtra("o_focus_idx_of_editlist", -1);
    }

    public static Handler getMainHandler(IxCustomInputActivity act) {
        return act.mainHandler;
    }

    /**
     * 통지를 받을 대상. 키패드 매니저가 우선한다.
     */
    private static Object getCallbackTarget() {
        // The keypad manager wins over the Context registered by setEditText, configureInputBoxs
        // or setInputCheckPolicy; with neither, every reflective notification is skipped.
        if (keypadHelper != null) {
            return keypadHelper;
        }
        if (appContext != null) {
            return appContext;
        }
        return null;
    }

    public static int getUiVisibility(Intent in) {
        return in.getIntExtra("o_ui_visibility", 0);
    }

    public static Runnable getRepeatRunnable(IxCustomInputActivity act) {
        return act.maskLastCharRunnable;
    }

    /**
     * 중복, 연속된 문자열을 확인하기 위해 사용되는 list.
     */
    private void initHistory() {
        // Creates the list only if absent, so an existing history is kept.
        if (inputHistory == null) {
            inputHistory = new ArrayList<>();
        }
    }

    private void clearBuffers() {
        // Drops both the history and the salt; onCreate regenerates the salt right after calling
        // this.
        inputHistory = null;
        historySalt = null;
    }

    public static void saveResultFrom(IxCustomInputActivity act) {
        act.saveResultItem();
    }

    public static boolean isAutoHidden(Intent in) {
        return in.getBooleanExtra("o_enable_autohidden", false);
    }

    public static boolean isAutoFocusMove(Intent in) {
        return in.getBooleanExtra("o_enable_autofocusmove", false);
    }

    public static boolean createTrueMessageFor(IxCustomInputActivity act) {
        return act.createTrueMessage();
    }

    public static KeypadVisibilityHandler getKeypadHandler(
            IxCustomInputActivity act) {
        return act.keypadHandler;
    }

    public static boolean isEnterFocusMove(Intent in) {
        return in.getBooleanExtra("o_enable_enterfocusmove", false);
    }

    public static IxResultItem packWithCryptoPlugin(IxResultItem retBuf,
                                                    IxCryptoPlugin plugin) {

        if (plugin == null) {
            return null;
        }

        String plainText = getPlainText(retBuf);
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }

        String encData = plugin.encrypt(plainText);

        return new IxResultItem(null, encData, retBuf.getEncDataLen(),
                plugin.getMasterKey());
    }

    public static IxResultItem packWithServerKey(IxResultItem retBuf,
                                                 String serverKey) {
        if (TextUtils.isEmpty(serverKey)) {
            return null;
        }

        String plainText = getPlainText(retBuf);
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }
        try {
            IxTrueMessage tm = new IxTrueMessage(1, serverKey);

            if (!tm.genKey()) {
                return null;
            }

            for (int i = 0; i < plainText.length(); i++) {
                tm.insertKey(Character.toString(plainText.charAt(i)));
            }

            String strData = tm.build();

            String strKey = tm.buildKey();

            return new IxResultItem(strKey, strData, strData.length() / 64);
        } catch (Exception e) {
            return null;
        }

    }

    public static String getAlertTitle(Intent in) {
        return in.getStringExtra("o_alert_title");
    }

    public static String getAlertMessage(Intent in) {
        return in.getStringExtra("o_alert_message");
    }

    public static boolean isProgressEnabled(Intent in) {
        // Progress defaults to on; when off, the host gets onInitializing callbacks instead.
        return in.getBooleanExtra("o_enable_progress", true);
    }

    public static void setAlertMessage(final Intent in, final String message) {
        in.putExtra("o_alert_message", message);
    }

    public static void setAlertTitle(final Intent in, final String title) {
        in.putExtra("o_alert_title", title);
    }

    public static void setAutoFocusMove(final Intent in, final boolean enable) {
        in.putExtra("o_enable_autofocusmove", enable);
    }

    public static void setAutoHidden(final Intent in, final boolean enable) {
        in.putExtra("o_enable_autohidden", enable);
    }

    public static void setCustomLayout(final Intent in, final int layoutId) {
        in.putExtra("o_name_of_layout", layoutId);
    }

    /**
     * 커스텀뷰 사용시 컨텍스트 등록.
     *
     * @param ctx
     * @param inputEdittext
     */
    public static void setEditText(Context ctx, EditText inputEdittext) {
        // Single-box registration; in fixed mode the keypad types into this EditText.
        appContext = ctx;
        singleEditText = inputEdittext;
    }

    public static void setEnableProgress(final Intent in, final boolean enable) {
        in.putExtra("o_enable_progress", enable);
    }

    /**
     * 하단 링크뷰 등록.
     *
     * @param v
     * @param enable
     */
    public static void setExtraToolbar(View v, boolean enable) {
        extraToolbar = v;
        extraToolbarEnabled = enable;
    }

    public static void setFocusIdxOfEditList(final Intent in, final int focusIdx) {
        in.putExtra("o_focus_idx_of_editlist", focusIdx);
    }

    public static void setInputCheckPolicy(final Intent in, Context ctx,
                                           final int checkpolicy) {
        appContext = ctx;
        in.putExtra("o_checkrule_of_input", checkpolicy);
    }

    public static void setKeypadViewMode(final Intent in, final int mode) {
        // Values above 1 are ignored, leaving any earlier mode in place.
        if (mode > 1) {
            return;
        }
        in.putExtra("o_keypad_viewmode", mode);
    }

    public static void setLengthOfInput(final Intent in, final int length) {
        in.putExtra("o_length_of_input", length);
    }

    public static void setMaxLengthOfInput(final Intent in, final int length) {
        setLengthOfInput(in, length);
    }

    public static void setMinLengthOfInput(final Intent in, final int length) {
        in.putExtra("o_minlength_of_input", length);
    }

    public static void setMixedInput(final Intent in,
                                     final String genPatternKey) {
        in.putExtra("o_mixed_pattern", genPatternKey);
    }

    public static void setServerKey(final Intent in, final String serverKey) {
        in.putExtra("o_key_of_server", serverKey);
    }

    public static void setShuffleType(final Intent in, final int shuffleType) {
        // Shuffle values above 15 are stored as 0, the default keypad.
        if (15 < shuffleType) {
            in.putExtra("o_type_of_shuffle", 0);
            return;
        }
        in.putExtra("o_type_of_shuffle", shuffleType);
    }

    public static void setTextOfHint(final Intent in, final String hint) {
        in.putExtra("o_text_of_hint", hint);
    }

    public static void setTextOfTitle(final Intent in, final String title) {
        in.putExtra("o_text_of_title", title);
    }

    public static void setTransparent(final Intent in, final boolean mode) {
        in.putExtra("o_enable_setTransparent", mode);
    }

    public static void setTypeInputNumber(final Intent in) {
        in.putExtra("o_type_of_input", 1);
        // SINGLE_TOP with CLEAR_TOP lets a relaunch reach an already-running instance through
        // onNewIntent instead of a new activity.
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void setTypeInputQwerty(final Intent in) {
        in.putExtra("o_type_of_input", 0);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void setUiVisibility(final Intent in, final int visibility) {
        in.putExtra("o_ui_visibility", visibility);
    }

    public static String getMixedPattern(Intent in) {
        return in.getStringExtra("o_mixed_pattern");
    }

    public final void clickConfirmButton() {
        keypadView.confirmButton.performClick();
    }

    public final synchronized void onCharInput(final String origStr) {
        // Keys typed before initialization finishes are dropped.
        if (!this.ready) {
            return;
        }

        char strchr = origStr.charAt(0);

        // 문자 종류 통지용 플래그(128 ~ 2048)는 검사에서 제외한다.
        int limit = (configItems != null ? configItems[currentIdx].getInputPolicy()
                : config.getCheckRule()) & ~0x80 & ~0x100 & ~0x200 & ~0x400 & ~0x800;
        // Violation code reported to the host; 0 means the character is accepted.
        int check = 0;

        if (limit != 0) {
            // 허용되지 않은 문자 종류 검사 (1: 숫자, 2: 영문, 4: 특수 문자)
            if ((limit & 7) != 7) {
                if ((limit & 4) == 0 && isSpecialChar(strchr)) {
                    check = 4;
                } else if ((limit & 2) == 0 && isLetter(strchr)) {
                    check = 2;
                } else if ((limit & 1) == 0 && isDigit(strchr)) {
                    check = 1;
                }
            }

            // 증가/감소하는 연속 문자 검사
            if (check == 0 && !isSpecialChar(strchr)) {
                // Run length for the sequence check comes from the highest set bit among 0x2000
                // (6), 0x40 (4) and 0x20 (3). Previous hashes are compared with the new character
                // shifted back by 1..count (ascending run), then shifted forward (descending run).
                // With rule 0x20 and history 'a','b', typing 'c' gives 32. Wrapping means
                // '8','9','0' also counts.
                do {
                    int forStep;
                    if ((limit & 0x2000) == 0x2000) {
                        forStep = 6;
                    } else if ((limit & 0x40) == 0x40) {
                        forStep = 4;
                    } else if ((limit & 0x20) == 0x20) {
                        forStep = 3;
                    } else {
                        break;
                    }

                    int count = forStep - 1;
                    // At least count earlier characters must exist; e.g. a run of 6 needs 5.
                    if (inputCount < count || inputHistory == null || inputHistory.isEmpty()) {
                        break;
                    }

                    boolean matched = true;
                    for (int loop = 1; loop <= count; loop++) {
                        String strhash = md5WithSalt(
                                Character.toString(shiftChar(strchr, -loop)), historySalt);
                        if (!strhash.equals(inputHistory.get(inputCount - loop))) {
                            matched = false;
                            break;
                        }
                    }

                    if (!matched) {
                        matched = true;
                        for (int loop = 1; loop <= count; loop++) {
                            String strhash2 = md5WithSalt(
                                    Character.toString(shiftChar(strchr, loop)), historySalt);
                            if (!strhash2.equals(inputHistory.get(inputCount - loop))) {
                                matched = false;
                                break;
                            }
                        }
                    }

                    if (matched) {
                        if (forStep == 3) {
                            check = 32;
                        } else if (forStep == 4) {
                            check = 64;
                        } else {
                            check = 8192;
                        }
                    }
                } while (false);
            }

            // 같은 문자 반복 검사
            if (check == 0) {
                // Repetition uses the same salted hash. 0x1000 rejects a sixth identical character
                // in a row, 0x10 a third, and 8 a second; the first matching rule wins. With rule
                // 0x10 and history "7","7", typing "7" gives 16.
                String strhash3 = md5WithSalt(origStr, historySalt);

                if (((limit & 0x1000) == 0x1000) && (inputHistory != null)
                        && !inputHistory.isEmpty() && (inputCount > 4)
                        && inputHistory.get(inputCount - 1).equals(strhash3)
                        && inputHistory.get(inputCount - 2).equals(strhash3)
                        && inputHistory.get(inputCount - 3).equals(strhash3)
                        && inputHistory.get(inputCount - 4).equals(strhash3)
                        && inputHistory.get(inputCount - 5).equals(strhash3)) {
                    check = 4096;
                } else if (((limit & 0x10) == 0x10) && (inputHistory != null)
                        && !inputHistory.isEmpty() && (inputCount > 1)
                        && inputHistory.get(inputCount - 1).equals(strhash3)
                        && inputHistory.get(inputCount - 2).equals(strhash3)) {
                    check = 16;
                } else if (((limit & 8) == 8) && (inputHistory != null)
                        && !inputHistory.isEmpty()
                        && inputHistory.get(inputCount - 1).equals(strhash3)) {
                    check = 8;
                }

                // An accepted character's hash is appended only while the box has room, keeping
                // entry i aligned with position i. With no policy bits at all, history is not
                // kept.
                if (check == 0 && inputCount < inputBuffer.length
                        && (configItems != null ? inputCount != configItems[currentIdx].getMaxLength()
                        : inputCount < keypadView.getMaxLength())) {
                    if (inputHistory == null) {
                        initHistory();
                    }
                    inputHistory.add(strhash3);
                }
            }
        }

        if (check > 0) {
            // The character is dropped, and the code reaches the host through
            // inputViolationOccured(int). With no callback target it is dropped silently.
            Object obj = getCallbackTarget();
            if (obj == null) {
                return;
            }
            try {
                Method method = obj.getClass().getMethod(
                        "inputViolationOccured", new Class[]{int.class});
                method.invoke(obj, new Object[]{check});
            } catch (NoSuchMethodException e) {
                return;
            } catch (IllegalArgumentException e) {
                return;
            } catch (IllegalAccessException e) {
                return;
            } catch (InvocationTargetException e) {
                return;
            }
            return;
        }

        // 입력창을 넘어선 이상 입력을 차단한다.
        if (configItems != null) {
            // A full box ignores keys. The character that fills the box is masked at once instead
            // of after a second, saved, and with auto focus move the next box opens with flag 1.
            // With max 4 and 3 typed, the fourth key takes this path.
            if (inputCount == configItems[currentIdx].getMaxLength()) {
                return;
            } else if (inputCount == configItems[currentIdx].getMaxLength() - 1) {
                // 마지막 글자를 입력한 것이면,
                appendChar(origStr);
                mainHandler.removeCallbacks(maskLastCharRunnable);
                resetIfEmpty();
                refreshEditText((String) null);
                saveResultItem();
                if (config.isAutoFocusMove()) {
                    moveFocus(currentIdx + 1, 1);
                }
                return;
            }
        } else {// 입력창 단일 구현
            // The single box stops at the keypad's maximum length.
            if (inputCount >= keypadView.getMaxLength()) {
                return;
            }
        }

        appendChar(origStr);
        // The new character shows in clear at the last position; any earlier pending reveal is
        // replaced so masking happens 1000 ms after the latest key.
        refreshEditText(origStr);
        mainHandler.removeCallbacks(maskLastCharRunnable);
        mainHandler.postDelayed(maskLastCharRunnable, 1000L);
    }

    public final void notifyDone() {
        saveResultItem();
    }

    private static boolean isDigit(char ch) {
        return (ch >= '0') && ('9' >= ch);
    }

    /**
     * 현재 display 값을 새로 그리게 한다.
     *
     * @param strAppended
     *            마지막 위치에 표시 될 값. null 이면 buffer 값을 표시한다.
     */
    private void refreshEditText(String strAppended) {
        // Joins the masked buffer, optionally replacing the last position. Buffer "*","*","*" with
        // "k" gives "**k", and with null gives "***". The cursor goes to the end.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inputCount; i++) {
            if (i == (inputCount - 1)) {
                sb.append(strAppended != null ? strAppended : inputBuffer[i]);
            } else {
                sb.append(inputBuffer[i]);
            }
        }

        if (keypadView.getInputBox() != null) {

            keypadView.getInputBox().setText(sb.toString());
            keypadView.getInputBox().setSelection(inputCount);
        }
    }

    private static boolean invokeTouchFromKeypadView(MotionEvent me) {
        // Reflective onTouchFromKeypadView(MotionEvent, int) call with the offset from
        // ScreenMetrics. It returns false only without a target; otherwise true even when the call
        // fails.
        Object obj = getCallbackTarget();
        if (obj == null) {
            return false;
        }
        try {
            Method method = obj.getClass().getMethod(
                    "onTouchFromKeypadView",
                    new Class[]{MotionEvent.class, int.class});
            method.invoke(obj, new Object[]{me,
                    ScreenMetrics.getTouchOffset(appContext)});
        } catch (NoSuchMethodException e) {
            return true;
        } catch (IllegalArgumentException e) {
            return true;
        } catch (IllegalAccessException e) {
            return true;
        } catch (InvocationTargetException e) {
            return true;
        }

        return true;
    }

    public static IxResultItem[] getResults(IxKeypadManageHelper con) {
        // Hands out results only when the caller is the same instance registered through
        // setKeypadHelper.
        if (con != keypadHelper) { // validation check
            return null;
        }

        return resultItems;
    }

    public static int getCheckRule(Intent in) {
        return in.getIntExtra("o_checkrule_of_input", 0);
    }

    @Override
    public void finish() {
        // Clears the static configuration, so the next launch must register boxes, edit text and
        // toolbar again. resultItems and keypadHelper are kept so results stay readable after the
        // activity ends. The zero transition disables the exit animation.
        super.finish();
        focusMoveHandler.removeCallbacksAndMessages(null);
        if (extraToolbar != null) {
            extraToolbar.getViewTreeObserver().removeGlobalOnLayoutListener(toolbarLayoutListener);
        }
        toolbarLayoutListener = null;
        configItems = null;
        appContext = null;
        singleEditText = null;
        extraToolbarEnabled = false;
        clearBuffers();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int height = 0;
        // Display cutouts are only queried on API 28 and later; only the first bounding
        // rectangle's height is kept.
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                height = displayCutout.getBoundingRects().get(0).height();
            }
        }
        cutoutHeight = height;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel, including saving partial multi-box input.
        keypadView.cancelButton.performClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (keypadView != null) {
            keypadView.updateLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        InputConfig ic = new InputConfig(getIntent());
        config = ic;
        packageName = getPackageName();
        res = getResources();
        inputCount = 0;
        currentIdx = 0;
        clearBuffers();
        initHistory();
        // One salt per activity instance, generated with SecureRandom.
        if (historySalt == null) {
            historySalt = new byte[32];
            new SecureRandom().nextBytes(historySalt);
        }
        backspaceHandler = new BackspaceHandler(this);
        keypadHandler = new KeypadVisibilityHandler(this);
        focusMoveHandler = new FocusMoveHandler(this);

        String defaultTitle = res.getString(res.getIdentifier(STRING_DEFAULT_TITLE, "string", packageName));
        if (!TextUtils.isEmpty(defaultTitle)) {
            setTitle(defaultTitle);
        }

        int layoutId = ic.getLayoutName();
        // A positive layout id from the Intent replaces the default zix_custom_input layout.
        setContentView(layoutId <= 0 ? res.getIdentifier(LAYOUT_CUSTOM_INPUT, "layout", packageName) : layoutId);

        RelativeLayout layout = (RelativeLayout) findViewById(res.getIdentifier(ID_MAIN_LAYOUT, "id", packageName));
        if (layout != null) {
            // Fixed mode makes the main layout transparent, forwards its touches to the host and
            // hides the activity's own edit area.
            if (isFixedViewMode(ic)) {
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        return dispatchTouchToKeypad(event);
                    }
                });
                layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
                RelativeLayout editLayout = (RelativeLayout) findViewById(res.getIdentifier(ID_EDIT_VIEW, "id", packageName));
                if (editLayout != null) {
                    editLayout.setVisibility(View.GONE);
                }
            }
            // The spinner is a square one-eighth of the screen width, left margin five-twelfths of
            // the width, centred vertically with a sixth of the width subtracted. On 1080x2340
            // that is 135 px, left 450, top (2340 - 180) / 2 = 1080.
            if (ic.isProgressEnabled()) {
                ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
                bar.setIndeterminate(true);
                DisplayMetrics displayMetrics = res.getDisplayMetrics();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 8);
                params.leftMargin = displayMetrics.widthPixels * 5 / 12;
                params.topMargin = (displayMetrics.heightPixels - displayMetrics.widthPixels / 6) / 2;
                bar.setLayoutParams(params);
                progressBar = bar;
                layout.addView(bar);
            }
            TextView titleView = (TextView) findViewById(res.getIdentifier(ID_TITLE, "id", packageName));
            if (titleView != null) {
                String title = ic.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        }
        mainLayout = layout;
        // A layout without zix_main_layout cannot host the keypad, so the activity ends.
        if (layout == null) {
            finish();
            return;
        }

        keypadView = createKeypadView(ic);
        if (keypadView == null) {
            finish();
            return;
        }

        ((RelativeLayout) findViewById(res.getIdentifier(ID_SKEYPAD_LAYOUT, "id", packageName))).addView(keypadView);

        int resIdHoverLayout = res.getIdentifier(ID_HOVER_LAYOUT, "id", packageName);
        int resIdHoverTouchLayout = res.getIdentifier(ID_HOVER_TOUCH_LAYOUT, "id", packageName);
        // The rest of onCreate, including showKeypad, runs only when both hover ids exist in the
        // layout.
        if (resIdHoverLayout == 0 || resIdHoverTouchLayout == 0) {
            return;
        }
        RelativeLayout hoverLayout = (RelativeLayout) findViewById(resIdHoverLayout);
        hoverLayout.setEnabled(false);
        RelativeLayout hoverTouchLayout = (RelativeLayout) findViewById(resIdHoverTouchLayout);
        keypadView.setHoverLayouts(hoverLayout, hoverTouchLayout);
        if (ic.getInputType() == 0) {
            hoverTouchLayout.setEnabled(true);
        } else if (1 == ic.getInputType()) {
            hoverTouchLayout.setEnabled(false);
        }

        showKeypad();

        // Usage counting and reports run on a separate thread, only when the network is available.
        if (SystemUtil.checkNetWorkEnable(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    ReportManager instance = ReportManager.getInstance(getApplicationContext());
                    SERVICE_TYPE type = SERVICE_TYPE.KEY_MA;
                    instance.increaseRunCount(type);
                    instance.send(type, MESSAGE_TYPE.SETUP_CNT_MSG);
                    instance.send(type, MESSAGE_TYPE.SERVICE_CNT_MSG);
                }
            }).start();
        }

        // One result slot per configured box, recreated on every launch.
        if (configItems != null) {
            resultItems = new IxResultItem[configItems.length];
        }
        attachExtraToolbar();
        if (configItems != null) {
            notifyFocusEditText(currentIdx);
        }
        keypadView.updateLayout();

        // Fixed mode needs a registered Context. The host then receives the keypad height,
        // directly or through the toolbar listener, and this activity through
        // setCurrentInputContext.
        if (isFixedViewMode(ic)) {
            if (appContext == null) {
                return;
            }
            if (extraToolbarEnabled && extraToolbar != null) {
                createToolbarLayoutListener();
                registerExtraToolbarListener();
            } else {
                invokeSyncViewChangeHeight(keypadView.keypadHeight);
            }
            Object obj = getCallbackTarget();
            if (obj != null) {
                try {
                    Method method = obj.getClass().getMethod("setCurrentInputContext",
                            new Class[]{Context.class});
                    method.invoke(obj, new Object[]{this});
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into a cancel click and consumed; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keypadView.cancelButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        config = new InputConfig(intent);
        int focusIdx = config.getFocusIdx();
        if (focusIdx >= 0) {
            if (inputCount > 0) {
                mainHandler.removeCallbacks(maskLastCharRunnable);
                refreshEditText(null);
                saveResultItem();
            }
            moveFocus(focusIdx, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // By the time the window has focus the done button has been measured, so the shadow view
        // takes its width and height. Sticky immersive mode is applied again each time focus
        // returns.
        if (keypadView != null && keypadView.doneShadowView != null) {
            ViewGroup.LayoutParams layoutParams = keypadView.doneShadowView.getLayoutParams();
            layoutParams.width = keypadView.doneButton.getWidth();
            layoutParams.height = keypadView.doneButton.getHeight();
            keypadView.doneShadowView.setLayoutParams(layoutParams);
        }
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 삭제 버튼을 길게 누를 때 반복 삭제용 handler.
     */
    public static final class BackspaceHandler extends Handler {
        /**
         * Held weakly so delayed messages cannot keep a finished activity in memory.
         */
        private final WeakReference activityRef;

        public BackspaceHandler(IxCustomInputActivity act) {
            this.activityRef = new WeakReference(act);
        }

        @Override
        public final void handleMessage(Message msg) {
            final IxCustomInputActivity act = (IxCustomInputActivity) this.activityRef.get();
            if (act == null) {
                return;
            }

            deleteLastChar(act);

            // Only message 0 keeps the chain going; any other value deletes once.
            if (msg.what != 0) {
                return;
            }
            // Re-sends message 0 after 50 ms, about 20 deletions per second while the button stays
            // down.
            getDelayHandler(act).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    getDelayHandler(act).sendEmptyMessage(0);
                }
            }, 50L);
        }
    }

    /**
     * 다음 입력창으로 포커스를 이동시키는 handler.
     */
    public static final class FocusMoveHandler extends Handler {
        private final WeakReference activityRef;

        public FocusMoveHandler(IxCustomInputActivity act) {
            this.activityRef = new WeakReference(act);
        }

        @Override
        public final void handleMessage(Message msg) {
            IxCustomInputActivity act = (IxCustomInputActivity) this.activityRef.get();
            // Messages arriving after the activity is gone or finishing are dropped.
            if ((act == null) || act.isFinishing())
                return;
            try {
                // The message value is the index of the box just finished, so input moves to the
                // next one; exceptions are swallowed.
                startInputAt(act, msg.what + 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 입력 설정들.
     */
    public final class InputConfig {
        private int inputType;
        private int shuffleType;
        private int keypadViewMode;
        private int checkRule;
        private int length;
        private int minLength;
        private String title;
        private int focusIdx;
        private String hint;
        private int uiVisibility;
        private String serverKey;
        private boolean autoHidden;
        private boolean autoFocusMove;
        private boolean enterFocusMove;
        private String alertTitle;
        private int layoutName;
        private boolean transparent;
        private String alertMessage;
        private boolean enableProgress;
        private String mixedPattern;

        /**
         * Reads every extra once through the static getters, with their defaults: input type -1,
         * shuffle 0, minimum length -1, focus index -1, progress enabled.
         */
        private InputConfig(Intent in) {
            this.inputType = IxCustomInputActivity.getInputType(in);
            this.shuffleType = IxCustomInputActivity.getShuffleType(in);
            this.checkRule = IxCustomInputActivity.getCheckRule(in);
            this.length = IxCustomInputActivity.getInputLength(in);
            this.minLength = IxCustomInputActivity.getMinLength(in);
            this.title = IxCustomInputActivity.getTitle(in);
            this.hint = IxCustomInputActivity.getHint(in);
            this.serverKey = IxCustomInputActivity.getServerKey(in);
            this.layoutName = IxCustomInputActivity.getLayoutName(in);
            this.transparent = IxCustomInputActivity.isSetTransparent(in);
            this.keypadViewMode = IxCustomInputActivity.getKeypadViewMode(in);
            this.focusIdx = IxCustomInputActivity.getFocusIdx(in);
            this.uiVisibility = IxCustomInputActivity.getUiVisibility(in);
            this.autoHidden = IxCustomInputActivity.isAutoHidden(in);
            this.autoFocusMove = IxCustomInputActivity.isAutoFocusMove(in);
            this.enterFocusMove = IxCustomInputActivity.isEnterFocusMove(in);
            this.alertTitle = IxCustomInputActivity.getAlertTitle(in);
            this.alertMessage = IxCustomInputActivity.getAlertMessage(in);
            this.enableProgress = IxCustomInputActivity.isProgressEnabled(in);
            this.mixedPattern = IxCustomInputActivity.getMixedPattern(in);
        }

        public final int getInputType() {
            return this.inputType;
        }

        public final void setInputType(int type) {
            this.inputType = type;
        }

        public final int getShuffleType() {
            return this.shuffleType;
        }

        public final void setShuffleType(int type) {
            this.shuffleType = type;
        }

        public final int getCheckRule() {
            return this.checkRule;
        }

        public final void setCheckRule(int rule) {
            this.checkRule = rule;
        }

        public final int getLength() {
            return this.length;
        }

        public final void setLength(int length) {
            this.length = length;
        }

        public final int getMinLength() {
            return this.minLength;
        }

        public final void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setFocusIdx(int idx) {
            this.focusIdx = idx;
        }

        public final String getHint() {
            return this.hint;
        }

        public final String getServerKey() {
            return this.serverKey;
        }

        public final int getLayoutName() {
            return this.layoutName;
        }

        public final int getKeypadViewMode() {
            return this.keypadViewMode;
        }

        public final int getFocusIdx() {
            return this.focusIdx;
        }

        public final int getUiVisibility() {
            return this.uiVisibility;
        }

        public final boolean isAutoHidden() {
            return this.autoHidden;
        }

        public final boolean isAutoFocusMove() {
            return this.autoFocusMove;
        }

        public final String getAlertTitle() {
            return this.alertTitle;
        }

        public final String getAlertMessage() {
            return this.alertMessage;
        }

        public final boolean isProgressEnabled() {
            return this.enableProgress;
        }

        public final String getMixedPattern() {
            return this.mixedPattern;
        }

        public final boolean isEnterFocusMove() {
            return this.enterFocusMove;
        }
    }

    /**
     * 키패드 초기화 상태를 처리하는 handler.
     */
    public static final class KeypadVisibilityHandler extends Handler {
        private final WeakReference activityRef;

        public KeypadVisibilityHandler(IxCustomInputActivity act) {
            this.activityRef = new WeakReference(act);
        }

        @Override
        public final void handleMessage(Message msg) {
            IxCustomInputActivity act = (IxCustomInputActivity) this.activityRef.get();
            // Messages for a gone or finishing activity are ignored.
            if (act == null || act.isFinishing()) {
                return;
            }

            try {
                // Message 1: not ready, the host is told setup has started when no progress bar is
                // used, and the worker thread begins.
                if (1 == msg.what) {
                    setReady(act, false);
                    if (!getConfig(act).isProgressEnabled()) {
                        IxCustomInputActivity.notifyInitializing(true);
                    }
                    startKeypadThread(act);
                } else if (0 == msg.what) {
                    // 준비완료
                    setReady(act, true);
                    // Message 0: ready is set, and either the host is told setup ended or the
                    // progress bar is hidden.
                    if (!getConfig(act).isProgressEnabled()) {
                        IxCustomInputActivity.notifyInitializing(false);
                    } else {
                        getProgressBar(act).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
