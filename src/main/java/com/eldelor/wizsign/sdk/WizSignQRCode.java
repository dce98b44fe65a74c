/*
 * Turns scanned QR results into callback events. doQRView starts a capture activity for a result.
 * The constructor reads the "data" and "Operation" extras from the returned Intent and runs the
 * matching branch synchronously, blocking on background tasks, before it reports to the CallBack.
 * qrContent is static, so each new instance overwrites it, and doSignOperation always uses the
 * most recently constructed content. CMR posts to a server and then looks up a certificate over
 * LDAP. REGISTER and OPERATION run QRCodeTask, and CERTMOVEREPEAT2 does nothing.
 */
package com.eldelor.wizsign.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldelor.wizsign.app.sharedKey.ShareManager;
import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.MapUtil;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.crl.WizsignLDAPUtil;
import com.eldelor.wizsign.others.qrcode.QRCodeManager;
import com.eldelor.wizsign.others.task.QRCodeTask;
import com.novell.ldap.LDAPConnection;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import eldelor.jce.util.Base64;

public class WizSignQRCode {
	public static final String TAG = "WizSignQRCode";
	public static final String _ERR_UNKNOWN = "error_UNKNOWN";
	/**
	 * The host should match this request code in onActivityResult before it builds an instance
	 * from the result Intent.
	 */
	public final static int ACTIVITY_REQUEST_CODE_CAPTURE = 1;

	public static final String _ERR_doSignOperation_INPUT_PARAM_ERROR="_ERR_doSignOperation_INPUT_PARAM_ERROR";
	public static final String _ERR_doQRView_INPUT_PARAM_ERROR="_ERR_doQRView_INPUT_PARAM_ERROR";
	/**
	 * Static, so it holds the content from the latest constructor call across all instances.
	 */
	private static String qrContent; //수신한 QR코드 데이터 전체

	private CallBack callback;

