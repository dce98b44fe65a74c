/*
 * Picks a `Connection` request by how many strings are passed. One string calls
 * `responseRegisterOP` with `m_params`, two call `communicateGeneralHttpPost`, and three or more
 * call `responseRegisterOI` when the third is "Register" or "Operation". The task returns the
 * reply, or null when nothing matches or an exception is caught.
 */
package com.eldelor.wizsign.others.task;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.Connection;

import java.util.Map;

public	class 	QRCodeTask 	extends	AsyncTask <String, String, String> {

	public	Map<String, String> m_params	= null;
	
	public QRCodeTask() {};
	public QRCodeTask(Map<String, String> params) {
		this.m_params = params;
	}	
	
	@Override
	public 
	String doInBackground(String... param) {

		Connection	connect	= new Connection();	
		String		strRtn	= null;	

		try {
			// One URL with `m_params` left null sends nothing and returns null; zero arguments
			// fail on `param[0]` and also return null.
			if(param.length == 1) {
				String url 	= param[0];
				if(m_params != null) {
					strRtn	= connect.responseRegisterOP(url, m_params);
				}
			}
			else if(param.length == 2) {
				String url 	= param[0];
				String serverip = param[1];
				strRtn		= connect.communicateGeneralHttpPost(url, serverip);
			}
			else {
				String url 			= param[0];
				String strData 		= param[1];
				String strParamData = param[2];

				if (strParamData.equalsIgnoreCase("Register")) {
					strRtn	= connect.responseRegisterOI(url, strData, strParamData, null);
				}

				else if (strParamData.equalsIgnoreCase("Operation")) {
					// "Operation" needs a fourth argument; without it the index error is caught
					// and null is returned.
					String deviceID = param[3];
					strRtn	= connect.responseRegisterOI(url, strData, strParamData, deviceID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strRtn;	
	}		
}
