/*
 * Signs data with a chosen certificate after the user types its password on a secure keypad, then
 * hands the outcome back to the caller. onCreate reads certIndex, pathType and certType from the
 * launching intent. It also sets up the keypad for the password field and picks the certificate
 * from one of BaseWebviewActivity's static lists. The keypad result arrives in onActivityResult,
 * which signs either the subject DN or a VID string and maps any failure to a numeric code. It
 * returns that code and the "signdata" extra through setResult, then finishes.
 */
package kr.or.quaderel.mobile.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.eldelor.wizsign.sdk.SignManager;
import com.belnelor.keycryptm.IxConfigureInputItem;
import com.belnelor.keycryptm.IxKeypadManageHelper;
import com.yagins.hiraportal.R;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import d.ThemeModeHelper;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

import eldelor.jce.provider.pkcs.VID;
import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;

public class PkiCertActivity extends AppCompatActivity implements View.OnClickListener {
  public IxConfigureInputItem[] inputItems;
  public EditText certPasswordField;      // 인증서 비밀번호 EditText
  public IxKeypadManageHelper keypadHelper;

  public int certType;
  public String subjectDn;

  public String realPassword;
  public String signedData;

  public int certIndex;
  public String pathType;
  public CertificateInfo certInfo = null;
  /**
   * Stays -1 when signing yields one character or less, or when a non-SDK exception has no PKCS5S1
   * in its message. Every other path overwrites it.
   */
  public int resultCode = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    ThemeModeHelper.setDefaultMode(1);

    setContentView(R.layout.activity_signature);

    certIndex = getIntent().getIntExtra("certIndex", -1);
    pathType = getIntent().getStringExtra("pathType");

    int keypadEventType = 8753;
    keypadHelper = new IxKeypadManageHelper(PkiCertActivity.this, keypadEventType);

    keypadHelper.setUiVisibility(4);
    keypadHelper.setSecureKeypadEventListener(new IxKeypadManageHelper.SecureKeypadEventListener() {

      @Override
      public void onChangeEditText(EditText arg0) {
      }

      @Override
      public void onInitializing(boolean arg0) {
      }

      @Override
      public void onInputChanged(EditText arg0, int arg1) {
        Log.d("TEST", "keypad length : " + arg0.getText().length());
      }

      @Override
      public void onInputViolationOccured(int arg0) {
      }

      @Override
      public void onKeypadChangeHeight(int arg0) {
      }
    });

    certPasswordField = (EditText) findViewById(R.id.cert_pw);
    // The password field is the only item handed to the keypad, and it accepts 4 to 50 characters.
    inputItems = new IxConfigureInputItem[1];
    IxConfigureInputItem configureInputItem = new IxConfigureInputItem(certPasswordField, 0, 6);
    configureInputItem.setMinLength(4); // Minimum Length
    configureInputItem.setMaxLength(50);// Maximum Length
    inputItems[0] = configureInputItem;
    keypadHelper.configureInputBoxs(inputItems);

