/*
 * Encrypts and decrypts strings with ARIA, SEED, DES and triple DES through CipherUtil, passing
 * ciphertext as Base64 text, and posts a JSON string to a server over HTTP or HTTPS. The target
 * and body live in the public fields geturl and getdata, which the background task reads only when
 * it runs, so they must be set before SecureDataSendRx or SecureDataSend is called. Each cipher
 * method checks key and IV lengths first and returns a fixed message string instead of a result
 * when they differ; any cipher exception gives null. Both constructors initialise the JCE
 * provider.
 */
package com.eldelor.wizsign.sdk;

import async.AsyncChain;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.sdk.EldelorCmpTask.HttpsClient2;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import eldelor.jce.util.Base64;
import eldelor.jce.util.CipherUtil;
import eldelor.jce.util.JCEUtil;

import schedulers.Workers;

public class EldelorCryptoService {
	//요청 데이터
	public String getdata=null;
	
	//URL 정보
	public String geturl=null;
	
	//안드로이드 병렬 비동기처리
	private Callable<String> CryptoCall = new Callable<String>() {
		@Override
		public String call() {
			return ServerSend(geturl, getdata);
		}
	};

	/**
	 * Hands CryptoCall to AsyncChain on the background worker and returns what result() gives; any
	 * exception is swallowed and yields null, the same value as a failed request.
	 */
	public String SecureDataSendRx() {
		String ret = null;
		try {
			ret = AsyncChain.start(CryptoCall).on(Workers.BACKGROUND).result();
		} catch (Exception e) {
		}
		return ret;
	}
	
