/*
 * Turns a scanned "SMARTCHANNEL:key:value:..." text into a shared static key map, then uses its
 * entries to exchange data with a server through QRCodeTask. QRcodeGetP12cert makes a fresh random
 * key and IV and sends them, enveloped with the session ID, to the server. It then waits for the
 * reply and decrypts it with that same key and IV. The verifyUser methods post signed data with
 * the session ID to ReturnURL and return the raw reply. Every method reads dict, so the
 * one-argument verifyUser relies on an earlier scan still being loaded.
 */
package com.eldelor.wizsign.others.qrcode;

import android.os.AsyncTask;
import android.os.Environment;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.task.QRCodeTask;
import com.eldelor.wizsign.sdk.SignManager;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

public class QRCodeManager {
	
	/**
	 * Compared, ignoring case, with the first ':'-separated part of the scan in load.
	 */
	private static String SCHEME = "SMARTCHANNEL";

	/**
	 * dict is static and shared by every instance. load clears it before adding the keys of the
	 * new scan.
	 */
	public static Map<String, String> dict = new LinkedHashMap<String, String>();
	
	/**
	 * Per-instance state that each call overwrites; isResult holds the last server reply.
	 */
	private String returnURL = null;
	private String sessionID = null;
	private String param = null;
	private String isResult = null;
	
	public String QRcodeGetP12cert(String qrCodeData) {
		initData(qrCodeData);

		// get matches keys ignoring case, so "SessionId" here and "SessionID" in verifyUser find
		// the same entry.
		returnURL = get("ReturnURL");
		sessionID = get("SessionId");
		String serverCertURL = get("ServerCertURL");

		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		byte[] seed = new byte[32];

		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(key);
		rnd.nextBytes(iv);

		// The 32-byte seed holds the key in bytes 0-15 and the IV in bytes 16-31; both local
		// arrays are reused below to decrypt the reply.
		System.arraycopy(key, 0, seed, 0, 16);
		System.arraycopy(iv, 0, seed, 16, 16);

		String szBase64 = null;
		String encData = null;
		szBase64 = Base64.encode2(seed);
		// The payload is the session ID, a '$', then the Base64 seed, e.g. "S1$" followed by the
		// encoded 32 bytes.
		param = sessionID + "$" + szBase64;
		
		try {
			encData = SignManager.doEnvelopeData(serverCertURL, param, false);
		} catch (WizsignException e) {
			e.printStackTrace();
			return null;
		}
		
		QRCodeTask qrCodeTask = new QRCodeTask();
		// get() below blocks the calling thread until the task has produced its reply.
		qrCodeTask.execute(new String[] {returnURL, "encData=" + encData});
		
		try {
			isResult = qrCodeTask.get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			isResult = null;
			return null;
		} catch (ExecutionException e1) {
			e1.printStackTrace();
			isResult = null;
			return null;
		}

		try {
			String szReturn = null;
			
			LogM.d("[SEED]", "[QRCodeManager] QRcodeGetP12cert() 1");
			SecretKeySpec keySpec = new SecretKeySpec(key, "SEED");
			LogM.d("[SEED]", "[QRCodeManager] QRcodeGetP12cert() 2");
			Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
			IvParameterSpec symIv = new IvParameterSpec(iv);

			cipher.init(Cipher.DECRYPT_MODE, keySpec, symIv);

			// The reply is Base64 text of SEED/CBC ciphertext under the key and IV sent above; a
			// null reply, bad Base64 or bad padding ends in the catch and gives null.
			byte[] decodedData = cipher.doFinal(Base64.decode(isResult));

			String decData = new String(decodedData);
			// '$' is escaped because split takes a regex. A reply "suc$DATA" yields "DATA"; a
			// reply with no second field throws inside the try and also gives null.
			String[] values = decData.split("\\$");

			// Success also needs mounted external storage; otherwise null is returned even for a
			// "suc" reply.
			if (values[0].equalsIgnoreCase("suc") && Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				szReturn = values[1];
				return szReturn;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	public String get(String key) {
		try {
			// Linear, case-insensitive scan in insertion order: the first matching key wins, and a
			// missing key gives null.
			Set<String> keys = dict.keySet();
			for (String curKey : keys) {
				if (curKey.equalsIgnoreCase(key)) {
					return dict.get(curKey);
				}
			}
		} catch (Exception e) {
			
		}
		return null;
	}
	
	public void initData(String qrCodeData) {
		// A null scan leaves dict as it was, so later lookups still see the previous scan.
		if (qrCodeData != null) {
			load(qrCodeData);
		}
	}
	
	/**
	 * The text is split on ':'. part[0] must equal SCHEME, ignoring case, or
	 * IllegalArgumentException is thrown. Odd indices become keys, each with the URL-decoded value after
	 * it: "SMARTCHANNEL:A:1:B:2" adds A=1 and B=2.
	 */
	public void load(String qrCodeData) {
		try {
			String [] part = qrCodeData.split(":");
			
			if(!SCHEME.equalsIgnoreCase(part[0]))
				throw new Exception("Unsupported scheme");
			
			// Cleared only after the scheme check passes, so a rejected scan keeps the old
			// entries.
			dict.clear();
			for(int i = 1 ; i < part.length ; i = i + 2) {
				// An odd number of parts after the scheme makes part[i + 1] run past the end; that
				// is rethrown as IllegalArgumentException, with dict already cleared and partly
				// refilled.
				dict.put(part[i], java.net.URLDecoder.decode(part[i + 1], "UTF-8")); // values are URL-escaped, as in EldelorQrReaderProtocol
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String verifyUser(String signedData) {
		
		// Nothing is parsed here; the values come from whatever the last load put in dict.
		returnURL = get("ReturnURL");
		sessionID = get("SessionID");
		param = "signedData=" + signedData + "&sid=" + sessionID;

		QRCodeTask qrCodeTask = new QRCodeTask();
		qrCodeTask.execute(new String[] {returnURL, param});
		
		try {
			// On interrupt or task failure the error is printed and null is returned.
			isResult = qrCodeTask.get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			isResult = null;
		} catch (ExecutionException e1) {
			e1.printStackTrace();
			isResult = null;
		}
		
		return isResult;
	}
	
	public String verifyUser(String qrCodeData, String signedData) throws InterruptedException, ExecutionException {
		
		// Unlike the one-argument form, this loads the scan first and lets InterruptedException
		// and ExecutionException reach the caller.
		initData(qrCodeData);
		returnURL = get("ReturnURL");
		isResult = returnURL;
		
		sessionID = get("SessionID");
		param = "signedData=" + signedData + "&sid=" + sessionID;

		QRCodeTask qrCodeTask = new QRCodeTask();
		qrCodeTask.execute(new String[] {returnURL, param});
		
		isResult = qrCodeTask.get();
		
		return isResult;
	}

}