    @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    ArrayList<CertificateInfo> certificates;
    // Any value other than "inCert", or none (the identity path sends none), selects the general
    // certificate list.
    if ("inCert".equals(pathType)) {
      certificates = BaseWebviewActivity.inCertificates;
    } else {
      certificates = BaseWebviewActivity.certificates;
    }
    // certIndex is 1-based: index 1 reads element 0, and the -1 default makes get throw.
    certInfo = certificates.get(certIndex - 1);
    subjectDn = certInfo.subjectDN;
    certType = getIntent().getIntExtra("certType", 0);
    // Clicking the field in code runs its click handling as soon as the screen opens.
    certPasswordField.callOnClick();
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // When processResults returns false, no result is set and the activity stays open.
    if (keypadHelper.processResults(requestCode, resultCode, data)) {
      if (Activity.RESULT_OK == resultCode) {
        try {
          realPassword = keypadHelper.getRealText(certPasswordField);
          // An empty string takes the place of a missing password, so the signing calls and
          // toCharArray get a non-null value.
          if (realPassword == null) {
            realPassword = "";
          }

          String juminNo;

          switch (certType) {
            case 90:
              signedData = SignManager.doSignature(PkiCertActivity.this, certInfo, realPassword, subjectDn, false);
              // Only a signature longer than one character counts as success.
              if (signedData.length() > 1) {
                this.resultCode = 0;
              }
              break;
            case 91:
              juminNo = getIntent().getStringExtra("juminNo"); //주민번호
              Log.i("HIRATEST", "#######################");
              JCEUtil.initProvider();
              // signs "<juminNo>$<Base64 R value of the private key>" for identity verification
              String vidData;
              // If the key file is missing, the exception thrown here falls to the generic catch
              // below.
              FileInputStream priKeyStream = new FileInputStream(certInfo.priPath);
              // The finally block closes the key file even when reading or encoding the key fails.
              try {
                vidData = juminNo + "$" + Base64.encode2(VID.getRFromPrivateKey(priKeyStream, realPassword.toCharArray()));
              } finally {
                priKeyStream.close();
              }
              signedData = SignManager.doSignature(PkiCertActivity.this, certInfo, realPassword, vidData, false);
              if (signedData.length() > 1) {
                this.resultCode = 0;
              }
              break;
            default:
              // Any certType other than 90 or 91 is reported as 99 without signing.
              this.resultCode = 99;
              break;
          }
        } catch (WizsignException e) {
          // Messages are compared ignoring case. 98 is for error_UNKNOWN and 99 for any message
          // not listed.
          String errorMsg = e.getMessage();
          if (errorMsg.equalsIgnoreCase("_ERR_doSignature_INPUT_PARAM_ERROR")) { // 입력파라미터 오류
            this.resultCode = 1;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doSignatrue_FILE_NOT_FOUND")) { // WizsignSDK 구성파일이 없을경우
            this.resultCode = 2;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doSignatrue_CERT_VALIDATE_FAIL")) { // 서명용 인증서가 사용불가능한 경우
            this.resultCode = 3;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doSignature_MAKE_SIGNEDDATA_FAIL")) { // 서명데이터 생성 중 오류가 발생한 경우
            this.resultCode = 4;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doSignature_INCORRECT_PASSWORD")) { //인증서 비밀번호 잘못입력한 경우
            this.resultCode = 5;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doEnvelopeData_INPUT_PARAM_ERROR")) {
            this.resultCode = 6;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doEnvelopeData_CERT_DOWNLOAD_FAIL")) {
            this.resultCode = 7;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doEnvelopeData_CERT_VALIDATE_FAIL")) {
            this.resultCode = 8;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doEnvelopeData_MAKE_ENVELOPEDDATA_FAIL")) {
            this.resultCode = 9;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doSignAndVerify_INPUT_PARAM_ERROR")) {
            this.resultCode = 10;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doSignAndVerify_SIGN_FAIL")) {
            this.resultCode = 11;
          } else if (errorMsg.equalsIgnoreCase("_ERR_doSignAndVerify_SIGNVERIFY_FAIL")) {
            this.resultCode = 12;
          } else if (errorMsg.equalsIgnoreCase("error_UNKNOWN")) {
            this.resultCode = 98;
          } else {
            this.resultCode = 99;
          }
        } catch (Exception e) {
          Log.e("HIRA", String.valueOf(e.getMessage()));
          Log.e("HIRAERROR", e.toString());
          // A message mentioning PKCS5S1 is treated like a wrong password, code 5. Other
          // exceptions keep the current code.
          if (e.getMessage() != null && e.getMessage().indexOf("PKCS5S1") > -1) {
            this.resultCode = 5;
          }
        } finally {
          // Runs on every path once the keypad returned OK. The starting intent, still carrying
          // its own extras, goes back with the code and signdata, which stays null if no signature
          // was made.
          Intent result = getIntent();
          result.putExtra("signdata", signedData);
          setResult(this.resultCode, result);
          finish();
        }
      }

      // The parameter shadows the field, so this tests the keypad's code. 0 is
      // Activity.RESULT_CANCELED, which closes the screen with no result set here.
      if (resultCode == 0) {
        finish();
      }
    }
  }
}
