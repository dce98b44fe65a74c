/*
 * Loads an X.509 certificate and a password-protected private key, checks file access, and reads
 * and writes whole files in memory. makeSignEnvFile ties these together: it signs a file's bytes
 * with SHA256, envelopes the signed result with SEED for a certificate fetched from LDAP, and
 * writes it to the output path. The helpers report failures as plain Exceptions carrying the
 * cause, and makeSignEnvFile turns any of them into a PKCS7Exception.
 */
package eldelor.jce.provider.pkcs;

import com.eldelor.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import eldelor.jce.crypto.ldap.LDAPUtil;

public class CMSMessageUtil {
	/** 메모리에 올리는 크기 : 바이트 단위입니다.*/
	private static final int MAX_BLOCK = 512000;

	/**
	 * 지정된 저장매체로 부터 인증서를 읽어들여 인증서 객체 리턴함.
	 * */
	public static X509Certificate getCertificate(Object certObj) throws Exception {
		X509Certificate cert;
		InputStream is = null;
		// Tracks stream ownership: a stream opened here from a File or byte[] is closed in
		// finally, while a caller-supplied InputStream is left open.
		boolean isClose = true;

		if (certObj instanceof File) {
			try {
				is = new FileInputStream((File)certObj);
			} catch (FileNotFoundException fnfe) {
				throw new Exception("\ufffd\uc524\uf9dd\uc579\uaf4c \ufffd\ub646\ufffd\uc52a\ufffd\uc520 \u8b70\ub301\uc631\ufffd\ube2f\uf9de\ufffd \ufffd\ube21\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e. \ufffd\ub646\ufffd\uc52a \u5bc3\uc388\uc908: " + certObj);
			}
		} else if (certObj instanceof InputStream) {
			is = (InputStream)certObj;
			isClose = false;
		} else if (certObj instanceof byte[]) {
			is = new ByteArrayInputStream((byte[])certObj);
		} else {
			// Any other type, including null, is rejected before parsing.
			throw new Exception("\ufffd\uc524\uf9dd\uc579\uaf4c \ufffd\uc819\u8e42\ub300\ufffd\ufffd \ufffd\uc52b\ufffd\ub497 \ufffd\ub8c4\u4ee5\ufffd \ufffd\uc0a4\u745c\uc10d\ufffd \u8adb\uc496\uae6e\ufffd\ube2f\ufffd\ufffd\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e.\uf9de\ufffd\ufffd\uc35d\ufffd\ube2f\uf9de\ufffd \ufffd\ube21\ufffd\ub497 \ufffd\ub4aa\ufffd\ub4c3\u7531\ufffd");
		}

		try {
			// Requires a provider registered as "Eldelor"; otherwise the NoSuchProviderException is
			// wrapped.
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
			cert = (X509Certificate)cf.generateCertificate(is);
		} catch (CertificateException e) {
			throw new Exception("\ufffd\uc524\uf9dd\uc579\uaf4c \ufffd\uc819\u8e42\ub300\ufffd\ufffd \ufffd\uc52b\ufffd\ub497 \ufffd\ub8c4\u4ee5\ufffd \ufffd\uc0a4\u745c\uc10d\ufffd \u8adb\uc496\uae6e\ufffd\ube2f\ufffd\ufffd\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e.", e);
		} catch (NoSuchProviderException ne) {
			throw new Exception("\ufffd\uc524\uf9dd\uc579\uaf4c \ufffd\uc819\u8e42\ub300\ufffd\ufffd \ufffd\uc52b\ufffd\ub497 \ufffd\ub8c4\u4ee5\ufffd \ufffd\uc0a4\u745c\uc10d\ufffd \u8adb\uc496\uae6e\ufffd\ube2f\ufffd\ufffd\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e[\ufffd\uc823\u6028\ub4ed\uc604].", ne);
		} finally {
			//-- 읽은 파일 닫기.
			if (isClose && is != null) {
				// A close failure is ignored, so the parsed certificate is still returned.
				try { is.close(); is = null; } catch (IOException e) {}
			}
		}
		return cert;
	}

	/**
	 * 지정패스에 읽기쓰기 권한이 있는지 체크하여 파일객체를 리턴함.
	 * */
	private File getFile(String path, boolean type) throws Exception {
		File file = new File(path);

		//-- 파일읽기
		if (type) {
			if (!file.canRead()) {
				throw new Exception("File Can not Read !![" + path +"]");
			}
		} else {
			try {
				// An existing file is removed and recreated empty, so the output path starts with
				// no content. Any exception while doing so is reported as a write failure naming
				// the path.
				if (file.isFile()) {
					file.delete();
				}
				file.createNewFile();
			} catch (Exception e) {
				throw new Exception("File Can not Write !![" + path +"]");
			}
		}

		return file;
	}

