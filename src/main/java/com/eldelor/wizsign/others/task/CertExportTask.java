/*
 * Runs a certificate export against a server as an Android background task and reports whether the
 * server accepted it. doInBackground takes four string parameters. It envelopes the payload
 * through SignManager using the first URL, posts it to the second URL and parses the Base64 reply
 * of '&'-separated 'key=value' pairs. Failures become exception messages stored in errMsg and
 * resultResmsg instead of propagating. onPreExecute takes a partial wake lock, which onPostExecute
 * releases before it shows a success or failure dialog on mContext.
 */
package com.eldelor.wizsign.others.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.sdk.SignManager;

import eldelor.jce.util.Base64;

public class CertExportTask extends AsyncTask<String, String, Boolean> {
	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	private String authnum = null;
	/**
	 * Public so callers can read it after the task; it holds the message of the exception that
	 * ended doInBackground, or null when nothing failed.
	 */
	public String errMsg = null;
	private String resultResmsg;

	public CertExportTask(Context context) {
		mContext = context;
	}

	public Boolean doInBackground(String... params) {
		String serCertUrl = params[0];
		LogM.d("[Export]", "[CertExportTask] doInBackground() serCertUrl : " + serCertUrl);
		String serUrl = params[1];
		LogM.d("[Export]", "[CertExportTask] doInBackground() serUrl : " + serUrl);
		String data = params[2];
		// The payload and the auth number are logged only as a mask, so the log shows whether they
		// are present but not their values.
		LogM.d("[Export]", "[CertExportTask] doInBackground() data : " + (data != null ? "****" : null));
		authnum = params[3];
		LogM.d("[Export]", "[CertExportTask] doInBackground() authnum : " + (authnum != null ? "****" : null));
		boolean bResult = false;
		Connection connection;

		try {
			connection = new Connection();
			// More than four parameters skip the export entirely, returning false with errMsg
			// still null.
			if(params.length == 4) {
				String encData = null;
				try 
				{
					LogM.d("[Export]", "[CertExportTask] doInBackground() serCertUrl : " + serCertUrl);
					LogM.d("[Export]", "[CertExportTask] doInBackground() data : " + (data != null ? "****" : null));
					String envelopedData = SignManager.doEnvelopeData(serCertUrl, data, false);
					LogM.d("[Export]", "[CertExportTask] doInBackground() envelopedData : " + (envelopedData != null ? "****" : null));
					String param = "encdata=" + envelopedData;
					LogM.d("[Export]", "[CertExportTask] doInBackground() serUrl : " + serUrl);
					LogM.d("[Export]", "[CertExportTask] doInBackground() param : ****");
					encData = connection.communicateGeneralHttpPost(serUrl, param);
					LogM.d("[Export]", "[CertExportTask] doInBackground() encData : " + (encData != null ? "****" : null));
				}	
				catch(Exception e) 
				{
					// Every failure while enveloping or posting collapses into this one connection
					// error code, and the original cause is dropped.
					throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");
				}

				if(encData == null || encData.length() <1) 
				{
					throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");
				}
				else 
				{
					try 
					{
						// The reply is only Base64-decoded, using the platform default charset,
						// and is then expected to read like 'rescode=00&resmsg=OK'.
						byte[] rawBytes = Base64.decode(encData);
						String decryptedData = new String(rawBytes);
						LogM.d("[Export]", "[CertExportTask] doInBackground() decryptedData : ****");
						String[] array = decryptedData.split("&");
						String[] rescode = array[0].split("=");
						String[] resmsgArray = array[1].split("=");
						// Example: 'rescode=00&resmsg=OK' splits into {'rescode','00'} and
						// {'resmsg','OK'}, so bResult becomes true. 'rescode=17&resmsg=Busy'
						// stores 'Busy' and then throws the export error. Key names match
						// case-insensitively.
						if(!(rescode[0].equalsIgnoreCase("rescode"))) 
						{
							throw new Exception("_ERR_exportCertFromMobile_DECRYPTION_FAIL");
						} 
						else 
						{
							String rescode_value = rescode[1];
							if(rescode_value == null || rescode_value.length() < 1) 
							{
								throw new Exception("_ERR_exportCertFromMobile_EXPORT_CERT_ERROR");
							}
							else
							{
								if(!(rescode[1].equalsIgnoreCase("00"))) 
								{
									if(resmsgArray[0].equalsIgnoreCase("resmsg") && resmsgArray[1] != null) 
									{
										resultResmsg = resmsgArray[1];
									}
									
									throw new Exception("_ERR_exportCertFromMobile_EXPORT_CERT_ERROR");
								}
								else 
								{
									bResult = true;
								}
							}
						}

					}
					catch(Exception e) 
					{
						throw new Exception(e.getMessage());
					}
				}
			}
		}
		catch(Exception e) {
			errMsg = e.getMessage();
		}
		finally {
			// Because this runs after the catch, any recorded error message replaces a server
			// resmsg captured above.
			if(errMsg != null) {
				resultResmsg = errMsg;
			}
		}
		
		LogM.d("[Export]", "[CertExportTask] doInBackground() resultResmsg : " + resultResmsg);
		LogM.d("[Export]", "[CertExportTask] doInBackground() result : " + bResult);
		
		return bResult;
	}

	public void onPostExecute(Boolean res) {
		super.onPostExecute(res);
		// Releases the lock taken in onPreExecute before the dialog appears; the isHeld check
		// skips a lock that was never acquired or was already released.
		if(mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		AlertDialog.Builder dialogBuilder = null;
		String msg = null;
		// Only the message text differs between the two outcomes; both dialogs have a single
		// button that just dismisses.
		if(res) {
			dialogBuilder = new AlertDialog.Builder(mContext);
			dialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	dialog.dismiss();
		            }
		        }); 
			msg = "인증서 내보내기에 성공했습니다.";
		}
		else {
			dialogBuilder = new AlertDialog.Builder(mContext);
			dialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	dialog.dismiss();
		            }
		        });
			msg = "인증서 내보내기에 실패했습니다.";
		}
		
		dialogBuilder.setMessage(msg);
		dialogBuilder.show();
	}

	/**
	 * Runs on the UI thread before doInBackground; the partial wake lock keeps the CPU awake
	 * through the network round trip and is tagged with the class name.
	 */
	public void onPreExecute() {
		super.onPreExecute();
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		this.mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		this.mWakeLock.acquire();
	}
}