	public static void doQRView(Class<?> cls, Activity activity)  throws WizsignException{
		if (cls == null || activity == null) {

			throw new WizsignException(_ERR_doQRView_INPUT_PARAM_ERROR);
		}
		Intent startIntent = new Intent(activity, cls);
		activity.startActivityForResult(startIntent, ACTIVITY_REQUEST_CODE_CAPTURE);
	}
	/**
	 * 수신한 QR코드 데이터와 비밀번호로 사용자 확인
	 *
	 * @param passwd 비밀번호
	 * @return 사용자 확인 결과
	 */
	public String doSignOperation(String passwd) {
		// An empty password throws the INPUT_PARAM error code. A null password fails at length()
		// with a NullPointerException, which is rethrown as a WizsignException carrying that
		// exception's message.
		String result = null;
		QRCodeManager qrCodeManager = null;

		try {
			try {

				if(passwd.length()<1)
					throw new WizsignException(_ERR_doSignOperation_INPUT_PARAM_ERROR);
				try {
					qrCodeManager = new QRCodeManager();
					result = qrCodeManager.verifyUser(qrContent, passwd);
				} catch (Exception e) {
					throw e;
				}


			}catch (Exception e) {
	    		throw new WizsignException(e.getMessage());
			}
		} catch (Throwable t) {
			// 검사 예외를 선언 없이 그대로 던짐
			throw sneakyThrow(t);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * returnURL, result and sessionId are filled only by the REGISTER and OPERATION branches.
	 */
	public String returnURL = null;
	public String result = null;
	public String sessionId = null;

	/**
	 * The "Operation" extra must be present, or toUpperCase throws a NullPointerException.
	 * Operation matching is case-insensitive.
	 */
	public WizSignQRCode(Intent intent, CallBack callback, Context context) {
		String qrOperation = "";
		this.callback = callback;
		qrContent = intent.getStringExtra("data");
		qrOperation = intent.getStringExtra("Operation");
		String data = intent.getStringExtra("data");

		if ("CERTLOGIN".equalsIgnoreCase(qrOperation.toUpperCase())) {
			// 인증서 로그인
			this.callback.onSelectCert(null);
		} else if ("CERTMOVE".equalsIgnoreCase(qrOperation.toUpperCase())) {
			// 인증서 이동
			QRCodeManager qrCodeManager = new QRCodeManager();
			String b64PKCS12 = qrCodeManager.QRcodeGetP12cert(data);

			// A null P12 result means no callback is made.
			if (b64PKCS12 != null) {
				this.callback.onCertMoveComplete(b64PKCS12);
			}
		} else if ("CERTMOVEREPEAT2".equalsIgnoreCase(qrOperation.toUpperCase())) {
			// 처리 없음

		} else if ("CMR".equalsIgnoreCase(qrOperation.toUpperCase())) {
			// CMR
			String[] encodedstr = new String[2];
			String[] decodedStr = new String[4];
			int Server_Addr = 0;

			StringTokenizer st = new StringTokenizer(data, "$");

			encodedstr[0] = new String(Base64.decode((String) st.nextElement()));
			encodedstr[1] = (String) st.nextElement();
			String LDAPadd = encodedstr[1];  //VID

			StringTokenizer st2 = new StringTokenizer(encodedstr[0], "$");

			decodedStr[0] = (String) st2.nextElement();
			decodedStr[1] = (String) st2.nextElement();
			decodedStr[2] = (String) st2.nextElement();
			decodedStr[3] = (String) st2.nextElement();

			Connection connection = new Connection();
			StringBuilder url = new StringBuilder();
			String response = null;

			url.append("http://").append(decodedStr[3]);
			String rURL = url.toString();

			StringBuilder rParam = new StringBuilder();
			rParam.append("reqid=").append(decodedStr[0]).append("&qrAllRead=OK");

			String sParam = rParam.toString();

			try {
				// On a connection failure the exception is printed and response stays null, which
				// is then reported as a failed scan.
				response = connection.communicateGeneralHttpPost(rURL, sParam);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A literal "FAIL" response is treated the same way as no response.
			if (response == null || response.equals("FAIL")) {
				this.callback.onScanResult(false, null, null);

			} else {
				StringTokenizer stLdap = new StringTokenizer(decodedStr[1], ":");
				String LDAP_Addr = (String) stLdap.nextElement();
				String ServerAddr = (String) stLdap.nextElement();
				// A non-numeric port throws NumberFormatException, which is not caught here.
				Server_Addr = Integer.parseInt(ServerAddr);

				String b64CertByte = getCertFromLdap(LDAP_Addr, Server_Addr, decodedStr[2]);
				// Success means a certificate was found. The VID passed on is the outer second
				// token, not the decoded lookup value.
				this.callback.onScanResult(b64CertByte != null, b64CertByte, LDAPadd);


			}
		} else if ("REGISTER".equalsIgnoreCase(qrOperation.toUpperCase())) {
			// 모바일서비스등록 QR코드
			QRCodeManager qrCodeManager = new QRCodeManager();
			qrCodeManager.initData(qrContent);
			QRCodeTask qrCodeTask = new QRCodeTask();

			returnURL = qrCodeManager.get("ReturnURL");
			sessionId = qrCodeManager.get("SessionId");

			// Only three arguments are passed here, whereas OPERATION also passes the device id.
			qrCodeTask.execute(returnURL, sessionId, qrOperation);

			try {
				// If the task fails, result keeps its earlier value and onRegister still runs.
				result = qrCodeTask.get();
				result += "&ReturnURL=" + returnURL + "&SessionID=" + sessionId;

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			this.callback.onRegister(result);


		} else if ("OPERATION".equalsIgnoreCase(qrOperation.toUpperCase())) {
			// 모바일서비스를 이용하기 QR코드
			QRCodeManager qrCodeManager = new QRCodeManager();
			qrCodeManager.initData(qrContent);
			QRCodeTask qrCodeTask = new QRCodeTask();

			returnURL = qrCodeManager.get("ReturnURL");
			sessionId = qrCodeManager.get("SessionId");

			ShareManager shareManager = ShareManager.getInstance(context);
			qrCodeTask.execute(returnURL, sessionId, qrOperation, shareManager.getDeviceId());

			try {
				result = qrCodeTask.get();
				System.out.println("Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
				// If the task fails, the constructor returns without calling any callback.
				return;
			}

			String str = shareManager.getSharedKeyTuple("tmp", context).z;

			// The task result is Base64-decoded, decrypted with the stored "tmp" tuple value and
			// parsed into a map, which is then serialized back for onSelectCert.
			Map<String, String> temp = MapUtil.stringToMap(shareManager.getInstance().decryptData(str, Base64.decode(result)));

			String signToString = temp.get("signToString");
			String aliaseString = temp.get("aliaseString");

			temp.put("signToString", signToString);
			temp.put("aliaseString", aliaseString);

			callback.onSelectCert(MapUtil.mapToString(temp));
		}
	}

	/**
	 * Returns the first matching certificate as Base64, or null on any failure, including an empty
	 * result. A failed connect is only printed, and the lookup is still attempted.
	 */
	private String getCertFromLdap(String ldapAddr, int port, String b64vid) {

		LDAPConnection ldapConn = null;
		String b64CertStr = null;

		try {
			ldapConn = new LDAPConnection();
			ldapConn.connect(ldapAddr, port);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			byte[] bCert = WizsignLDAPUtil.findCertificatesFromLDAP_wizsign(ldapConn, b64vid)[0].getEncoded();
			b64CertStr = new String(Base64.encode(bCert));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Disconnects only if the connection was actually established.
				if (ldapConn != null && ldapConn.isConnected()) {
					ldapConn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b64CertStr;
	}


	/**
	 * 인증서로그인, 인증서이동등의 콜백 클래스
	 *
	 */
	public interface CallBack {

		void onSign(String qrCodeData);

		/**
		 * QRCode리딩한 내 정보를 보여줌
		 * @param info 내 정보
		 */
		void onSelectCert(String info);

		/**
		 * QRCode리딩해서 인증서 등록
		 * @param result 리턴
		 */
		void onRegister(String result);

		/**
		 * QRCode리딩하여 획득한 인증서 정보
		 * @param returnResult
		 */
		void onCertMoveComplete(String returnResult);

		/**
		 * Receives false with nulls when the HTTP step fails. After the LDAP step, it receives
		 * whether a certificate was found, with the Base64 certificate and the VID.
		 */
		void onScanResult(boolean retValue, String keyBlock, String vid);
	}
}
