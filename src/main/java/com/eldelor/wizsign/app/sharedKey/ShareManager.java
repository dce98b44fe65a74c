/*
 * Keeps one process-wide instance that carries the state of the current sign or key-exchange
 * request and runs the device side of a shared-key setup. Callers fill the request fields through
 * the setters, and must pass a Context through getInstance(Context) before any call that reaches
 * m_context. generateSharedKey computes the shared value from the peer's hex value and keeps wb.
 * getResult then sends wb and an r value to the return URL, and storeKey writes Wa, wb and Z to
 * the local key table under the dn. decodeSecureChannel later loads that row by dn, derives k and
 * passes originalTxt to the handler's decode; calculateAuth then hashes with that k.
 */
package com.eldelor.wizsign.app.sharedKey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.eldelor.util.encoders.Hex;
import com.eldelor.wizsign.app.authProtocol.AuthProtocol;
import com.eldelor.wizsign.app.authProtocol.AuthProtocolRevised;
import com.eldelor.wizsign.app.authProtocol.BigIntegerEx;
import com.eldelor.wizsign.app.uri.URIHandler;
import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.DialogUtil;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.MapUtil;
import com.eldelor.wizsign.others.task.QRCodeTask;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;

/**
 * Singleton pattern
 */
public class ShareManager {

  public static ShareManager instance;
  /**
   * Static, so the Context from the last getInstance(Context) call serves every later call,
   * including calls made through getInstance().
   */
  private static Context m_context;
  private String originalTxt;
  private String returnUrl;
  private String sid;
  private String deviceID;
  private String auth;

  private String dn;

  private String securityOption;
  private String resultUrl;

  private static final String SHARED_KEY_SETTINGS = "shared_key_settings";

  private static final String READY_SHARED_KEY = "ready_shared_key_flag";
  private static final String SECURECHANNEL_REQUEST_URI = "securechannel_request_uri";
  /**
   * Set by decodeSecureChannel; calculateAuth and getK read it, so they need that call first.
   */
  private byte[] k;
  /**
   * Null until generateSharedKey succeeds; getResult and storeKey call toString on it.
   */
  private BigInteger wb = null;

  public static ShareManager getInstance() {
    if (instance == null) {
      instance = new ShareManager();
    }
    return instance;
  }

  public static ShareManager getInstance(Context context) {
    m_context = context;

    if (instance == null) {
      instance = new ShareManager();
    }
    return instance;
  }

  /**
   * Shared Key를 저장한다
   * 
   * @param tuple
   */
  private void storeSharedKey(SharedKeyDBHelper.SharedKeyTuple tuple) {
    System.out.println("ServiceName: " + tuple.serviceName);

    SharedKeyDBHelper sharedKeyDBHelper = new SharedKeyDBHelper(m_context);

    SharedKeyDBHelper.SharedKeyTuple oldTuple = sharedKeyDBHelper.get(tuple.serviceName);

    // Works as an upsert keyed on serviceName; update leaves any stored column in place when its
    // new value is null.
    if (oldTuple == null) {
      sharedKeyDBHelper.insert(tuple);
    } else {
      sharedKeyDBHelper.update(tuple);
    }

    // Each call opens and closes its own database handle.
    sharedKeyDBHelper.cleanup();
  }

