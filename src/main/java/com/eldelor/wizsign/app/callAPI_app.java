/*
 * Runs shared-key registration and the later decoding of secure-channel requests. onOK checks a
 * numeric verification code, derives zS from it, encrypts the random value R with a key made from
 * zS, stores the key tuple under the DN and sends wb and R to the return URL. decodeSecureChannel
 * reads a request URI, finds the tuple stored for its DN and decodes string_to_sign with the
 * derived key k. Private SharedPreferences hold a ready flag and a request URI.
 */
package com.eldelor.wizsign.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.eldelor.util.encoders.Hex;
import com.eldelor.wizsign.app.authProtocol.AuthProtocol;
import com.eldelor.wizsign.app.authProtocol.AuthProtocolRevised;
import com.eldelor.wizsign.app.authProtocol.BigIntegerEx;
import com.eldelor.wizsign.app.sharedKey.SharedKeyDBHelper;
import com.eldelor.wizsign.app.sharedKey.SharedKeyDBHelper.SharedKeyTuple;
import com.eldelor.wizsign.app.sharedKey.SharedKeyHandler;
import com.eldelor.wizsign.app.sharedKey.SharedKeyHandlerException;
import com.eldelor.wizsign.app.sharedKey.ShareManager;
import com.eldelor.wizsign.app.uri.URIHandler;
import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.DialogUtil;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.MapUtil;
import com.eldelor.wizsign.others.callAPI;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javak.crypto.Cipher;

public class callAPI_app {
	public URIHandler uriHandler;
	private String randomHex;
	private String returnUrl;
	private String waStr;
	/**
	 * Both are set by generateSharedKey; onOK stores them in hex in the tuple and sends
	 * serverValue in decimal as wb.
	 */
	private BigInteger clientValue;
	private BigInteger serverValue;
	public String stringToSign;
	public byte[] iv;
	public Cipher cipher;
	public String return_url;
	public String sec_req_id;
	public String security_option;
	public static final String SECURECHANNEL_REQUEST_URI = "securechannel_request_uri";
	private static final String SHARED_KEY_SETTINGS = "shared_key_settings";
	public static final String READY_SHARED_KEY = "ready_shared_key_flag";

	/**
	 * Clears the ready flag and stored request URI; commit writes synchronously before returning.
	 */
	public static void clearSharedKeyPrefs(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(
				SHARED_KEY_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(READY_SHARED_KEY, false);
		editor.putString(SECURECHANNEL_REQUEST_URI, null);

		editor.commit();
	}

	/**
	 * Parses waStr as decimal, publishes it through AuthProtocol.setWa, derives zS from the code
	 * and records the server value Wb. Any exception shows an error dialog and returns null, which
	 * onOK treats as a stop.
	 */
	private BigInteger generateSharedKey(String code, Activity activity) {
		try {
			AuthProtocolRevised ap = new AuthProtocolRevised();
			ap.init();
			clientValue = new BigInteger(waStr, 10);
			AuthProtocol.setWa(clientValue);
			BigInteger zS = ap.generateZS(code, clientValue);
			serverValue = ap.getWb();
			return zS;
		} catch (Exception e) {
			DialogUtil
					.createDialog(
							activity,
							"\uacf5\uc720\ud0a4(Zs)\ub97c \uc0dd\uc131\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uc778\uc99d\ucf54\ub4dc \uc785\ub825\uc744 \ud655\uc778\ud558\uc2dc\uac70\ub098 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.",
							false);
		}
		return null;
	}

	private void storeSharedKey(SharedKeyTuple sharedKeyTuple,
			Activity activity) {
		SharedKeyDBHelper db = new SharedKeyDBHelper(activity);

		// Keyed by service name, so registering the same DN again overwrites the earlier tuple.
		if (db.get(sharedKeyTuple.serviceName) == null) {
			db.insert(sharedKeyTuple);
		} else {
			db.update(sharedKeyTuple);
		}
		
		db.cleanup();
	}

	/**
	 * Returns decimal epoch seconds, a pipe, then the hex SHA-1 of stringToSign, requestUri and k
	 * fed in that order, e.g. "1000|" plus 40 hex characters. The BigInteger round trip leaves the
	 * seconds value unchanged.
	 */
	public String calculateAuth(String stringToSign, String requestUri,
			byte[] k) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA1");
			md.update(stringToSign.getBytes());
			md.update(requestUri.getBytes());
			md.update(k);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] sha1Hash = md.digest();

