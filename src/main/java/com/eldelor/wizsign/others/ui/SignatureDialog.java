/*
 * Asks for the password of one chosen certificate and starts SignEncDecActivity with it. The
 * constructor picks inCertificates or certificates by pathType, shows the entry's common name,
 * issuer and expiry date, and waits. Pressing the button dismisses the dialog and passes on the
 * index, the list type and the typed password.
 */
package com.eldelor.wizsign.others.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldelor.wizsign.sdk.CertificateInfo;
import com.yagins.hiraportal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

public class SignatureDialog extends Dialog implements View.OnClickListener {
	private EditText cert_pw;
	private Button btn_click;
	private String pathType;
	private String certPW;
	private int certIndex;
	private Context mContext;

	public SignatureDialog(Context context, String pathType, int position) {
		super(context);
		this.pathType = pathType;
		this.certIndex = position;
		mContext = context;
		// This must come before setContentView; the transparent background and bottom gravity
		// place the layout at the foot of the screen without a frame.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.getWindow().setGravity(Gravity.BOTTOM);

		setContentView(R.layout.signcert);

		TextView certinfo = (TextView) findViewById(R.id.certinfo);
		StringBuffer certNAme = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		ArrayList<CertificateInfo> listTmp;
		if (pathType.equals("inCert")) {
			listTmp = BaseWebviewActivity.inCertificates;
		} else {
			listTmp = BaseWebviewActivity.certificates;
		}
		// position is 1-based, so position 1 reads element 0; 0 or a value past the list size
		// throws IndexOutOfBoundsException.
		CertificateInfo tmpCert = listTmp.get(certIndex - 1);
		certinfo.setText(certNAme.append(tmpCert.subjectCN)
				.append("\n 발급자: ").append(tmpCert.issuerName)
				.append("\n 만료일: ").append(formatter.format(tmpCert.notAfter)).toString());

		cert_pw = (EditText) findViewById(R.id.cert_pw);

		btn_click = (Button) findViewById(R.id.btn_click);
		btn_click.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_click) {
			dismiss();
			certPW = cert_pw.getText().toString();
			Intent intent = new Intent(mContext, SignEncDecActivity.class);
			// The index is forwarded still 1-based, as received.
			intent.putExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", certIndex);
			intent.putExtra("type", pathType);
			intent.putExtra("CERTPW", certPW);
			// Required because mContext may not be an Activity, and starting an activity from any
			// other context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		}
	}
}
