/*
 * Lets the user either change the password of a stored certificate or import a PKCS#12 certificate
 * under a new password. The launching intent, read in onCreate, decides which. All three password
 * boxes are registered with a secure keypad helper, and onClick reads their values through that
 * helper rather than from the views. Import mode passes the PKCS#12 data from the intent to
 * CertManager.importPKCS12. Change mode picks a certificate from a shared list in
 * BaseWebviewActivity and calls CertManager.changeCertPassword. onActivityResult must keep
 * forwarding to the helper, which was built with this activity and a request code.
 */
package com.eldelor.wizsign.others.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.eldelor.wizsign.others.DialogUtil;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.belnelor.keycryptm.IxConfigureInputItem;
import com.belnelor.keycryptm.IxKeypadManageHelper;
import com.yagins.hiraportal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

@SuppressLint("ClickableViewAccessibility")
public class CertPINChangeActivity extends AppCompatActivity implements View.OnClickListener {

    private CertificateInfo certificateInfo;
    public EditText editText1, editText2, editText3;
    private Button  btn_pre, btn_cancel, btn_ok;
    public String pathType;

    public IxKeypadManageHelper keypadMngHelper;


    /**
     * Passed to the keypad helper at construction; onActivityResult hands every result to the
     * helper, so results started with this code reach it.
     */
    public final int REQUEST_CODE_KEYPAD = 8753;
    /**
     * One keypad configuration per password box, in the order current, new, confirmation; the
     * array is handed to the helper once in onCreate.
     */
    public IxConfigureInputItem[] inputConfigs;


    /**
     * Only "certImport" selects the import path in onClick; any other value, including the default
     * "certpinchange", takes the password-change path.
     */
    private String config_mode;
    /**
     * PKCS#12 data from the "data" extra; set only when the intent carries a "mode" extra.
     */
    private String p12cert;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        display.DisplaySettings.setMode(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certpinchange);

        // The helper must exist before the boxes are configured below and before onClick reads
        // them.
        keypadMngHelper = new IxKeypadManageHelper(this, REQUEST_CODE_KEYPAD);
        keypadMngHelper.setUiVisibility(4);
        keypadMngHelper.setSecureKeypadEventListener(new IxKeypadManageHelper.SecureKeypadEventListener() {
            @Override
            public void onInitializing(boolean success) {

            }

            @Override
            public void onKeypadChangeHeight(int height) {

            }

            @Override
            public void onInputChanged(EditText editText, int inputMode) {

            }

            @Override
            public void onInputViolationOccured(int violationId) {

            }

            @Override
            public void onChangeEditText(EditText oldEditText) {

            }
        });
        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        btn_pre.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        inputConfigs = new IxConfigureInputItem[3];
        editText1 = (EditText) findViewById(R.id.old_pw);
        editText2 = (EditText) findViewById(R.id.new_pw);
        editText3 = (EditText) findViewById(R.id.new_pw_confirm);
        // current (or PKCS#12) password, new password and its confirmation: 4 to 50 characters each
        EditText[] boxes = {editText1, editText2, editText3};
        for (int i = 0; i < boxes.length; i++) {
            inputConfigs[i] = new IxConfigureInputItem(boxes[i], 0, 1);
            inputConfigs[i].setMinLength(4);
            inputConfigs[i].setMaxLength(50);
        }
        // Registers all three boxes at once, after the loop has filled in every entry.
        keypadMngHelper.configureInputBoxs(inputConfigs);
        context = this;
        Intent intent = getIntent();

