/*
 * Lists the user's certificates and relays a "signdata" result, returned under request code 90 or
 * 91, back to this activity's own caller. onCreate reads the "certType" extra, wires the three
 * buttons and shows each list button only when its static flag on BaseWebviewActivity is set.
 * onResume and the buttons fill a list through CertInfoListAdapter. For code 90 the data goes back
 * unchanged; for code 91 it is SEED-encrypted and the key is RSA-wrapped, and the activity then
 * finishes.
 */
package com.eldelor.wizsign.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.yagins.hiraportal.R;

import delegate.ModeDelegate;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;

public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {
	private ListView signIncert;
	private ListView signExcert;
	/**
	 * Passed to every list adapter; it is "signature" for certType 90, "vidcert" for 91, and stays
	 * null for any other value.
	 */
	private String name;
	private Button btn_inCert;
	private Button btn_exCert;
	private Button btn_pre;

	public SignatureActivity() {
	}

	/**
	 * A new adapter is built on each call, so the list shows whatever
	 * BaseWebviewActivity.certificates holds at that moment.
	 */
	public void loadExCertificateItemList() {
		ListView certList = (ListView) this.findViewById(R.id.list_excert);
		CertInfoListAdapter certListAdapter = new CertInfoListAdapter(this, R.layout.certlist, BaseWebviewActivity.certificates, "exCert", name, null);
		certList.setAdapter(certListAdapter);
		return;
	}

	/**
	 * Uses the "inCert" tag, which is the value SignatureDialog compares pathType against to
	 * choose inCertificates.
	 */
	public void loadInCertificateItemList() {
		ListView certList = (ListView) this.findViewById(R.id.list_incert);
		CertInfoListAdapter certListAdapter = new CertInfoListAdapter(this, R.layout.certlist, BaseWebviewActivity.inCertificates, "inCert", name, null);
		certList.setAdapter(certListAdapter);
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ModeDelegate.setMode(1);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign_certlist);
		Intent getIntent = getIntent();
		int getCertType = getIntent.getIntExtra("certType", 0);

		if (getCertType == 90) {
			name = "signature";
		} else if (getCertType == 91) {
			name = "vidcert";
		}

		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(this);
		btn_inCert = (Button) findViewById(R.id.btn_inCert);
		btn_inCert.setOnClickListener(this);
		btn_exCert = (Button) findViewById(R.id.btn_exCert);
		btn_exCert.setOnClickListener(this);
		signIncert = (ListView) findViewById(R.id.list_incert);
		signExcert = (ListView) findViewById(R.id.list_excert);
		// Both flags are read only here, so a later change is not reflected until the activity is
		// recreated.
		if (BaseWebviewActivity.scopedStorage) {
			btn_exCert.setVisibility(View.VISIBLE);
		} else {
			btn_exCert.setVisibility(View.GONE);
		}
		if (BaseWebviewActivity.initialized) {
			btn_inCert.setVisibility(View.VISIBLE);
		} else {
			btn_inCert.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The internal list is shown when initialized is true, otherwise the external one;
			// exceptions are caught so resuming goes on.
			if (BaseWebviewActivity.initialized) {
				loadInCertificateItemList();
			} else {
				loadExCertificateItemList();
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent getIntent = null;
		// A null intent or a missing "signdata" counts as cancel, and only the result code is
		// passed on.
		if (requestCode == 90) {
			if (data == null || data.getStringExtra("signdata") == null) { // cancel
				setResult(resultCode);
			} else { // ok
				String signData = data.getStringExtra("signdata");
				// The launching intent is reused as the result, so its extras, such as "certType",
				// go back to the caller as well.
				getIntent = getIntent();
				getIntent.putExtra("signature", signData);
				setResult(resultCode, getIntent);
			}
		} else if (requestCode == 91) {
			if (data == null || data.getStringExtra("signdata") == null) { // cancel
				setResult(resultCode);
			} else { // ok
				String signData = data.getStringExtra("signdata");

				String encSymm = "";
				String encSignedData = "";
				try {

					// Runs before any Cipher or CertificateFactory lookup that names the provider.
					JCEUtil.initProvider();

					// SEED key generate: 16-byte key followed by 16-byte IV
					SecureRandom rnd = new SecureRandom();
					// Bytes 0–15 of the random buffer become the SEED key and bytes 16–31 the CBC
					// IV, so each call uses a fresh key and IV.
					byte[] symmetrickey = new byte[32];
					byte[] symmKey = new byte[16];
					byte[] iv = new byte[16];
					rnd.nextBytes(symmetrickey);
					System.arraycopy(symmetrickey, 0, symmKey, 0, 16);
					System.arraycopy(symmetrickey, 16, iv, 0, 16);

					Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
					// Encrypt the cleartext
					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(symmKey, "SEED"), new IvParameterSpec(iv));

					// The platform default charset is used; with PKCS5 padding and 16-byte blocks,
					// for example, 20 input bytes give 32 bytes of ciphertext before Base64.
					encSignedData = Base64.encode2(cipher.doFinal(signData.getBytes()));

					// asymmetric encryption of the symmetric key material
					Certificate prod_cert = CertificateFactory.getInstance("X.509", "Eldelor")
							.generateCertificate(new ByteArrayInputStream(Base64.decode("MIID6DCCAtCgAwIBAgICBSYwDQYJKoZIhvcNAQEFBQAwOjELMAkGA1UEBhMCa3IxDjAMBgNVBAoMBWtzaWduMQwwCgYDVQQLDANwa2kxDTALBgNVBAMMBHJvb3QwHhcNMDkwMzEyMDcyNzAwWhcNMjkwMzEyMDcyNjU5WjA5MQswCQYDVQQGEwJrcjEOMAwGA1UECgwFa3NpZ24xDDAKBgNVBAsMA3BraTEMMAoGA1UEAwwDc3NvMFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALu/R0lBXpXE71fd2fCQbcG97+VuoYFE5m/z3v3GTHTT4ZO3bJX1fKtl4LbzexPV7u4NaWpEkCnHSMlvWeBWhO8CAwEAAaOCAb8wggG7ME8GCCsGAQUFBwEBBEMwQTA/BggrBgEFBQcwAoYzbGRhcDovLzEwLjEwLjExLjEwNjozODkvY249cm9vdCxvdT1wa2ksbz1rc2lnbixjPWtyMGMGA1UdIwRcMFqAFO9Anr0B41pyCs/ntcapvmUisQYAoT6kPDA6MQswCQYDVQQGEwJrcjEOMAwGA1UECgwFa3NpZ24xDDAKBgNVBAsMA3BraTENMAsGA1UEAwwEcm9vdIICA7YwHQYDVR0OBBYEFC6VYaINlaHGo8e1K9cgjJf+rOylMA4GA1UdDwEB/wQEAwIGwDBBBgNVHSABAf8ENzA1MDMGBCoDBAYwKzApBggrBgEFBQcCARYdaHR0cDovL3d3dy5rc2lnbi5jb20vY3BzLmh0bWwwJgYDVR0SBB8wHaAbBgkqgxqMmkQKAQGgDjAMDAoo7KO8KUtTaWduMGkGA1UdHwRiMGAwXqBcoFqGWGxkYXA6Ly8xMC4xMC4xMS4xMDY6Mzg5L2NuPWNkcDZwMSxvdT1jcmxkcCxvdT1wa2ksbz1rc2lnbixjPWtyP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3QwDQYJKoZIhvcNAQEFBQADggEBALg0SjFXhqvCnG/oJm+YsGlCWg2+YPvvJBljIvbtqhvyhHDuzL+t9XwrCjnbur2RR0y1OAULq2LL37JUDtQ1XWPUvvTJQ6c7ZzNxDfiAlwiyEiZKGjpwO6epoq7emWxR4p6VoNR8FCStRIVsgXst2sX6nEin6+Wqt8t5nWZfFp0U2qBcRLpJINM8TQ4qa0APmgYorq98LmIgO+QfjaZsGng3xYnlRCBzEd03y9L7As8nHDx5/jGsomrwcCEfRFUMimxdhMp/L3+YmNjLFN47Rqur4PFLKnb5nRdRtT5gPz3DHf8DSSrFZp9MOoVvJGdmTW+izfS/X5Ea+waWABBCiro=")));
					// The whole 32-byte buffer, key and IV together, is encrypted with the public
					// key of the embedded certificate.
					cipher = Cipher.getInstance("RSA", "Eldelor");
					cipher.init(Cipher.ENCRYPT_MODE, prod_cert);
					cipher.update(symmetrickey);
					encSymm = Base64.encode2(cipher.doFinal());


				} catch (Exception e) {
					// On any failure the result code becomes 99, but the extras are still sent: ""
					// or, if only the RSA step failed, data without its key.
					Log.e("ELDELOR", e.toString());
					resultCode = 99;
				}
				getIntent = getIntent();
				getIntent.putExtra("encSymm", encSymm);
				getIntent.putExtra("encSignedData", encSignedData);
				setResult(resultCode, getIntent);
			}
		} else {
			// Other request codes leave the result untouched and do not finish the activity.
			return;
		}
		SignatureActivity.this.finish();
	}


	@Override
	public void onClick(View v) {
		if (v == btn_pre) {
			SignatureActivity.this.finish();

		} else if (v == btn_inCert) {
			loadInCertificateItemList();
			signIncert.setVisibility(View.VISIBLE);
			signExcert.setVisibility(View.GONE);
		} else if (v == btn_exCert) {
			loadExCertificateItemList();
			signIncert.setVisibility(View.GONE);
			signExcert.setVisibility(View.VISIBLE);
		}

	}
}