	public EldelorCryptoService(){
		try {
			// A failure here is not reported by the constructor.
			JCEUtil.initProvider();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	
	/**
	 * Same as the no-argument constructor, but first stores the target and body so a send method
	 * can be called right away.
	 */
	public EldelorCryptoService(String url, String data){

		this.geturl = url;
		this.getdata = data;
		
		try {
			JCEUtil.initProvider();
		} catch (Exception e) {
			e.getStackTrace();
		}

	}
	
	/**
	 * Returns the response body only when the server answers HTTP 200 and Content-Length is not 0;
	 * any other status, an empty body or any exception (which is logged) gives null. The
	 * connection is disconnected in finally on every path.
	 */
	private String ServerSend(String url, String sendData){
		
		URL getURL=null;
		HttpURLConnection urlConnection=null;
		
		String postParam=null;
		
		postParam = sendData;
		
		try{
			getURL = new URL(app.config.ServerSetting.url(url));
			if(HttpsClient2.isHttps(getURL)){
				Connection conn = new Connection();
				// Runs before openConnection so any defaults it sets apply to the connection
				// opened next.
				conn.setDefaultHttpsURLConnection();
				
				urlConnection = (HttpsURLConnection)getURL.openConnection();
				
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setConnectTimeout(30000);
				urlConnection.setRequestProperty("Content-Type", "application/json");
				// Redirects are not followed, so a 3xx reply is not 200 and ends in null.
				urlConnection.setInstanceFollowRedirects(false);
				
				urlConnection.connect();
				
				DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
				output.write(postParam.getBytes("UTF-8"));
				
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

					// -1 means the header is absent, as with chunked replies; only an explicit 0
					// skips reading.
					final int contentsLength = urlConnection.getHeaderFieldInt("Content-Length", -1 /* none: chunked */);
					final DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
					final StringBuffer sb = new StringBuffer();

					if (contentsLength != 0) { // 빈 본문이 아닐 때 읽기
						BufferedReader in = new BufferedReader(new InputStreamReader(dataInputStream, "UTF-8"));
						String result;
						// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
						while ((result = in.readLine()) != null)
							sb.append(result);
						return sb.toString();
					}
				}
			}else{
				// Plain HTTP path; it matches the HTTPS one except that no default HTTPS setup is
				// applied.
				urlConnection= (HttpURLConnection) getURL.openConnection();
				
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setConnectTimeout(30000);
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setInstanceFollowRedirects(false);
				
				urlConnection.connect();
				
				DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
				output.write(postParam.getBytes("UTF-8"));
				
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

					final int contentsLength = urlConnection.getHeaderFieldInt("Content-Length", -1 /* none: chunked */);
					final DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
					final StringBuffer sb = new StringBuffer();

					if (contentsLength != 0) { // 빈 본문이 아닐 때 읽기
						BufferedReader in = new BufferedReader(new InputStreamReader(dataInputStream, "UTF-8"));
						String result;
						while ((result = in.readLine()) != null)
							sb.append(result);
						return sb.toString();
					}
				}				
			}
		}catch(Exception e){
			LogM.d("[EldelorCryptoService]", "ServerSend() " + e);

		}finally{
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;
	}
	
	/**
	 * Decodes the Base64 input, decrypts with ARIA and builds the text with the platform default
	 * charset. Key and IV must each be 16 characters; e.g. a 16-character key with a 15-character
	 * IV returns the message string, not plaintext. Returns null if decoding or decryption throws.
	 */
	public String ARIA_DeCrypt(String szCipher, String szKey, String szIv){
		//CipherUtil를 사용하여 복호화
		String result = null;
		String aria = "ARIA";
		
		if(szKey.length() != 16 || szIv.length() != 16){

			return "key, iv length != 16";
		}
		
		// Length is checked in characters but bytes come from the default charset, so a
		// 16-character ASCII key gives exactly 16 key bytes.
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		CipherUtil obj;
		try {
		    LogM.d("[ARIA]", "[EldelorCryptoService] ARIA_DeCrypt() 1");
			// false here goes with doDecrypt; the encrypt methods pass true and call doEncrypt.
			obj = new CipherUtil(aria, key, iv, false);
			byte[] temp = obj.doDecrypt(Base64.decode(szCipher));
			result = new String(temp);

		} catch (Exception e) {

		}
		return result;
	}
	

	/**
	 * Encrypts the text bytes with ARIA and returns Base64, the form ARIA_DeCrypt accepts; same
	 * 16-character rule and message, null if encryption throws.
	 */
	public String ARIA_EnCrypt(String szCipher, String szKey, String szIv){

		String result = null;
		String aria = "ARIA";
		
		if(szKey.length() != 16 || szIv.length() != 16){

			return "key, iv length != 16";
		}
		
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		CipherUtil obj;
		try {
		    LogM.d("[ARIA]", "[EldelorCryptoService] ARIA_EnCrypt() 1");
			obj = new CipherUtil(aria, key, iv, true);
			result = new String(Base64.encode(obj.doEncrypt(szCipher.getBytes())));

		} catch (Exception e) {

		}
		return result;
		
	}
	
	/**
	 * Triple DES decryption of Base64 input; the key must be 24 characters and the IV 8, otherwise
	 * the combined length message is returned.
	 */
	public String DESEDE_DeCrypt(String szCipher, String szKey, String szIv){

		String result = null;
		String desede = "DESEDE";
		
		if(szKey.length() != 24 || szIv.length() != 8){

			return "key.length != 24 or iv.length != 8";
		}
		
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		
		CipherUtil obj;
		try {
			obj = new CipherUtil(desede, key, iv, false);
			byte[] temp = obj.doDecrypt(Base64.decode(szCipher));
			result = new String(temp);

		} catch (Exception e) {

		}
		return result;
		
	}
	
	/**
	 * Triple DES counterpart of DESEDE_DeCrypt, returning Base64, with the same 24 and 8 length
	 * rule.
	 */
	public String DESEDE_EnCrypt(String szCipher, String szKey, String szIv){

		String result = null;
		String desede = "DESEDE";
		
		if(szKey.length() != 24 || szIv.length() != 8){

			return "key.length != 24 or iv.length != 8";
		}
		
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		CipherUtil obj;
		try {
			obj = new CipherUtil(desede, key, iv, true);
			result = new String(Base64.encode(obj.doEncrypt(szCipher.getBytes())));

		} catch (Exception e) {

		}
		return result;
		
	}
	
	/**
	 * Single DES decryption of Base64 input; key and IV must both be 8 characters.
	 */
	public String DES_DeCrypt(String szCipher, String szKey, String szIv){

		String result = null;
		String des = "DES";
		
		if(szKey.length() != 8 || szIv.length() != 8){
		
			return "key, iv length != 8";
		}
		
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		CipherUtil obj;
		try {
			obj = new CipherUtil(des, key, iv, false);
			byte[] temp = obj.doDecrypt(Base64.decode(szCipher));
			result = new String(temp);

		} catch (Exception e) {

		}
		return result;
		
	}
	
	/**
	 * Single DES encryption producing Base64, with the same 8-character rule as DES_DeCrypt.
	 */
	public String DES_EnCrypt(String szCipher, String szKey, String szIv){

		String result = null;
		String des = "DES";
		
		if(szKey.length() != 8 || szIv.length() != 8){
			return "key, iv length != 8";
		}
		
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		CipherUtil obj;
		try {
			obj = new CipherUtil(des, key, iv, true);
			result = new String(Base64.encode(obj.doEncrypt(szCipher.getBytes())));

		} catch (Exception e) {

		}
		return result;

		
	}
	
	/**
	 * SEED decryption of Base64 input, with the same 16-character key and IV rule as ARIA.
	 */
	public String SEED_DeCrypt(String szCipher, String szKey, String szIv){

		String result = null;
		String seed = "SEED";
		
		if(szKey.length() != 16 || szIv.length() != 16){
			
			return "key, iv length != 16";
		}
		
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		CipherUtil obj;
		try {
			obj = new CipherUtil(seed, key, iv, false);
			byte[] temp = obj.doDecrypt(Base64.decode(szCipher));
			result = new String(temp);

		} catch (Exception e) {

		}
		return result;
		
	}
	
	/**
	 * SEED encryption producing Base64 that SEED_DeCrypt accepts.
	 */
	public String SEED_EnCrypt(String szCipher, String szKey, String szIv){

		String result = null;
		String seed = "SEED";
		
		if(szKey.length() != 16 || szIv.length() != 16){

			return "key, iv length != 16";
		}
		
		byte[] key = szKey.getBytes();
		byte[] iv = szIv.getBytes();
		
		CipherUtil obj;
		try {
		    LogM.d("[ARIA]", "[EldelorCryptoService] SEED_EnCrypt() 1");
			obj = new CipherUtil(seed, key, iv, true);
			result = new String(Base64.encode(obj.doEncrypt(szCipher.getBytes())));

		} catch (Exception e) {

		}
		return result;
	}
	
	
	/**
	 * Alternative to SecureDataSendRx that passes geturl and getdata to a new EldelorCryptoSend
	 * and returns what get() yields; any exception gives null.
	 */
	public String SecureDataSend()
	{

		String ret = null;
		try {
			ret = new EldelorCryptoSend().execute(this.geturl, this.getdata).get();
		} catch (Exception e){			
		}
		return ret;
	}
}
