/*
 * Manages the user's certificates in two stores, the app-private one and the shared NPKI/GPKI
 * folders. It lists and parses them into CertificateInfo, copies, removes and validates them,
 * checks or changes the private-key password, verifies the VID, imports PKCS#12 data and fetches
 * it from an import server. Every method is static and works directly on files, and methods that
 * parse certificates or keys first make sure the toolkit's JCE provider is registered. Errors are
 * thrown with one of the _ERR_ strings as message, except where a method returns false or null.
 */
package com.eldelor.wizsign.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.pkcs.AuthenticatedSafe;
import com.eldelor.asn1.pkcs.ContentInfo;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.pkcs.Pfx;
import com.eldelor.asn1.pkcs.SafeBag;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.crl.WizsignValidateCert;
import com.eldelor.wizsign.others.task.CertImportTask;
import com.eldelor.wizsign.others.task.CertImportTaskRx;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import app.config.ServerSetting;
import eldelor.jce.provider.pkcs.PKCS12;
import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.VID;
import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.Base64;
import eldelor.jce.util.HexPrint;
import eldelor.jce.util.JCEUtil;

/**
 * The certificate store. "inCert" is the app's own store, {@code <dataDir>/ELDELOR/USER/<subjectDN>/};
 * "exCert" is the shared NPKI folder, {@code <root>/NPKI/<CA>/USER/<subjectDN>/} (plus GPKI class1/class2),
 * where root is the app's external files folder under scoped storage, else the external storage.
 * A certificate folder holds signCert.der, signPri.key (PKCS#5 encrypted) and optionally kmCert.der, kmPri.key.
 */
public class CertManager {
	public static final String TAG = "CertManager";

	/**
	 * Each code is used as the message of the thrown exception, so the constant's value is the
	 * error a caller sees.
	 */
	public static final String _ERR_getCertificates_SDCARD_UNMOUNT = "_ERR_getCertificates_SDCARD_UNMOUNT";
	public static final String _ERR_getCertificates_CERTLIST_READ_FAIL = "_ERR_getCertificates_CERTLIST_READ_FAIL";
	public static final String _ERR_removeCert_INPUT_PARAM_ERROR = "_ERR_removeCert_INPUT_PARAM_ERROR";
	public static final String _ERR_removeCert_FILE_NOT_FOUND = "_ERR_removeCert_FILE_NOT_FOUND";
	public static final String _ERR_copyCert_INPUT_PARAM_ERROR = "_ERR_copyCert_INPUT_PARAM_ERROR";
	public static final String _ERR_copyCert_FILE_NOT_FOUND = "_ERR_copyCert_FILE_NOT_FOUND";
	public static final String _ERR_verifyCertPassword_INPUT_PARAM_ERROR = "_ERR_verifyCertPassword_INPUT_PARAM_ERROR";
	public static final String _ERR_verifyCertPassword_FILE_NOT_FOUND = "_ERR_verifyCertPassword_FILE_NOT_FOUND";
	public static final String _ERR_doVerifyVID_INPUT_PARAM_ERROR = "_ERR_doVerifyVID_INPUT_PARAM_ERROR";
	public static final String _ERR_doVerifyVID_FAIL = "_ERR_doVerifyVID_FAIL";
	public static final String _ERR_importPKCS12_INPUT_PARAM_ERROR = "_ERR_importPKCS12_INPUT_PARAM_ERROR";
	public static final String _ERR_importPKCS12_INCORRECT_PASSWORD = "_ERR_importPKCS12_INCORRECT_PASSWORD";
	public static final String _ERR_changeCertPassword_INPUT_PARAM_ERROR = "_ERR_changeCertPassword_INPUT_PARAM_ERROR";
	public static final String _ERR_getCertFromServer_INPUT_PARAM_ERROR = "_ERR_getCertFromServer_INPUT_PARAM_ERROR";