		int time = (int) (System.currentTimeMillis() / 1000);
		BigInteger timeB = new BigInteger(Integer.toString(time), 10);
		byte[] timeBArr = timeB.toByteArray();
		BigInteger timeBi = new BigInteger(timeBArr);
		String timeBStr = timeBi.toString(10);
		String sha1HashStr = new String(Hex.encode(sha1Hash));

		return (timeBStr + "|" + sha1HashStr);
	}

	/**
	 * Uses the uriHandler parameter, not the field. Returns null when no tuple is stored for the
	 * DN or SharedKeyHandler throws; on success k is left on the callAPI singleton.
	 */
	public String decodeSecureChannel(Context context, URIHandler uriHandler) {
		/*
		 * get information from uri
		 */
		callAPI.getInstance().setDN(uriHandler.getQueryValue("dn"));
		callAPI.getInstance().setAuth(uriHandler.getQueryValue("auth"));
		stringToSign = uriHandler.getQueryValue("string_to_sign");
		return_url = uriHandler.getQueryValue("return_url");
		sec_req_id = uriHandler.getQueryValue("sec_req_id");
		security_option = uriHandler.getQueryValue("security_option");
		
		String originalStringToSign = null;

		/*
		 * get information from db
		 */
		SharedKeyTuple sharedKeyTuple = getSharedKeyTuple(
				callAPI.getInstance().getDN(), context);

		/*
		 * decode string_to_sign;
		 */
		if (sharedKeyTuple != null) {
			try {
				SharedKeyHandler skh = new SharedKeyHandler();
				/*calculate shared key*/
				callAPI.getInstance().k = skh.calculateK(sharedKeyTuple,
						callAPI.getInstance().getAuth());
				originalStringToSign = skh.decode(stringToSign,
						callAPI.getInstance().k, callAPI.getInstance().getAuth(),
						callAPI.getInstance().getDN());
			} catch (SharedKeyHandlerException e) {
				e.printStackTrace();
				return originalStringToSign;
			}
		}

		return originalStringToSign;
	}

	public SharedKeyTuple getSharedKeyTuple(String name, Context context) {
		SharedKeyDBHelper helper = new SharedKeyDBHelper(context);
		SharedKeyTuple res = helper.get(name);
		helper.cleanup();
		return res;
	}

	public void onCancel(Activity activity) {
		clearSharedKeyPrefs(activity);
		SharedKeyDBHelper db = new SharedKeyDBHelper(activity);
		db.cleanup();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	public void onOK(String verificationCode, Activity activity) {
		if (verificationCode == null || verificationCode.length() == 0) {
			DialogUtil
					.createDialog(
							activity,
							"\uc778\uc99d\ucf54\ub4dc\ub97c \uc785\ub825\ud558\uc138\uc694.",
							false);
			return;
		}
		
		// Only format is checked: parseInt accepts "0123" and "-5" but rejects "12a" and values
		// beyond int range such as "9999999999".
		try {
			@SuppressWarnings("unused")
			int integerCode = Integer.parseInt(verificationCode);
		} catch (Exception e) {
			DialogUtil.createDialog(activity,
					"\uc778\uc99d\ucf54\ub4dc\ub294 \uc22b\uc790\ub9cc \uac00\ub2a5\ud569\ub2c8\ub2e4.",
					false);
			return;
		}

		// The registration values URIHandler.handle stored from the request URI.
		ShareManager sm = ShareManager.getInstance();
		waStr = AuthProtocol.getWa() == null ? null : AuthProtocol.getWa().toString(10);
		randomHex = AuthProtocol.getR();
		returnUrl = sm.getReturnURL();
		// Overwrites any sec_req_id left by decodeSecureChannel.
		sec_req_id = sm.getSid();
		callAPI.getInstance().setDN(sm.getDN());

		// Without waStr no shared key can be derived.
		if (waStr == null) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			return;
		}
		
		// A null zS means generateSharedKey already showed its dialog, so the activity stays open
		// for another try.
		BigInteger zS = generateSharedKey(verificationCode, activity);
		if (zS == null) {
			return;
		}
		String rStr = null;

		try {
			// The same IV is reused below to encrypt the device ID.
			iv = new byte[16];
			for (int i = 0; i < 16; i++) {
				iv[i] = 0;
			}
			LogM.d("[SEED]", "[callAPI_app] onOK() 1");
			// SEED in CBC mode from the named provider, keyed with 16 bytes derived from zS; R is
			// parsed as hex, encrypted and hex-encoded into rStr. Any failure returns without
			// storing a tuple.
			cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, new BigIntegerEx(zS)
					.toSecretKey("AES", 16),
					new javak.crypto.spec.IvParameterSpec(iv));
			byte[] rArr = cipher.doFinal(new BigIntegerEx(new BigInteger(
					randomHex, 16)).toByteArray());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Hex.encode(rArr, baos);
			rStr = baos.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		clearSharedKeyPrefs(activity);		
		SharedKeyTuple sharedKeyTuple = new SharedKeyTuple(
				callAPI.getInstance().getDN(), verificationCode,
				clientValue.toString(16), serverValue.toString(16),
				zS.toString(16));
		storeSharedKey(sharedKeyTuple, activity);

		// Web return URLs get the reply as a direct request from the app; any other URL is opened
		// as an ACTION_VIEW intent.
		if (returnUrl.startsWith("http")) {
			try {				
				String deviceId = null;
				TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				// The device ID is parsed with radix 16, so a non-hex or null ID throws and ends
				// in the failure dialog.
				deviceId = telMgr.getDeviceId();
				
				cipher.init(Cipher.ENCRYPT_MODE, new BigIntegerEx(zS)
						.toSecretKey("AES", 16),
						new javak.crypto.spec.IvParameterSpec(iv));
				byte[] idArr = cipher.doFinal(new BigIntegerEx(new BigInteger(
						deviceId, 16)).toByteArray());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Hex.encode(idArr, baos);
				String idStr = baos.toString();
				
				String queryString = "wb=" + serverValue.toString(10) + "&r=" + rStr;
				queryString = queryString + "&sid=" + sec_req_id + "&deviceID="	+ idStr;
				
				Map<String, String> xR;
				xR = MapUtil.stringToMap(queryString);
				Connection c = new Connection();
				c.responseRegisterOP(returnUrl, xR);
				activity.finish();
				
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.createDialog(activity, "Register Fail..", true);
			}
		} else {
			// Only wb and r are appended here; sid and deviceID are sent on the web branch alone.
			String resUrl = returnUrl + "?wb=" + serverValue.toString(10)
					+ "&r=" + rStr;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(resUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.setResult(Activity.RESULT_FIRST_USER);
			activity.finish();
		}
	}

	/**
	 * Shows a dialog only when the ready flag is set but no request URI is stored; otherwise does
	 * nothing.
	 */
	public void startSharedKeyActivityIfNeeded(Activity activity,
			int sharedKeyActivityRequestCode) {
		SharedPreferences prefs = activity.getSharedPreferences(
				SHARED_KEY_SETTINGS, Context.MODE_PRIVATE);

		boolean readySharedKey = prefs.getBoolean(READY_SHARED_KEY, false);
		if (readySharedKey
				&& prefs.getString(SECURECHANNEL_REQUEST_URI, null) == null) {
			DialogUtil.createDialog(
					activity,
					"\ud0a4 \u5360\uc3d9\uc619\uccad \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc2dc\ubc14\uba8c\uc619\u5360\uc3d9\uc619 \u5360\uc2ed\uc3d9\uc619\u5360\uc2f9\ub310\uc619",
					false);
		}

	}

	/**
	 * Marks the key as ready and keeps the intent's data URI; the intent must carry data, since
	 * toString is called on it.
	 */
	public void storeSharedKeyPrefs(Intent intent, Activity activity) {
		Uri uri = intent.getData();

		SharedPreferences prefs = activity.getSharedPreferences(
				SHARED_KEY_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(READY_SHARED_KEY, true);
		editor.putString(SECURECHANNEL_REQUEST_URI, uri.toString());
		editor.commit();
	}
	
}
