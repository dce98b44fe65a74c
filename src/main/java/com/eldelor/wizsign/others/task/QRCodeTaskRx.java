/*
 * Runs one of three `Connection` requests on `ProviderRegistry.service` and blocks until it
 * returns a reply string. `QrimportCall` chooses the request from which fields the constructor
 * set. With only params and URL it calls `responseRegisterOP`. With URL and data but no operation
 * or device id it posts the data. Any other combination calls `responseRegisterOI`, by operation
 * name.
 */
package com.eldelor.wizsign.others.task;

import reactive.SingleJob;

import com.eldelor.wizsign.others.Connection;

import java.util.Map;
import java.util.concurrent.Callable;

import app.services.ProviderRegistry;

public	class 	QRCodeTaskRx {

	public 	QRCodeTaskRx() {};
	
	public	Map<String, String> m_params	= null;
	public	String	m_returnUrl	= null;
	public	String m_data = null;
	public	String m_operation = null;
	public	String m_deviceid = null;
	
	public	QRCodeTaskRx(Map<String, String> params, String url) {
		this.m_params = params;
		this.m_returnUrl = url;
		this.m_data = null;
		this.m_operation = null;
	}	
	
	public	QRCodeTaskRx(Map<String, String> params, String url, String data) {
		this.m_params = params;
		this.m_returnUrl = url;
		this.m_data = data;
		this.m_operation = null;	
	}	
	
	public	QRCodeTaskRx(Map<String, String> params, String url, String data, String operation) {
		this.m_params = params;
		this.m_returnUrl = url;
		this.m_data = data;
		this.m_operation = operation;	
	}	
	
	public	QRCodeTaskRx(Map<String, String> params, String url, String data, String operation, String deviceid) {
		this.m_params = params;
		this.m_returnUrl = url;
		this.m_data = data;
		this.m_operation = operation;	
		this.m_deviceid = deviceid;	
	}	
	
	private	Callable<String> QrimportCall = new Callable<String>() {
		@Override
		public String call() {
			Connection	connect	= new Connection();	
			String		strRtn	= null;	
			
			try {
				// Chosen only when params and URL are set and the other three fields are null, as
				// with the two-argument constructor given non-null values.
				if(m_params != null && m_returnUrl != null && m_data == null && m_operation == null && m_deviceid == null) {
					if(m_params != null) {
						strRtn	= connect.responseRegisterOP(m_returnUrl, m_params);
					}
				}
				else if(m_returnUrl != null && m_data != null && m_operation == null && m_deviceid == null) {
					strRtn		= connect.communicateGeneralHttpPost(m_returnUrl, m_data);
				}
				else {
					if (m_operation.equalsIgnoreCase("Register")) {
						// "Register" passes a null device id even when `m_deviceid` was set.
						strRtn	= connect.responseRegisterOI(m_returnUrl, m_data, m_operation, null);
					}
	
					else if (m_operation.equalsIgnoreCase("Operation")) {
						// An operation other than "Register" or "Operation" leaves `strRtn` null.
						strRtn	= connect.responseRegisterOI(m_returnUrl, m_data, m_operation, m_deviceid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strRtn;
		}
	};
	
	/**
	 * Blocks until the call finishes; any exception from the job is swallowed and null is
	 * returned.
	 */
	public	String	QrCodeJobreturn() {
		String rtnstr = null;
		try{
			rtnstr = SingleJob.fromCallable(QrimportCall).subscribeOn(ProviderRegistry.service).blockingGet();
		}
		catch(Exception e) {

		}
		return rtnstr;
	}
}
