/*
 * Main menu screen of the signing app. On creation it installs a JCE provider and wires three
 * buttons to activities started by intent action name. On each resume it reloads the stored
 * certificates into a static list that other code can reach through the class.
 */
package com.eldelor.wizsign.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.yagins.hiraportal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import eldelor.jce.util.JCEUtil;

public class WizSignActivity extends Activity {
	public static final int SIGN_REQUEST_CODE = 0;
	
	/**
	 * Set in onCreate only if provider setup succeeds, since the assignments follow initProvider
	 * inside the same try.
	 */
	public static Activity activity;
	public Context context;
	public static ArrayList<CertificateInfo> certificates;
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main);
		
		try {
			JCEUtil.initProvider();
			
			context = this;
			activity = this;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		setOnClickListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			// Runs on each resume, so the list is rebuilt whenever this screen returns to the
			// front.
			certificates = CertManager.getCertificates(this);
		} catch(Exception e){
			// Only the unmounted-storage case resets the list to empty; on the other failures the
			// previous list is kept, which is null if no load has yet succeeded.
			if("_ERR_getCertificates_SDCARD_UNMOUNT".equals(e.getMessage()) == true) {
				certificates = new ArrayList<CertificateInfo>();
				Log.e(CertManager.TAG, "_ERR_getCertificates_SDCARD_UNMOUNT");
			} else if("_ERR_getCertificates_CERTLIST_READ_FAIL".equals(e.getMessage()) == true) {
				Log.e(CertManager.TAG, "_ERR_getCertificates_CERTLIST_READ_FAIL");
			} else {
				Log.e(CertManager.TAG, "error_UNKNOWN");
			}
		}
	}
	
	public void setOnClickListeners() {
		Button btn_manage = (Button) findViewById(R.id.btn_manage);
		Button btn_import = (Button) findViewById(R.id.btn_import);
		Button btn_signature = (Button) findViewById(R.id.btn_signature);
		
		btn_manage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent("com.eldelor.wizsign.MANAGE_CERT"));
			}
		});
		
		btn_import.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent("com.eldelor.wizsign.IMPORT_CERT"));
			}
		});
		
		btn_signature.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The result comes back to onActivityResult tagged SIGN_REQUEST_CODE, which only
				// hands it to the superclass.
				startActivityForResult(new Intent("com.eldelor.wizsign.SIGNATURE"), SIGN_REQUEST_CODE);
			}
		});
	}
}
