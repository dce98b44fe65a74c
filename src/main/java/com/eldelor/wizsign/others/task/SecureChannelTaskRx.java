/*
 * Performs one secure-channel exchange, chosen by the text of data. "AC" fetches the server
 * certificate. "start" runs a hello, then a key exchange and verification over two requests. Any
 * other value encrypts data with the WSTCPClient, and unless flag is set, sends it and decrypts
 * the reply. The constructors fill the fields that ScCall reads. ScJobreturn runs ScCall and hands
 * back a map with "Data" and "Error" keys, with failures reported as error codes instead of
 * exceptions.
 */
package com.eldelor.wizsign.others.task;

import android.content.Context;

import c3.r0_2;

import com.eldelor.wizsign.others.CookieManager;
import com.eldelor.wizsign.others.E2E_Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.smartchannel.client.WSTCPClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;

import app.services.a_2;

public class SecureChannelTaskRx {

	public boolean IsCertVerify = false;
	public byte[] data = null;
	private WSTCPClient m_wstcpclient;
	private String param = null;
	public String initURL = null;	
	private static String scAddr;
	public String DN = null;
	public Context	context = null;
	public String errMsg = null;

	public HashMap<String, String > result = null;
	public boolean flag = false;

	/**
	 * The finally block always fills both keys. On failure Data stays null, because returnValue is
	 * assigned only after the last step that can throw in each branch.
	 */
	private Callable<HashMap<String, String>> ScCall = new Callable<HashMap<String, String>>() {
		@Override
		public HashMap<String, String> call() {
			result = new HashMap<String, String>();
			E2E_Connection session = new E2E_Connection();
			String returnValue = null;

			try {
				/*
				 * data 값으로 요청 종류를 구분함 (AC: 서버 인증서 요청, start: 세션 개설, 그 외: 암호화 전송)
				 */
				if (new String(data).equals("AC")) {
					param = "serverCertRequest";
					byte[] sspdBytes = null;
					String strHeaderCookie = "";
					try {
						// This first request carries an empty cookie string, and the raw non-empty
						// response text becomes Data.
						sspdBytes = session.request(initURL, param, "");
						
						CookieManager cookieManager = CookieManager.getInstance();
						strHeaderCookie = cookieManager.getCookie();
					} catch(java.lang.Exception e)	{
						throw new java.lang.Exception(e.toString()+"\n" + e.getMessage());
					}

					if (sspdBytes != null && sspdBytes.length >= 1) {
						returnValue = new String(sspdBytes);
					} else {
						throw new java.lang.Exception("_ERR_AC_GET_SERVERCERT_FAIL");
					}
				}
				else if (new String(data).equals("start")) {
					try {
						// URLEncoder turns a space into "+" and a literal plus into "%2B", so the
						// replaceAll only rewrites spaces; for example "a b" becomes "a+b" and
						// then "a%20b".
						param = "data="+URLEncoder.encode(m_wstcpclient.hello(IsCertVerify, DN), "UTF-8").replaceAll("\\+", "%20");
					} catch (java.lang.Exception e) {
						e.printStackTrace();
						throw new java.lang.Exception("_ERR_openSession_GET_SERVERCERT_FAIL");
					}

					byte[] sspdBytes = null;
					String strHeaderCookie = "";
					try {
						sspdBytes = session.request(initURL, param, "");
						
						CookieManager cookieManager = CookieManager.getInstance();
						// The cookie held after the hello response is sent with the key-exchange
						// request below, so both requests carry the session state set by the
						// first.
						strHeaderCookie = cookieManager.getCookie();
					} catch(java.lang.Exception e)	{
						throw new java.lang.Exception(e.toString()+"\n" + e.getMessage());
					}
					
					if (sspdBytes != null && sspdBytes.length >= 1) {
						String exchangeResult = "";
						try {
							// The server's hello reply is turned into the key-exchange message
							// using context, then encoded the same way as the hello.
							param = "data="+URLEncoder.encode(m_wstcpclient.NewmakeKeyExchange(context, new String(sspdBytes)),"UTF-8").replaceAll("\\+", "%20");
						} catch(java.lang.Exception e)	{
							throw new java.lang.Exception(e.toString()+"\n_ERR_openSession_KEY_EXCHANGE_FAIL");
						}

						sspdBytes = session.request(initURL, param, strHeaderCookie);

						if (sspdBytes != null && sspdBytes.length >= 1) {
							try {
								LogM.d("[SEED]", "[SecureChannelTaskRx] call() new String(sspdBytes) : " + new String(sspdBytes));
								// The verification outcome is converted with String.valueOf and
								// returned as Data.
								exchangeResult = String.valueOf(m_wstcpclient.verifyKeyExchange(new String(sspdBytes)));
								LogM.d("[SEED]", "[SecureChannelTaskRx] call() exchangeResult : " + exchangeResult);

								returnValue = exchangeResult;
							} catch(java.lang.Exception e)	{
								throw new java.lang.Exception(e.toString()+"\n_ERR_openSession_KEY_VERIFY_FAIL");
							}
						} else {
							throw new java.lang.Exception("_ERR_openSession_CONNECTION_ERROR");
						}
					} else {
						throw new java.lang.Exception("_ERR_openSession_CONNECTION_ERROR");
					}
				} else {
					byte[] sspdBytes = null;

					try {
						String conn = initURL;
						// In this branch only param is prepared and no request is made, so Data
						// ends up as the empty string.
						if (flag) {	// 암호화만 하고 요청은 보내지 않음
							LogM.d("[SEED]", "[SecureChannelTaskRx] call() data : " + data);
							
							String encData = m_wstcpclient.doEncrypt(data);
							LogM.d("[SEED]", "[SecureChannelTaskRx] call() encData : " + encData);
							
							param = "data="+URLEncoder.encode(encData,"UTF-8").replaceAll("\\+", "%20");
							
						} else {
							LogM.d("[SEED]", "[SecureChannelTaskRx] call() data : " + data);
							
							String encData = m_wstcpclient.doEncrypt(data);
							LogM.d("[SEED]", "[SecureChannelTaskRx] call() encData : " + encData);
							
							param = "data="+URLEncoder.encode(encData,"UTF-8").replaceAll("\\+", "%20");
							
							String strHeaderCookie = "";
							CookieManager cookieManager = CookieManager.getInstance();
							strHeaderCookie = cookieManager.getCookie();
							
							// The request carries the cookie currently held by CookieManager,
							// after the handshake has run.
							sspdBytes = session.request(conn, param, strHeaderCookie);
						}
					} catch(java.lang.Exception e)	{
						// Failures in encryption, encoding and the network request all map to this
						// one code.
						throw new java.lang.Exception("_ERR_secureSend_ENCRYPTION_FAIL");
					}
					try {
						// A null response makes new String throw, which is reported as the
						// decryption code.
						if (!flag)
							returnValue = m_wstcpclient.doDecrypt(new String(sspdBytes));
						else
							returnValue = "";
					} catch(java.lang.Exception e)	{
						throw new java.lang.Exception("_ERR_secureSend_DECRYPTION_FAIL");
					}
				}

			} catch (java.lang.Exception e) {
				// For wrapped exceptions the message holds the cause's toString followed by its
				// detail or error code.
				errMsg = e.getMessage();
			} finally {
				result.put("Data", returnValue);
				result.put("Error", errMsg);
			}
			return result;
		}
	};