	/**
	 * 개인키 파일과 비밀번호를 이용해서 개인키 객체 받아옴.
	 * */
	public static PrivateKey getPrivateKey(InputStream privateFile, String password) throws Exception {
		try {
			// password.toCharArray() sits inside the try, so a null password is also wrapped with
			// its cause.
			return PKCS5.PKCS5DecodeForPrivateKey(privateFile, password.toCharArray());
		} catch (Exception e) {
			throw new Exception("\u936e\uafa8\ufffd\ufffd\uad8e \ufffd\uc819\u8e42\ub300\ufffd\ufffd \ufffd\uc52b\ufffd\ub497 \ufffd\ub8c4\u4ee5\ufffd \ufffd\uc0a4\u745c\uc10d\ufffd \u8adb\uc496\uae6e\ufffd\ube2f\ufffd\ufffd\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e.", e);
		}
	}

	/**
	 * inputStream으로부터 읽은 데이터 byte[]로 리턴함.
	 * */
	private byte[] readData(InputStream is) throws IOException{
		// Reads in 512000-byte chunks. The chunk size bounds each read, not the total, since every
		// chunk is appended to one in-memory array.
		byte[] tmpBuf = new byte[MAX_BLOCK];
		byte[] buf = null;
		int c = -1;

		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			while ((c = is.read(tmpBuf)) != -1) {
				os.write(tmpBuf, 0, c);
			}
			buf = os.toByteArray();
		} finally {
			// The input stream is closed here, so callers hand over ownership of it, as
			// makeSignEnvFile does with its FileInputStream.
			streamClose(is);
			streamClose(os);
		}
		
		return buf;
	}

	/**
	 * Stream 닫기
	 * */
	public static void streamClose(Object obj) {
		// Null and objects that are neither InputStream nor OutputStream are ignored, and close
		// errors are swallowed.
		if (obj == null) return;

		try {
			if (obj instanceof InputStream) {
				((InputStream)obj).close();
			} else if (obj instanceof OutputStream) {
				((OutputStream)obj).close();
			}
		} catch (Exception ex ) {
			;
		}
	}

	/**
	 * 사용자 VID값과 해당 인증서를 대조, 검증하여 결과 반환함.
	 * */
	public static boolean verifyVID(X509Certificate userCert, byte[] userVID, String password) throws Exception {
		return VID.validCertVID(userCert, userVID, password.toCharArray());
	}

	/**
	 * 파일로 저장함.
	 * */
	private boolean writeData(byte[] tmpBuf, File file) throws IOException{
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// Writes the whole buffer at once. An IOException propagates after the stream is
			// closed, so true is the only value returned.
			os.write(tmpBuf);
			os.flush();
		} finally {
			streamClose(os);
		}
		
		return true;
	}

	public void makeSignEnvFile(String certificate, String privateKey, String password,
			String ldapData, String _inputPath, String _outputPath) {

		CMSMessage msg = new CMSMessage();
		msg.setFileMode();
		ByteArrayInputStream cr = null;
		ByteArrayInputStream fr = null;

		try {
			File input = null;
			String algo = "SHA256";
			String encAlg = "SEED";

			cr = new ByteArrayInputStream(Base64.decode(certificate));
			X509Certificate cert = getCertificate((InputStream)cr);
			streamClose(cr);
			// Setting cr and fr to null after closing makes the closes in the outer finally no-ops
			// on success, while an exception part-way still gets them closed.
			cr = null;

			fr = new ByteArrayInputStream(Base64.decode(privateKey));
			PrivateKey priKey;
			try {
			 priKey = getPrivateKey(fr, password);
			} finally {
				streamClose(fr);
				fr = null;
			}

			LDAPUtil ldap = new LDAPUtil();
			// The certificate fetched from LDAP is the envelope recipient; signing uses the
			// decoded certificate and key.
			X509Certificate cacert = ldap.getCertFromLDAP(ldapData);

			input = getFile(_inputPath, true);
			// The output file is recreated empty here, before any signing, so it already exists if
			// a later step fails.
			File output = getFile(_outputPath, false);

			msg.setFileName(input.getName());
			byte[] tmpBuf = readData(new FileInputStream(input));

			tmpBuf = msg.signedData(tmpBuf, cert, priKey, algo);

			// The name set on the message changes before enveloping: for an input named a.txt it
			// is a.txt while signing and a.txt.sig while enveloping.
			msg.setFileName(input.getName() + ".sig");
			tmpBuf = msg.envlopeData(tmpBuf, cacert, encAlg);

			this.writeData(tmpBuf, output);
		} catch (Exception e) {
			// Failures are printed and passed on as PKCS7Exception, so the caller sees them.
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		} finally {
			streamClose(cr);
			streamClose(fr);
		}
	}
}
