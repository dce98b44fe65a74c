/*
 * Runs the same certificate export exchange as a blocking call instead of an AsyncTask. The
 * constructor stores the two URLs, the payload and the auth number in public fields.
 * ExportJobreturn then runs certexportJob on the background scheduler and yields true only when
 * the reply's rescode is '00'. The job envelopes the payload through
 * SignManager.NewdoEnvelopeData, posts it and parses the Base64 reply of '&'-joined 'key=value'
 * pairs. Afterwards errMsg and resultResmsg hold the failure text, if there is any.
 */
package com.eldelor.wizsign.others.task;

import android.content.Context;
import android.os.PowerManager;

import reactive.DeferredJob;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.sdk.SignManager;

import java.util.concurrent.Callable;

import eldelor.jce.util.Base64;

import schedulers.JobSchedulers;

public class CertExportTaskRx
 {
	public Context mContext;
	
    public PowerManager.WakeLock mWakeLock;
    public String serCertUrl = null;
    public String serUrl = null;
	public String data = null;
	public String authnum = null;
	public String errMsg = null;
	public String resultResmsg = null;
	private Callable<Boolean> certexportJob = new Callable<Boolean>() {
		@Override
		public Boolean call() {
		    boolean bResult = false;
		    Connection connection;
		   
		    try {
		        connection = new Connection();
		        // If any of the four fields is null, the job returns false without setting errMsg,
		        // so a false result with a null errMsg means input was missing.
		        if(serCertUrl != null && serUrl != null && data != null && authnum != null) {
		            String encData = null;
		            try
		            {
		                String envelopedData = SignManager.NewdoEnvelopeData(serCertUrl, data, false);
		                String param = "encdata=" + envelopedData;
		                encData = connection.communicateGeneralHttpPost(serUrl, param);

		            }
		            catch(Exception e)
		            {
		                // Enveloping and posting failures collapse into one connection error code.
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
		                    byte[] rawBytes = Base64.decode(encData);
		                    String decryptedData = new String(rawBytes);
		                    String[] array = decryptedData.split("&");
		                    String[] rescode = array[0].split("=");
		                    String[] resmsgArray = array[1].split("=");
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
		                            // Example: 'rescode=00&resmsg=OK' sets bResult.
		                            // 'rescode=17&resmsg=Busy' puts 'Busy' in resultResmsg only
		                            // until the finally block replaces it with the thrown export
		                            // error code.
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
		    }catch(Exception e) {
		        // Exceptions end here, so a failed exchange comes back as false rather than as a
		        // thrown error.
		        errMsg = e.getMessage();
		    }finally {
		        if(errMsg != null) {
		            resultResmsg = errMsg;
		        }
		    }
		    return bResult;
		}
	};
	
	
	/**
	 * await makes the caller wait for the job. Any exception from scheduling or waiting is
	 * swallowed and reported as false.
	 */
	public boolean ExportJobreturn(){
		boolean certexportbResult = false;
		
		try{
			// runs the export job on a background scheduler and waits for its result
			certexportbResult = DeferredJob.fromCallable(certexportJob).runOn(JobSchedulers.background).await();
		}catch(Exception e){
			return certexportbResult;
		}	
		return certexportbResult;
		
	}
	
	/**
	 * certexportJob reads these fields when it runs, so they must be set before ExportJobreturn is
	 * called.
	 */
	public CertExportTaskRx(Context context, String tserCertUrl, String tserUrl, String tdata, String tauthnum) {
		mContext = context;
		serCertUrl = tserCertUrl;
		serUrl = tserUrl;
		data = tdata;
		authnum = tauthnum;
	}
}