	/**
	 * Passes ScCall to r0_2.b, then .e(a_2.a).a(), and returns that value; any exception from the
	 * chain is swallowed and null is returned.
	 */
	public HashMap<String, String> ScJobreturn(){
		HashMap<String, String> sConfig = null;
		try {

			sConfig = r0_2.b(ScCall).e(a_2.a).a();
		} catch (Exception e) {
		}
		return sConfig;
	}

	public SecureChannelTaskRx(byte[] data, WSTCPClient m_wstcpclient, String url, boolean flag) {
		this.data = data;
		this.m_wstcpclient = m_wstcpclient;
		initURL = url;
		this.flag = flag;
	}

	/**
	 * m_wstcpclient stays null here, so only the "AC" request can succeed; the other branches fail
	 * inside their try blocks and report an error code.
	 */
	public SecureChannelTaskRx(byte[] data, String url) {
		this.data = data;
		initURL = url;
	}

	public SecureChannelTaskRx(byte[] data, boolean IsCertVerify, WSTCPClient wstcpclient, String url, String scAddr, String dn, Context context) {
		this.data = data;
		this.IsCertVerify = IsCertVerify;
		m_wstcpclient = wstcpclient;
		initURL = url;
		// scAddr is static, so every instance shares the value from the most recent constructor
		// call.
		SecureChannelTaskRx.scAddr = scAddr;
		DN = dn;
		this.context = context;
	}
	
	public WSTCPClient getWSTCP() {
		return m_wstcpclient;
	}

	public void setWSTCP(WSTCPClient m_wstcpclient) {
		this.m_wstcpclient = m_wstcpclient;
	}
}
