/*
 * Handles scanned text meant for the SMARTCHANNEL protocol. The constructor parses the raw text
 * into a SmartChannelProtocol, and canLaunchSmartChannelActivity then reads its Operation entry,
 * or else its OP entry. Certificate-import operations go to the shared
 * QRLiveCertificateImportHandler, which may need several scans. Other known operations return the
 * operation and the full text to the caller. When nothing usable is found, the preview is
 * restarted so scanning continues, and those restart paths require the activity to be a
 * CaptureActivity.
 */
package com.eldelor.wizsign.others.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.eldelor.wizsign.others.qrcode.result.TextResultHandler;

import java.util.LinkedList;
import java.util.List;

public class SmartChannelHandler extends TextResultHandler {
	public Handler currentHandler;
	public SmartChannelProtocol scp;
	public Activity activity = null;

	public final String SmartChannelScheme = "SMARTCHANNEL:";

	public static String operation;

	public SmartChannelHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result, rawResult);

		this.activity = activity;
		initSmartChannel(rawResult);
	}

	public boolean canLaunchSmartChannelActivity() {
		// scp stays null when parsing failed; the preview is restarted and true is returned, so
		// the scan counts as handled.
		if (scp == null) {
			int message = activity.getResources().getIdentifier("restart_preview", "id", activity.getPackageName());
			CaptureActivity m = (CaptureActivity) activity;
			Handler h = m.getHandler();
			h.sendEmptyMessage(message);
			return true;
		}

		String oper = getQRContent();

		List ls = new LinkedList();
		ls.add("CERTLOGIN");
		ls.add("CERTMOVE");
		ls.add("CERTMOVEREPEAT1");
		ls.add("CERTMOVEREPEAT2");
		ls.add("CMR");
		ls.add("REGISTER");
		ls.add("OPERATION");

		String requested = null;

		// Operation wins over OP when both are present.
		if (scp.get("Operation") != null)
			requested = scp.get("Operation");
		else 
			if (scp.get("OP") != null)
				requested = scp.get("OP");
		// With neither entry, false is returned and no preview restart is sent.
		if (requested == null)
			return false;

		// Compared in upper case, so "cmr" is accepted, while the intent below keeps the original
		// spelling.
		if (ls.contains(requested.toUpperCase())) {				
			// handle the case for importing certs
			if (requested.toUpperCase().equals("CERTMOVEREPEAT1") || requested.toUpperCase().equals("CERTMOVEREPEAT2") ||
					requested.toUpperCase().equals("CMR")) {
				// The upper-cased name is passed because processImport only matches an upper-case
				// tag.
				handleImport(requested.toUpperCase());
			} else {
					Intent intent = new Intent();
					intent.putExtra("Operation", requested);
					intent.putExtra("data", oper);
					// Result code 1, with the whole scanned text under "data".
					activity.setResult(1,intent);
					activity.finish();
			}
			return true;
		}
		return false;
	}

	public String getQRContent() {
		return getResult().getDisplayResult();
	}

	public void handleImport(String required_op) {
		QRLiveCertificateImportHandler.Data d = QRLiveCertificateImportHandler.getInstance().processImport(getQRContent(), activity, required_op);
		// null means the set is not yet complete or the scan was rejected; restarting the preview
		// lets the next part be scanned.
		if(d == null) {
			int message = activity.getResources().getIdentifier("restart_preview", "id", activity.getPackageName());
			CaptureActivity m = (CaptureActivity) activity;
			Handler h = m.getHandler();
			h.sendEmptyMessage(message);
		}
		if(d != null){
			Intent intent = new Intent();
			if (d.oper.equalsIgnoreCase("CERTMOVEREPEAT2")){
				intent.putExtra("Operation",	d.oper);
				intent.putExtra("Certdata",	d.certdata);
				intent.putExtra("url",	d.url);
				intent.putExtra("sid",	d.sid);
			} else if (d.oper.equalsIgnoreCase("CMR")){
				intent.putExtra("Operation",	d.oper);
				intent.putExtra("data", d.b64data);
			} else {
				return;
			}
			activity.setResult(1,intent);
			activity.finish();
		}
	}

	public void initSmartChannel(Result rawResult) {
		try {
			String scanData = null;
			// Text starting with S or s is used whole; otherwise its first character is dropped,
			// so "XSMARTCHANNEL:..." becomes "SMARTCHANNEL:...". A parse failure leaves scp null.
			if(rawResult.getText().toUpperCase().startsWith("S"))
				scanData = rawResult.getText();
			else
				scanData = rawResult.getText().substring(1);

			scp = new SmartChannelProtocol(scanData);
		} catch (IllegalArgumentException e) {
		}
	}
}