        // A "mode" extra selects the import path and supplies the PKCS#12 data; without it the
        // activity changes the password of a certificate chosen by index.
        if (intent.getStringExtra("mode") != null) {
            config_mode = intent.getStringExtra("mode");    // 인증서 가져오기
            p12cert = intent.getStringExtra("data");        // p12cert 값
        } else {
            config_mode = "certpinchange";                  // 비밀번호 변경
            // The index is 1-based, so a value of 1 selects list entry 0. With no "type" extra no
            // certificate is looked up and certificateInfo stays null.
            int certIndex = intent.getIntExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", 0);
            pathType = intent.getStringExtra("type");
            if (pathType != null) {
                // Only "inCert" selects the internal-storage list; any other non-null type uses
                // the other list.
                if (pathType.equals("inCert"))
                    certificateInfo = BaseWebviewActivity.Companion.getInCertificates().get(certIndex - 1);
                else
                    certificateInfo = BaseWebviewActivity.Companion.getCertificates().get(certIndex - 1);
            }

            if (certificateInfo != null) {
                StringBuffer buf = new StringBuffer();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                buf.append(certificateInfo.subjectCN).append("\n발급자: ").append(certificateInfo.issuerName).append("\n만료일: ").append(formatter.format(certificateInfo.notAfter));
            }


        }


    }

    @Override
    public void onClick(View v) {
        if (v == btn_pre || v == btn_cancel) {
            finish();
        } else if (v == btn_ok) {

            // Each box is read through the keypad helper; a null reading becomes an empty string
            // so the length checks below see 0 instead of throwing.
            String old_pw = keypadMngHelper.getRealText(editText1);
            if (old_pw == null) {
                old_pw = "";
            }


            String new_pw = keypadMngHelper.getRealText(editText2) == null ? "" : keypadMngHelper.getRealText(editText2);
            String t_pw = keypadMngHelper.getRealText(editText3) == null ? "" : keypadMngHelper.getRealText(editText3);
            String msg = "";

            // Checks run in order and only the first failure sets msg: with an empty current
            // password and mismatched new ones, only the current-password message appears.
            if (old_pw.length() == 0) {
                msg = "기존 비밀번호를 입력하세요.";
            } else if (new_pw.length() == 0) {
                msg = "새로운 비밀번호를 입력하세요.";
            } else if (t_pw.length() == 0) {
                msg = "새로운 확인 비밀번호를 입력하세요.";
            } else if (!new_pw.equals(t_pw)) {
                msg = "새로운 비밀번호가 서로 일치하지 않습니다.";
            } else {
                // The import and the change call share this try, so an exception from either one
                // ends in the wrong-password alert in the catch.
                try {
                    boolean result = false;
                    // An import without a type defaults to internal storage ("inCert"). The PKCS#12
                    // opens with the first password; the key is stored under the new one.
                    if (config_mode.equals("certImport")) {
                        if(pathType == null)
                            pathType = "inCert";
                        // 인증서 가져오기
                        result = CertManager.importPKCS12(
                                context, p12cert,
                                old_pw, new_pw, pathType);
                        // The keypad is hidden after the import call returns and before any dialog
                        // appears, on success and on failure alike.
                        keypadMngHelper.hideSecureKeypad();

                        if (result) {
                            // A second save is offered only for an internal-storage import when
                            // BaseWebviewActivity reports scoped storage; every other successful
                            // import gets the plain success dialog.
                            if (pathType.equals("inCert") && BaseWebviewActivity.Companion.getScopedStorage()) {
                                // old_pw is reassigned above, so it is not effectively final and
                                // the anonymous listener cannot capture it directly; these final
                                // copies can be captured.
                                final String finalOldPwd = old_pw, finalNewPwd = new_pw;
                                // Not cancelable, so the user must pick one of the two buttons,
                                // and both of them set RESULT_OK and finish.
                                new AlertDialog.Builder(CertPINChangeActivity.this).setTitle("알림")
                                        .setMessage("공용 폴더로 저장하시겠습니까?").setPositiveButton("저장", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // Imports the same PKCS#12 a second time into
                                                    // "exCert" with the same passwords; a failure there
                                                    // is only printed and the activity still returns
                                                    // RESULT_OK.
                                                    CertManager.importPKCS12(context, p12cert,
                                                            finalOldPwd, finalNewPwd, "exCert");

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.putExtra("certInfo", "" + certificateInfo);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Declining the second save still counts as success,
                                                // but the result intent carries no "certInfo" extra.
                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }).setCancelable(false).show();
                            } else {
                                // Here the result is set but the activity is not finished; the
                                // caller receives it once the screen is closed.
                                DialogUtil.createDialog(CertPINChangeActivity.this, "인증서 저장 성공", true);
                                Intent intent = new Intent();
                                intent.putExtra("certInfo", "" + certificateInfo);
                                setResult(RESULT_OK, intent);
                            }
                        } else {
                            // A false result leaves the activity open with no result set, so the
                            // user can retry with other passwords.
                            DialogUtil.createDialog(CertPINChangeActivity.this, "인증서 저장 실패", false);
                        }
                    } else {
                        //비밀번호 변경
                        keypadMngHelper.hideSecureKeypad();
                        // Works on the certificate selected in onCreate; the catch below treats
                        // any exception from this call as a wrong current password.
                        result = CertManager.changeCertPassword(certificateInfo, old_pw, new_pw);

                        // RESULT_OK is set before the outcome is checked, so the caller sees it on
                        // both branches; only the dialog tells them apart.
                        Intent intent = new Intent();
                        intent.putExtra("certInfo", "" + certificateInfo);
                        setResult(RESULT_OK, intent);
                        if (result) // 비밀번호 변경 성공
                        {
                            DialogUtil.createDialog(CertPINChangeActivity.this, "비밀번호가 변경되었습니다.", true);
                        } else // 실패
                        {

                            DialogUtil.createDialog(CertPINChangeActivity.this, "비밀번호가 변경되지 않았습니다.", false);
                        }
                    }
                } catch (Exception e) {
                    // Every exception from the import or change calls lands here and is reported
                    // as a wrong password, without closing the activity.
                    keypadMngHelper.hideSecureKeypad();
                    AlertDialog.Builder builder = new AlertDialog.Builder(CertPINChangeActivity.this);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage("인증서의 비밀번호가 틀렸습니다.\n 비밀번호를 재입력해 주세요.");
                    builder.show();
                }
                // Returning here means the dialog below appears only when one of the validation
                // checks failed.
                return;
            }
            DialogUtil.createDialog(CertPINChangeActivity.this, msg, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the secure keypad are processed here; the helper depends on this forwarding
        // to receive them.
        keypadMngHelper.processResults(requestCode, resultCode, data);
    }
}