	private static final String IN_CERT = "inCert";
	/**
	 * 86,400,000 ms; checkCertValidDate uses 30 of these as its warning window.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/** The import task of the running getCertFromServer (AsyncTask path), so a screen can cancel it. */
	public static AsyncTask<String, HashMap<String, String>, HashMap<String, String>> certimportTask;

	/** The shared ("exCert") store. */
	public static ArrayList<CertificateInfo> getCertificates(Context context) throws Exception {
		return getCertificates(context, "exCert");
	}

	/** The certificates of the store pathType ("inCert", anything else = "exCert"). */
	public static ArrayList<CertificateInfo> getCertificates(Context context, String pathType) throws Exception {
		// storeRoot runs before the try, so its unmounted-storage code reaches the caller
		// unchanged; any failure inside the try becomes the list-read code.
		File root = storeRoot(context, pathType);
		ArrayList<CertificateInfo> list = new ArrayList<CertificateInfo>();
		try {
			initProvider();
			if (IN_CERT.equals(pathType)) {
				collect(new File(root, "ELDELOR/USER"), list);
			} else {
				// Each folder under NPKI is treated as one CA with its certificates in a USER
				// subfolder; a missing NPKI folder gives null and is skipped.
				File[] cas = new File(root, "NPKI").listFiles();
				if (cas != null) {
					for (File ca : cas)
						collect(new File(ca, "USER"), list);
				}
				// GPKI folders hold certificate files directly, so they are scanned rather than
				// collected.
				scan(new File(root, "GPKI/Certificate/class1"), list);
				scan(new File(root, "GPKI/Certificate/class2"), list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(_ERR_getCertificates_CERTLIST_READ_FAIL);
		}
		return list;
	}

	/** 0 valid, 1 expires within 30 days, -1 expired. */
	public static int checkCertValidDate(Date notAfter) {
		// Example: a notAfter 10 days away gives 1 and one 40 days away gives 0. Exactly 30 days
		// still gives 1 because the bound is inclusive, and null counts as expired.
		long now = System.currentTimeMillis();
		if (notAfter == null || notAfter.getTime() < now)
			return -1;
		if (notAfter.getTime() - now <= 30 * DAY_MS)
			return 1;
		return 0;
	}

	/** Path and CRL check of the certificate (policies of the certificate itself, full CRL check); failures go to sb. */
	public static boolean doValidateCert(CertificateInfo certInfo, StringBuffer sb) throws Exception {
		// Every exception, whether from reading the file or from the validator, becomes false,
		// with its message appended to sb when sb is non-null.
		try {
			initProvider();
			X509Certificate cert = loadCertificate(certInfo.certPath);
			WizsignValidateCert validator = new WizsignValidateCert();
			validator.setInitialPolicy_wizsign(certInfo.policy == null ? "" : certInfo.policy, true);
			validator.setValidateOption_wizsign(true, WizsignValidateCert.KCV_CHECK_FULL_CRL);
			return validator.validateCertificateFromLDAP_wizsign(new Certificate[] { cert }, WizsignValidateCert.KCE_SN_CERT);
		} catch (Exception e) {
			if (sb != null)
				sb.append(e.getMessage());
			return false;
		}
	}

	/** Copies the certificate (and its key files) of the store pathType into the other store. */
	public static boolean copyCert(Context context, CertificateInfo certInfo, String pathType) throws WizsignException {
		if (context == null || certInfo == null || certInfo.certPath == null || certInfo.priPath == null)
			throw new WizsignException(_ERR_copyCert_INPUT_PARAM_ERROR);
		// Both signing files must exist; if one is missing the call fails before anything is
		// written.
		if (!new File(certInfo.certPath).isFile() || !new File(certInfo.priPath).isFile())
			throw new WizsignException(_ERR_copyCert_FILE_NOT_FOUND);
		try {
			// pathType names the source store, so the target is the other one: copying from
			// "inCert" writes to "exCert", and any other value writes to "inCert".
			String target = IN_CERT.equals(pathType) ? "exCert" : IN_CERT;
			// The folder is named after the subject DN, and existing files of the same name are
			// overwritten.
			File to = certDir(context, target, certInfo);
			writeFile(new File(to, "signCert.der"), readFile(certInfo.certPath));
			writeFile(new File(to, "signPri.key"), readFile(certInfo.priPath));
			// The key-management pair is copied only when both its paths are known; one without
			// the other is left behind.
			if (certInfo.kmCertPath != null && certInfo.kmPriPath != null) {
				writeFile(new File(to, "kmCert.der"), readFile(certInfo.kmCertPath));
				writeFile(new File(to, "kmPri.key"), readFile(certInfo.kmPriPath));
			}
			return true;
		} catch (Exception e) {
			// Every failure, including the path check in certDir, is rethrown with only the
			// original message.
			throw new WizsignException(e.getMessage());
		}
	}

	/**
	 * Fetches a certificate from the import server: a fresh SEED key and IV go enveloped to the server's
	 * certificate at derUrl together with authnum ("authnum$Base64(key||iv)", then "&name=value" per param);
	 * the server answers on importUrl with the PKCS#12 (Base64) encrypted under that key.
	 * Returns that Base64 PKCS#12, null when the server refused, or throws the task's error.
	 */
	public static String getCertFromServer(Context context, String derUrl, String importUrl, String authnum,
			HashMap<String, String> params) throws Exception {
		if (derUrl == null || importUrl == null || authnum == null || authnum.length() < 1)
			throw new Exception(_ERR_getCertFromServer_INPUT_PARAM_ERROR);
		initProvider();
		// 16 bytes each matches SEED's 128-bit key and 16-byte block.
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(key);
		rnd.nextBytes(iv);
		byte[] seed = new byte[32];
		System.arraycopy(key, 0, seed, 0, 16);
		System.arraycopy(iv, 0, seed, 16, 16);
		StringBuilder data = new StringBuilder(authnum).append('$').append(Base64.encode2(seed));
		if (params != null) {
			// Parameters are appended as given, without URL encoding, in the HashMap's iteration
			// order, which is unspecified.
			for (Map.Entry<String, String> p : params.entrySet())
				data.append('&').append(p.getKey()).append('=').append(p.getValue());
		}
		String certUrl = ServerSetting.url(derUrl);
		String reqUrl = ServerSetting.url(importUrl);

		HashMap<String, String> result;
		// On Android 11 (R) or later, with an app that targets R, CertImportTaskRx is used.
		// Otherwise the AsyncTask runs on the thread pool and get() blocks the calling thread
		// until it finishes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
			result = new CertImportTaskRx(key, iv, certUrl, reqUrl, data.toString()).CertImportReturn();
		} else {
			CertImportTask task = new CertImportTask(key, iv);
			// The task is published in the static field only while the call waits, so another
			// screen can cancel it; the finally clears it even when get() throws.
			certimportTask = task;
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, certUrl, reqUrl, data.toString());
				result = task.get();
			} finally {
				certimportTask = null;
			}
		}
		// A null map means the task produced nothing; an "Error" entry takes precedence over
		// "Data" and becomes the exception message.
		if (result == null)
			return null;
		if (result.get("Error") != null)
			throw new Exception(result.get("Error"));
		return result.get("Data");
	}

	/** A random code of len characters: digits, or digits and upper-case letters when alphanumeric. */
	public static String makeAuthnum(int len, boolean alphanumeric) {
		String chars = alphanumeric ? "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ" : "0123456789";
		SecureRandom rnd = new SecureRandom();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(chars.charAt(rnd.nextInt(chars.length())));
		return sb.toString();
	}

	/**
	 * Stores the certificate and private key of a PKCS#12 (Base64 text, opened with pw) in the store pathType,
	 * the key encrypted under newPw.
	 */
	public static boolean importPKCS12(Context context, String p12, String pw, String newPw, String pathType) throws Exception {
		if (context == null || p12 == null || pw == null || newPw == null || newPw.length() < 1)
			throw new Exception(_ERR_importPKCS12_INPUT_PARAM_ERROR);
		initProvider();
		byte[] p12Bytes = Base64.decode(p12.trim());
		PrivateKey key = null;
		Certificate cert = null;
		try {
			// The toolkit's PKCS12 parser is tried first. Any failure there, or a missing key or
			// certificate, falls back to the platform PKCS12 KeyStore.
			PKCS12 pkcs12 = new PKCS12(new ByteArrayInputStream(p12Bytes), pw.toCharArray());
			key = pkcs12.getPrivateKey();
			if (key != null)
				cert = pkcs12.getCertificate();
		} catch (Exception e) {
			key = null;
		}
		if (key == null || cert == null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try {
				// KeyStore.load reports a wrong password or a damaged file as IOException, and
				// both become the incorrect-password code.
				ks.load(new ByteArrayInputStream(p12Bytes), pw.toCharArray());
			} catch (IOException e) {
				throw new Exception(_ERR_importPKCS12_INCORRECT_PASSWORD);
			}
			// The first alias holding a private key wins, and its certificate is taken from the
			// same alias.
			for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (ks.isKeyEntry(alias)) {
					Key k = ks.getKey(alias, pw.toCharArray());
					if (k instanceof PrivateKey) {
						key = (PrivateKey) k;
						cert = ks.getCertificate(alias);
						break;
					}
				}
			}
		}
		// Also reached when the KeyStore opened but held no private-key entry.
		if (key == null || cert == null)
			throw new Exception(_ERR_importPKCS12_INCORRECT_PASSWORD);

		// Re-parsed with the toolkit provider so that extras of X509CertificateObject, such as the
		// policy list, are available.
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor")
				.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
		CertificateInfo info = new CertificateInfo();
		info.subjectDN = x509.getSubjectDN().getName();
		info.issuerDN = x509.getIssuerDN().getName();
		// Only the first policy is kept. It picks the CA folder name in certDir; with no
		// recognised policy, the issuer's O attribute is used.
		String[] policy = x509 instanceof X509CertificateObject ? ((X509CertificateObject) x509).getPolicy() : null;
		if (policy != null && policy.length > 0) {
			info.policy = policy[0];
			info.oidIssuerOrg = oidParsing(policy[0]).get("oidIssuerOrg");
		}
		// Only signCert.der and signPri.key are written, and existing files in that folder are
		// overwritten.
		File dir = certDir(context, pathType, info);
		writeFile(new File(dir, "signCert.der"), x509.getEncoded());
		// the key info as the PKCS#12 holds it keeps its attributes (the VID random R), which the key object drops
		byte[] keyInfo = shroudedKeyInfo(p12Bytes, pw.toCharArray());
		// When the raw key info can't be read, the key object's own encoding is used instead,
		// without those attributes.
		writeFile(new File(dir, "signPri.key"), new EldeLorManager().encPKCS5PriKey(keyInfo != null ? keyInfo : key.getEncoded(), newPw));
		return true;
	}

	/** The decrypted PrivateKeyInfo of the PKCS#12's first shrouded key bag, attributes included; null when it can't be read. */
	private static byte[] shroudedKeyInfo(byte[] p12, char[] pw) {
		try {
			// Walks PFX, then AuthenticatedSafe, then the plain data ContentInfos and their
			// SafeBags; encrypted-data contents are skipped, so a key bag inside one is not found.
			Pfx pfx = new Pfx((ASN1Sequence) ASN1Object.fromByteArray(p12));
			ASN1OctetString safes = (ASN1OctetString) pfx.getAuthSafe().getContent();
			for (ContentInfo safe : new AuthenticatedSafe((ASN1Sequence) ASN1Object.fromByteArray(safes.getOctets())).getContentInfo()) {
				if (!safe.getContentType().equals(PKCSObjectIdentifiers.data))
					continue;
				ASN1Sequence bags = (ASN1Sequence) ASN1Object.fromByteArray(((ASN1OctetString) safe.getContent()).getOctets());
				for (int i = 0; i < bags.size(); i++) {
					SafeBag bag = new SafeBag((ASN1Sequence) bags.getObjectAt(i));
					if (!bag.getBagId().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag))
						continue;
					EncryptedPrivateKeyInfo enc = new EncryptedPrivateKeyInfo(bag.getBagValue().getDERObject().getEncoded());
					// For PBES2 the cipher name comes from the parameters' toString(); for older
					// PBE schemes the algorithm name itself serves both the Cipher and the key
					// factory.
					String alg = "PBES2".equals(enc.getAlgName()) ? enc.getAlgParameters().toString() : enc.getAlgName();
					Cipher cipher = Cipher.getInstance(alg);
					cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(pw)), enc.getAlgParameters());
					// Returns at the first shrouded key bag; any parse or decrypt error is printed
					// and gives null.
					return cipher.doFinal(enc.getEncryptedData());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Re-encrypts the private key file(s) of the certificate from oldPw to newPw. */
	public static boolean changeCertPassword(CertificateInfo certInfo, String oldPw, String newPw) throws Exception {
		if (certInfo == null || certInfo.priPath == null || oldPw == null || newPw == null || newPw.length() < 1)
			throw new Exception(_ERR_changeCertPassword_INPUT_PARAM_ERROR);
		// Both keys are decrypted and re-encrypted in memory before either file is written, so a
		// wrong oldPw returns false and leaves both files untouched.
		byte[] sign = reEncrypt(certInfo.priPath, oldPw, newPw);
		if (sign == null)
			return false;
		byte[] km = null;
		// A km key path that is set but has no file behind it is skipped rather than failing.
		if (certInfo.kmPriPath != null && new File(certInfo.kmPriPath).isFile()) {
			km = reEncrypt(certInfo.kmPriPath, oldPw, newPw);
			if (km == null)
				return false;
		}
		writeFile(new File(certInfo.priPath), sign);
		if (km != null)
			writeFile(new File(certInfo.kmPriPath), km);
		return true;
	}

	/** Deletes the certificate's files, and its folder when that is left empty. */
	public static void removeCert(CertificateInfo certInfo) throws Exception {
		if (certInfo == null || certInfo.certPath == null)
			throw new Exception(_ERR_removeCert_INPUT_PARAM_ERROR);
		File cert = new File(certInfo.certPath);
		if (!cert.exists())
			throw new Exception(_ERR_removeCert_FILE_NOT_FOUND);
		// Delete results are ignored, and null paths are skipped, so a certificate without km
		// files is handled the same way.
		for (String path : new String[] { certInfo.certPath, certInfo.priPath, certInfo.kmCertPath, certInfo.kmPriPath }) {
			if (path != null)
				new File(path).delete();
		}
		// The folder is removed only when empty, so unrelated files keep it; dir.list() gives null
		// when the folder can't be read.
		File dir = cert.getParentFile();
		String[] left = dir.list();
		if (left != null && left.length == 0)
			dir.delete();
	}

	/** True when pw opens the certificate's private key. */
	public static boolean verifyCertPassword(CertificateInfo certInfo, String pw) throws WizsignException {
		if (certInfo == null || certInfo.priPath == null || pw == null || pw.length() < 1)
			throw new WizsignException(_ERR_verifyCertPassword_INPUT_PARAM_ERROR);
		byte[] pri;
		try {
			pri = readFile(certInfo.priPath);
		} catch (IOException e) {
			// Any read failure, not only a missing file, gives the file-not-found code.
			throw new WizsignException(_ERR_verifyCertPassword_FILE_NOT_FOUND);
		}
		try {
			initProvider();
			// A wrong password shows up either as null or as an exception, and both give false.
			return PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(pri), pw.toCharArray()) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Checks the identity number against the VID of the certificate, using the random value R of its private key. */
	public static boolean doVerifyVID(CertificateInfo certInfo, String pw, String idNumber) throws WizsignException {
		if (certInfo == null || certInfo.priPath == null || certInfo.certPath == null || pw == null || idNumber == null)
			throw new WizsignException(_ERR_doVerifyVID_INPUT_PARAM_ERROR);
		try {
			initProvider();
			// R is read from the decrypted private key, so a wrong pw also ends in the VID-fail
			// code, just like a mismatched number.
			byte[] r = VID.getRFromPrivateKey(new ByteArrayInputStream(readFile(certInfo.priPath)), pw.toCharArray());
			return VID.validCertVID(loadCertificate(certInfo.certPath), r, idNumber.toCharArray());
		} catch (Exception e) {
			throw new WizsignException(_ERR_doVerifyVID_FAIL);
		}
	}

	/**
	 * Division (general purpose or restricted use) and issuing CA of a Korean accredited-certificate policy OID.
	 * Unknown OIDs leave the entries null.
	 */
	public static HashMap<String, String> oidParsing(String policyOid) {
		HashMap<String, String> result = new HashMap<String, String>();
		// Both keys are always present and stay null until a CA prefix matches; oidIssuerDir is
		// added only on a match.
		result.put("oidDivision", null);
		result.put("oidIssuerOrg", null);
		if (policyOid == null)
			return result;
		String[][] cas = {
				{ "1.2.410.200005.1.", "yessign", "금융결제원" },
				{ "1.2.410.200004.5.1.", "SignKorea", "코스콤" },
				{ "1.2.410.200004.5.2.", "signGATE", "한국정보인증" },
				{ "1.2.410.200004.5.4.", "CrossCert", "한국전자인증" },
				{ "1.2.410.200012.1.", "TradeSign", "한국무역정보통신" } };
		String[] general = { "1.2.410.200005.1.1.1", "1.2.410.200005.1.1.5", "1.2.410.200004.5.1.1.5", "1.2.410.200004.5.1.1.7",
				"1.2.410.200004.5.2.1.1", "1.2.410.200004.5.2.1.2", "1.2.410.200004.5.4.1.1", "1.2.410.200004.5.4.1.2",
				"1.2.410.200012.1.1.1", "1.2.410.200012.1.1.3" };
		// A known CA prefix sets the display name, the folder name and restricted use. The
		// division becomes general purpose only when the whole OID is in the general list.
		// Example: 1.2.410.200004.5.2.1.2 matches the third prefix and is in the list, so it is
		// general; 1.2.410.200004.5.2.1.7 is restricted.
		for (String[] ca : cas) {
			if (policyOid.startsWith(ca[0])) {
				result.put("oidIssuerOrg", ca[2]);
				result.put("oidIssuerDir", ca[1]);
				result.put("oidDivision", "용도제한용");
				for (String g : general) {
					if (g.equals(policyOid))
						result.put("oidDivision", "범용");
				}
			}
		}
		return result;
	}

	/**
	 * inCert uses the app's data folder. Otherwise, apps on and targeting Android 11 (R) get the
	 * app's external files folder and older setups get shared external storage; either fails with
	 * the unmount code when unavailable.
	 */
	private static File storeRoot(Context context, String pathType) throws Exception {
		if (IN_CERT.equals(pathType))
			return context.getDataDir();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
			File dir = context.getExternalFilesDir(null);
			if (dir == null)
				throw new Exception(_ERR_getCertificates_SDCARD_UNMOUNT);
			return dir;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			throw new Exception(_ERR_getCertificates_SDCARD_UNMOUNT);
		return Environment.getExternalStorageDirectory();
	}

	/** The folder (made if missing) for a certificate in the store pathType. */
	private static File certDir(Context context, String pathType, CertificateInfo info) throws Exception {
		File base;
		if (IN_CERT.equals(pathType)) {
			base = new File(storeRoot(context, pathType), "ELDELOR/USER");
		} else {
			// The CA folder is the oidParsing folder name for a recognised policy, else the
			// issuer's O, else USER_CA; '/' is replaced so the name stays one path segment.
			String ca = info.oidIssuerOrg != null ? oidParsing(info.policy).get("oidIssuerDir") : rdn(info.issuerDN, "O");
			base = new File(storeRoot(context, pathType), "NPKI/" + (ca == null ? "USER_CA" : ca.replace('/', '_')) + "/USER");
		}
		File dir = new File(base, info.subjectDN);
		// The subject DN becomes the folder name, so the canonical path must stay inside base. A
		// DN that escapes it, for example with "../", is refused with the copyCert parameter code,
		// whichever method called.
		if (!dir.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator))
			throw new WizsignException(_ERR_copyCert_INPUT_PARAM_ERROR);
		// The mkdirs result is not checked; a failure shows up when the files are written.
		dir.mkdirs();
		return dir;
	}

	/** Reads every certificate folder under dir (one level). */
	private static void collect(File dir, ArrayList<CertificateInfo> list) {
		File[] folders = dir.listFiles();
		if (folders == null)
			return;
		for (File folder : folders) {
			if (folder.isDirectory())
				scan(folder, list);
		}
	}

	/** Reads the certificates in folder: signCert.der (NPKI) or <name>_sig.cer (GPKI). */
	private static void scan(File folder, ArrayList<CertificateInfo> list) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Names compare in lower case: NPKI files contain signcert, and GPKI files are
			// <name>_sig.cer. A file that fails to parse is printed and skipped, so one bad
			// certificate doesn't hide the others.
			if (f.isFile() && (name.contains("signcert") || name.endsWith("_sig.cer"))) {
				try {
					list.add(readCertInfo(f));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static CertificateInfo readCertInfo(File certFile) throws Exception {
		X509Certificate cert = loadCertificate(certFile.getAbsolutePath());
		CertificateInfo info = new CertificateInfo();
		info.certPath = certFile.getAbsolutePath();
		info.version = cert.getVersion();
		info.serialNum = HexPrint.prettyPrintHex(cert.getSerialNumber().toByteArray());
		info.signAlgo = cert.getSigAlgName().replace("WITH", "With"); // the form SignManager compares, e.g. SHA256WithRSA
		info.issuerDN = cert.getIssuerDN().getName();
		info.issuerName = rdn(info.issuerDN, "CN");
		info.issuerOrg = rdn(info.issuerDN, "O");
		info.notBefore = cert.getNotBefore();
		info.notAfter = cert.getNotAfter();
		info.subjectDN = cert.getSubjectDN().getName();
		info.subjectCN = rdn(info.subjectDN, "CN");
		info.pubkey = HexPrint.prettyPrintHex(cert.getPublicKey().getEncoded());
		info.pubKeyAlgo = cert.getPublicKey().getAlgorithm();
		info.pubKeyLength = keyBits(cert.getPublicKey());
		info.signature = HexPrint.prettyPrintHex(cert.getSignature());
		if (cert instanceof X509CertificateObject) {
			X509CertificateObject obj = (X509CertificateObject) cert;
			String[] aki = obj.getAuthorityKeyId();
			if (aki != null) {
				info.AuthorityKeyId = aki[0];
				info.authorityCertSerialNumber = aki[2];
			}
			info.SubjectKeyId = obj.getSubjectKeyId();
			info.dp = obj.getDistributionPoint();
			String[] policy = obj.getPolicy();
			if (policy != null && policy.length > 0) {
				info.policy = policy[0];
				HashMap<String, String> oid = oidParsing(info.policy);
				info.oidDivision = oid.get("oidDivision");
				info.oidIssuerOrg = oid.get("oidIssuerOrg");
			}
			info.AuthorityInfoAccessOCSP = obj.getAuthorityInfoAccess();
			info.subjectAltName = obj.getSubjectAltName();
		}
		// KeyUsage bits follow the X.509 order, so usage[0] is digitalSignature. Set bits become
		// space-separated names; for example, bits 0 and 1 give "DigitalSignature NonRepudiation".
		boolean[] usage = cert.getKeyUsage();
		if (usage != null) {
			String[] names = { "DigitalSignature", "NonRepudiation", "KeyEncipherment", "DataEncipherment", "KeyAgreement",
					"KeyCertSign", "CRLSign", "EncipherOnly", "DecipherOnly" };
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < usage.length && i < names.length; i++) {
				if (usage[i])
					sb.append(names[i]).append(' ');
			}
			info.KeyUsage = sb.toString().trim();
		}
		String certName = certFile.getName();
		// GPKI files pair by prefix: abc_sig.cer goes with abc_sig.key, abc_env.cer and
		// abc_env.key, and absent ones stay null.
		if (certName.toLowerCase().endsWith("_sig.cer")) {
			String prefix = certName.substring(0, certName.length() - "_sig.cer".length());
			info.priPath = existing(new File(certFile.getParentFile(), prefix + "_sig.key"));
			info.kmCertPath = existing(new File(certFile.getParentFile(), prefix + "_env.cer"));
			info.kmPriPath = existing(new File(certFile.getParentFile(), prefix + "_env.key"));
		} else {
			// NPKI folders are searched by name fragment; if several files match, the last one
			// listed wins.
			for (File f : certFile.getParentFile().listFiles()) {
				String name = f.getName().toLowerCase();
				if (name.contains("signpri"))
					info.priPath = f.getAbsolutePath();
				else if (name.contains("kmcert"))
					info.kmCertPath = f.getAbsolutePath();
				else if (name.contains("kmpri"))
					info.kmPriPath = f.getAbsolutePath();
			}
		}
		return info;
	}

	private static String existing(File f) {
		return f.isFile() ? f.getAbsolutePath() : null;
	}

	/** Size of the public key in bits. */
	public static int keyBits(PublicKey key) {
		// RSA gives the modulus length (2048 for RSA-2048) and EC the bits of the group order (256
		// for P-256). Other keys fall back to the encoded length in bits, which counts the whole
		// structure.
		if (key instanceof RSAPublicKey)
			return ((RSAPublicKey) key).getModulus().bitLength();
		if (key instanceof ECPublicKey)
			return ((ECPublicKey) key).getParams().getOrder().bitLength();
		return key.getEncoded().length * 8;
	}

	/** Value of the first attribute name (e.g. "CN") of a DN string, or null. */
	private static String rdn(String dn, String name) {
		if (dn == null)
			return null;
		// Names compare ignoring case and spaces around '='; for example, "CN=abc, OU=x, O=y" with
		// "O" gives "y".
		for (String part : dn.split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name))
				return part.substring(eq + 1).trim();
		}
		return null;
	}

	private static byte[] reEncrypt(String priPath, String oldPw, String newPw) throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try {
			initProvider();
			// Any failure, a wrong oldPw included, returns null, so changeCertPassword can stop
			// before writing.
			PKCS5.PKCS5DecodeForPrivateKeyInfo(new ByteArrayInputStream(readFile(priPath)), oldPw.toCharArray(), plain);
		} catch (Exception e) {
			return null;
		}
		return new EldeLorManager().encPKCS5PriKey(plain.toByteArray(), newPw); // PKCS#5 v1 SEED, as the store keeps keys
	}

	private static X509Certificate loadCertificate(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(in);
		} finally {
			in.close();
		}
	}

	private static void initProvider() {
		// Registers the toolkit provider once; later calls find it through Security.getProvider
		// and do nothing.
		if (Security.getProvider("Eldelor") == null)
			JCEUtil.initProvider();
	}

	private static byte[] readFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		// FileOutputStream truncates an existing file, so each write replaces the whole file.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