  public String calculateAuth() {
    MessageDigest md = null;
    byte[] sha1;

    try {
      md = MessageDigest.getInstance("SHA1");
      md.update(this.originalTxt.getBytes());
      md.update(this.dn.getBytes()); // dn
      md.update(k); // k
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    sha1 = md.digest();

    int time = (int) (System.currentTimeMillis() / 1000);

    // The seconds value goes to bytes and back through BigInteger, which gives the same number, so
    // the result reads like "1700000000|" followed by 40 hex digits of the SHA-1 of originalTxt,
    // dn and k.
    byte[] u8buff = new BigInteger(Integer.toString(time), 10).toByteArray();

    BigInteger bi = new BigInteger(u8buff);
    String str_bi = bi.toString(10);

    str_bi += "|" + new String(Hex.encode(sha1));
    return str_bi;
  }

  public void clearSharedKeyPrefs() {
    SharedPreferences settings_secure = m_context.getSharedPreferences(
        SHARED_KEY_SETTINGS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editablePrefs_secure = settings_secure.edit();
    editablePrefs_secure.putBoolean(READY_SHARED_KEY, false);
    // Storing null removes the URI entry, and commit writes synchronously.
    editablePrefs_secure.putString(SECURECHANNEL_REQUEST_URI, null);

    editablePrefs_secure.commit();
  }

  public String decodeSecureChannel(Context context) {
    String plainText = null;

    // The row is looked up by dn, the same key that storeKey writes under.
    SharedKeyDBHelper.SharedKeyTuple tuple = getSharedKeyTuple(dn, context);

    if (tuple != null) {
      try {
        SharedKeyHandler handler = new SharedKeyHandler();
        // k is kept on the instance for calculateAuth; plainText stays null when no row exists or
        // any step throws.
        k = handler.calculateK(tuple, auth);
        plainText = handler.decode(originalTxt, k, auth, dn);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return plainText;
  }

  public String decryptData(String symmetricKey, byte[] data)
  {

      // The key arrives as text and is parsed in base 16.
      BigInteger bi_symmetricKey = new BigInteger(symmetricKey, 16);

      // A 16-byte all-zero IV, the same one that encryptDeviceId and encryptR use.
      byte[] iv = new byte[16];
      for (int i = 0; i < 16; i++)
          iv[i] = 0;

      byte[] plainText = null;
      try {
    	  LogM.d("[SEED]", "[ShareManager] decryptData() 1");
    	  
    	  // SEED in CBC mode from a named provider; the key comes from BigIntegerEx.toSecretKey
    	  // with length 16.
    	  Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");

    	  LogM.d("[ShareManager]", "decryptData() SEED 2");
    	  
    	  cipher.init(Cipher.DECRYPT_MODE, (new BigIntegerEx(bi_symmetricKey))
                  .toSecretKey("SEED", 16), new IvParameterSpec(iv));
          plainText = cipher.doFinal(data);
      } catch (Exception e) {
          e.printStackTrace();
      }
 
      // Null on any failure; otherwise the bytes are decoded with the platform default charset.
      return (plainText != null) ? new String(plainText) : null;
  }
  
  public String encryptDeviceId(BigInteger sharedKey)
  {
		byte[] iv = new byte[16];
		for (int i = 0; i < 16; i++)
			iv[i] = 0;

		// getDeviceId also stores the ID in deviceID as a side effect.
		String deviceId = getDeviceId();
		String encData = null;
	    try {
	    	LogM.d("[SEED]", "[ShareManager] encryptDeviceId() 1");
	
	    	Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
	
	        cipher.init(Cipher.ENCRYPT_MODE, (new BigIntegerEx(sharedKey))
	                .toSecretKey("AES", 16), new IvParameterSpec(iv));
	        byte[] encrypted = cipher.doFinal(deviceId.getBytes());
	        
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        Hex.encode(encrypted, baos);

	        // Returns the ciphertext as hex text, or null if any step throws.
	        encData = baos.toString();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	
	    return encData;
  }
  
  public String encryptR(BigInteger sharedKey)
  {
		byte[] iv = new byte[16];
		for (int i = 0; i < 16; i++)
			iv[i] = 0;
	
		String encR = null;
	    try {
	    	// r from AuthProtocol.getR() is hex text; it is parsed and turned into bytes by
	    	// BigIntegerEx before encryption.
	    	String r = AuthProtocol.getR();
	    	
	    	LogM.d("[SEED]", "[ShareManager] encryptR() 1");
	    	
			Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
			
	        cipher.init(Cipher.ENCRYPT_MODE, (new BigIntegerEx(sharedKey))
	    	                .toSecretKey("AES", 16), new IvParameterSpec(iv));
	        byte[] encrypted = cipher.doFinal(new BigIntegerEx(new BigInteger(r, 16)).toByteArray());
	        
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        Hex.encode(encrypted, baos);

	        encR = baos.toString();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	
	    return encR;
  }
  
  public BigInteger generateSharedKey(String wa_hex){
	  BigInteger sk = null;
		try{
			AuthProtocolRevised api = new AuthProtocolRevised();
			api.init();
			// The peer's hex value and this side's Wa feed generateZS, and wb is kept for
			// getResult and storeKey; if a step throws, null is returned.
			sk = api.generateZS(wa_hex, AuthProtocol.getWa());
			wb = api.getWb();
		}catch(Exception e){
			e.printStackTrace();
		}
		return sk;
	}
  
  /**
   * @return the auth
   */
  public String getAuth() {
    return auth;
  }

  public String getDN() {
    return dn;
  }

  public String getDeviceId() {
	  TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
      // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
      String deviceId = tm.getDeviceId();
      setDeviceID(deviceId);
      return deviceId;
  }
  
  public byte[] getK()
  {
	  return k;
  }
  
  /**
   * 공유키 알고리즘. 인증받을 서비스에 Post형식으로 전송. 
   * @param mR
   * @param deviceID
   */
  public void getResult(String mR, String deviceID, Activity mainAct)
  {
		String returnUrl = null, ssid = null;
		
		// Both values are read from the singleton, so they must be set on it first; with a null
		// returnUrl, startsWith throws and the final catch swallows it, so nothing is shown.
		if(getInstance().getReturnURL() != null)returnUrl = getInstance().getReturnURL();
		if(getInstance().getSid() != null)ssid = getInstance().getSid();
		try{
			// Three routes: an http URL naming SECURECHANNEL gets a blocking POST, any other http
			// URL gets an asynchronous QRCodeTask, and anything else is opened as a view intent.
			if(returnUrl.startsWith("http")){
				String result = null;
		        if(returnUrl.toUpperCase().contains("SECURECHANNEL")){
		        	// wb is sent in decimal here, while storeKey saves it in hex.
		        	String uri = "wb=" + wb.toString(10) + "&r=" + mR;
	            	uri += "&sec_req_id=" + ssid;
	                Connection cnet = new Connection();
	                // A non-null response counts as success and opens result_url with ?success=ok;
	                // a null response leaves result null, so the dialog reports failure.
	                if(cnet.communicateGeneralHttpPost(returnUrl, uri) != null){
	                	String result_url = URIHandler.getInstance().getQueryValue("result_url");
	                	String reposition = result_url+"?success=ok";
	                	Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(reposition));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mainAct.setResult(1);
						mainAct.startActivity(i);
						result = "OK";
	                }
		        }else{
					String param = "wb=" + wb.toString(10) + "&r=" + mR;
					param += "&sid=" + ssid + "&deviceID=" + deviceID;
					
					Map<String, String> dataSet = MapUtil.stringToMap(param);
						
					// The registration runs off the UI thread; its result is shown when it finishes.
					AsyncTask<String, String, String> task = new QRCodeTask(dataSet) {
						@Override
						protected void onPostExecute(String result) {
							result = ("OK".equalsIgnoreCase(result))?"Register Success!!":"Register Fail..";
							com.eldelor.wizsign.others.DialogUtil.createDialog(mainAct, result, true);
						}
					};
			        task.execute(returnUrl);
					// Returning here skips the shared dialog below, which would otherwise report
					// failure before the task ends.
					return;
		        }
				result = ("OK".equalsIgnoreCase(result))?"Register Success!!":"Register Fail..";
				
				com.eldelor.wizsign.others.DialogUtil.createDialog(mainAct, result, true);
			}else{
				// wb and r go into the query string, and the activity finishes with result code 1.
				String uri = returnUrl + "?wb=" + wb.toString(10) + "&r=" + mR;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(uri));
				mainAct.startActivity(i);
				mainAct.setResult(1);
				mainAct.finish();
			}
				
		}catch(Exception ex){
			ex.printStackTrace();
		}
  }

  public String getResultURL() {
    return resultUrl;
  }

  public String getReturnURL() {
    return returnUrl;
  }

  public SharedKeyDBHelper.SharedKeyTuple getSharedKeyTuple(String serviceName, 
    Context context) {
    SharedKeyDBHelper sharedKeyDBHelper = new SharedKeyDBHelper(context);
    SharedKeyDBHelper.SharedKeyTuple tuple = sharedKeyDBHelper.get(serviceName);
    sharedKeyDBHelper.cleanup();
    // Null when no row has that service name.
    return tuple;
  }

  public String getSid() {
    return sid;
  }

  public String getTxt() {
    return originalTxt;
  }
  
  public String getdeviceID() {
    return deviceID;
  }

  public boolean isSecurityOptionOn() {
    boolean valid = false;
    try {
      // Only "on", in any letter case, turns the option on; null gives false.
      if ("on".equalsIgnoreCase(securityOption)) {
        valid = true;
      }
    } catch (Exception ex) {
      valid = false;
    }

    return valid;
  }

  public String makeParam(String mac) {
	  String param = null;
	  try
	  {
		  // Only the signature is URL-encoded with UTF-8; null fields are appended as the text
		  // null, and a failing encode leaves param null.
		  param = "cmd=sign&signature=" + URLEncoder.encode(mac, "UTF-8");
		  param += "&sig_req_id=" + sid;
		  param += "&security_option="+securityOption;
		  param += "&auth="+ auth;
	  }
	  catch(Exception ex){}
      return param;
  }

  /**
   * @param auth the auth to set
   */
  public void setAuth(String auth) {
    this.auth = auth;
  }

  public void setDN(String dn) {
    this.dn = dn;
  }
  
  public void setDeviceID(String deviceid) {
    this.deviceID = deviceid;
  }

  public void setOption(String securityOption) {
    this.securityOption = securityOption;
  }

  public void setResultURL(String resultUrl) {
    this.resultUrl = resultUrl;
  }

  public void setReturnURL(String urlString) {
    this.returnUrl = urlString;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public void setTxt(String txt) {
    this.originalTxt = txt;
  }

  public void storeKey(String service_name, BigInteger Z) {
	  // dn falls back to "tmp" when the URI has none.
	  String dn = (URIHandler.getInstance().getQueryValue("dn") != null) ? URIHandler.getInstance().getQueryValue("dn") : "tmp";
	  BigInteger Wa = AuthProtocol.getWa();
		
	  // The tuple's first slot, which is the table's primary key, gets dn, and the second gets
	  // service_name; Wa, wb and Z are stored as hex.
	  storeSharedKey(new SharedKeyDBHelper.SharedKeyTuple(dn, service_name, Wa.toString(16), wb.toString(16), Z.toString(16)));
  }
  
}
