/*
 * Wraps a WSTCPClient to build key exchange and hello messages, verify the key exchange reply, and
 * encrypt or decrypt data for a secure channel. scInitialize must run first; until then the client
 * field is null and every operation ends in a WizsignException. Each operation rejects empty input
 * with its INPUT_PARAM_ERROR code, and any failure, including a null argument, reaches the caller
 * as a WizsignException carrying the original exception's message.
 */
package com.eldelor.wizsign.sdk;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.smartchannel.client.WSTCPClient;

public class SecChannel {
    public static final String TAG = "SecChannel";

	/**
	 * Codes used as exception messages, so callers can match WizsignException messages against
	 * these constants.
	 */
	public static final String _ERR_UNKNOWN								= "error_UNKNOWN";

	public static	final String _ERR_makeKeyExchange_INPUT_PARAM_ERROR		= "_ERR_makeKeyExchange_INPUT_PARAM_ERROR";
	public static	final String _ERR_makeKeyExchange_ENCRYPTION_FAIL			= "_ERR_makeKeyExchange_ENCRYPTION_FAIL";
	public static	final String _ERR_makeKeyExchange_CERT_VALIDATE_FAIL		= "_ERR_makeKeyExchange_CERT_VALIDATE_FAIL";
	public static	final String _ERR_makeKeyExchange_DEFFERENT_CERT_DN		= "_ERR_makeKeyExchange_DEFFERENT_CERT_DN";
	
	public static	final String _ERR_verifyKeyExchange_INPUT_PARAM_ERROR	= "_ERR_verifyKeyExchange_INPUT_PARAM_ERROR";
	public static	final String _ERR_verifyKeyExchange_DECRYPTION_FAIL	= "_ERR_verifyKeyExchange_DECRYPTION_FAIL";
	public static	final String _ERR_verifyKeyExchange_KEY_VERIFY_FAIL		= "_ERR_verifyKeyExchange_KEY_VERIFY_FAIL";

	public static	final String _ERR_hello_INPUT_PARAM_ERROR				= "_ERR_hello_INPUT_PARAM_ERROR";
	
	public static	final String _ERR_doEncrypt_INPUT_PARAM_ERROR			= "_ERR_doEncrypt_INPUT_PARAM_ERROR";
	public static	final String _ERR_doEncrypt_ENCRYPTION_FAIL			= "_ERR_doEncrypt_ENCRYPTION_FAIL";
	public static	final String _ERR_doEncrypt_MAKE_PACKET_FAIL			= "_ERR_doEncrypt_MAKE_PACKET_FAIL";
	public static	final String _ERR_doDecrypt_INPUT_PARAM_ERROR			= "_ERR_doDecrypt_INPUT_PARAM_ERROR";
	public static	final String _ERR_doDecrypt_DECRYPTION_FAIL			= "_ERR_doDecrypt_DECRYPTION_FAIL";
	
	/**
	 * Null until scInitialize; calling that again replaces the client with a fresh one.
	 */
	private WSTCPClient m_wstcpclient;

	public SecChannel() {
	}
	
	public void scInitialize(){
		m_wstcpclient = new WSTCPClient();
	}
	
	
	// 키 교환 메시지 생성
	public String makeKeyExchange(String  u2)	throws WizsignException {
		// The outer catch turns both the empty-input check and the inner rethrow into a
		// WizsignException with the same message; e.g. an empty u2 gives the message
		// _ERR_makeKeyExchange_INPUT_PARAM_ERROR.
		try{
			String m1;
			
			if(u2.length() < 1){
				throw new Exception(_ERR_makeKeyExchange_INPUT_PARAM_ERROR);
			}
		
			try
			{
			    LogM.d("[SEED]", "[SecChannel] makeKeyExchange() packet : " + u2);

				m1 = m_wstcpclient.makeKeyExchange(u2);
		
			    LogM.d("[SEED]", "[SecChannel] makeKeyExchange() m2 : " + m1);

		        return m1;
			}
			catch (Exception e){
				throw new WizsignException(e.getMessage());
			}
		}
		catch (Exception e){
			throw new WizsignException(e.getMessage());
		}		
	}
	
	// 키 교환 응답 검증
	public boolean verifyKeyExchange(String u3)	throws WizsignException {
		boolean returnValue;
	
		try{
			if(u3.length() < 1){
				throw new Exception(_ERR_verifyKeyExchange_INPUT_PARAM_ERROR);
			}
			
			try
			{
			    LogM.d("[SEED]", "[SecChannel] verifyKeyExchange() packet : " + u3);

				// The client's verdict is returned unchanged; a false result is returned, not
				// thrown, so callers must check it.
				returnValue = m_wstcpclient.verifyKeyExchange(u3);

			    LogM.d("[SEED]", "[SecChannel] verifyKeyExchange() flag : " + returnValue);

			}
			catch (Exception e){
				throw new WizsignException(e.getMessage());
			}
		}
		catch (Exception e){
			throw new WizsignException(e.getMessage());
		}	
		
		return returnValue;
	}
	

	// hello 메시지 생성
	public String hello(boolean lang, String typeListString)	throws WizsignException {
		try{
	
			String h1;

			// A null list throws NullPointerException here, which also ends as a WizsignException;
			// lang is passed through unchecked.
			if(typeListString.length() < 1){
				throw new Exception(_ERR_hello_INPUT_PARAM_ERROR);
			}
			
			try
			{
				h1 = m_wstcpclient.hello(lang, typeListString);
						
				return h1;
			}
			catch (Exception e){
				throw new WizsignException(e.getMessage());
			}
		}
		catch (Exception e){
			throw new WizsignException(e.getMessage());
		}
		
	}
	
	// 데이터 암호화
	public String doEncrypt(byte[] dataArray)	throws WizsignException{
		
		try{
			String m5;
			
			// Rejects a zero-length array; the client's exception is rethrown as is and then
			// wrapped by the outer catch.
			if(dataArray.length < 1){
				throw new Exception(_ERR_doEncrypt_INPUT_PARAM_ERROR);
			}
			
			try
			{
                LogM.d("[SEED]", "[SecChannel] doEncrypt() originalData : " + dataArray);

				m5 = m_wstcpclient.doEncrypt(dataArray);
				
            LogM.d("[SEED]", "[SecChannel] doEncrypt() encData : " + m5);

				return m5;
			}
			catch (Exception e){
				throw e;
			}
		}
		catch (Exception e){
			throw new WizsignException(e.getMessage());
		}
	
	}
	
	// 데이터 복호화
	public String doDecrypt(String commandString)	throws WizsignException{
		String m8;
	
		try{
			
			// Same empty-input rule; m8 is returned only after a successful decrypt, since every
			// failure path throws.
			if(commandString.length() < 1){
				throw new Exception(_ERR_doDecrypt_INPUT_PARAM_ERROR);
			}
			
			try
			{
				m8 = m_wstcpclient.doDecrypt(commandString);
			}
			catch (Exception e){
				throw e;
			}
		}
		catch (Exception e){
			throw new WizsignException(e.getMessage());
		}
	
		return m8;
	}


}
