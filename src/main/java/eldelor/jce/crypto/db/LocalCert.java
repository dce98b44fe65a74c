/*
 * Keeps a certificate as a DER file in a folder named by certDN under baseDir, fetching it from an
 * LDAP directory when asked. The constructor picks the file name, signCert.der or kmCert.der, and
 * save reuses that choice to pick the key usage for the LDAP lookup. load checks that the folder
 * and file exist, parses the bytes and rejects a certificate outside its validity period. save
 * looks the certificate up, closes the connection and writes its encoding to the same path.
 */
package eldelor.jce.crypto.db;

import com.eldelor.KCaseLogging;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.naming.directory.DirContext;

import eldelor.jce.provider.x509.X509CertificateObject;

public class LocalCert
{
	 public static final int SN_CERT = 1;
	 public static final int KM_CERT = 2;

	 public String baseDir = null;
	 public String certDN = null;
	 public String certType = null;

	 public LocalCert(String baseDir, String certDN)
	 {
		 this.baseDir = baseDir;
		 this.certDN = certDN;
		 this.certType = "signCert.der";
	 }

	 public LocalCert(String baseDir, String certDN, int certType)
	 {
		 this.baseDir = baseDir;
		 this.certDN  = certDN;
		 // Any value other than SN_CERT, including KM_CERT or an unknown number, selects
		 // kmCert.der.
		 this.certType = certType == SN_CERT?"signCert.der":"kmCert.der";
	 }
	 
	 private Certificate getLocalCert()
	 {
		 try {
			 if (baseDir == null) return null;
			 // A missing folder or file returns null without logging; only exceptions are logged.
			 if (!new File(baseDir, certDN).isDirectory()) return null;
			 
			 File certFile = new File(baseDir + "/" + certDN, certType);
			 if (!certFile.isFile()) return null;

			 FileInputStream f_in = new FileInputStream(certFile);
			 byte[] b_in;
			 try {
				 b_in = new byte[f_in.available()];
				 f_in.read(b_in, 0, b_in.length);
			 } finally {
				 f_in.close();
			 }

			 ByteArrayInputStream bis = new ByteArrayInputStream(b_in);

			 CertificateFactory cf = CertificateFactory.getInstance("X509", "Eldelor");
			 X509CertificateObject cert = (X509CertificateObject)cf.generateCertificate(bis);
			 // checkValidity throws if the current time is outside the certificate's validity
			 // period, and the catch turns that, like parse and I/O errors, into a logged null.
			 cert.checkValidity(new Date());

			 return cert;
		 } catch (Exception e) {
			 SdkHelpers.printException(e, new StringBuilder("(EldeLor) Certificate Local Error: "), System.err);
			 return null;
	     }
	 }
	 
	 private boolean isLocalCert()
	 {
		 try {
			 if (baseDir == null) return false;
			 if (!new File(baseDir, certDN).isDirectory()) return false;
			 
			 File certFile = new File(baseDir + "/" + certDN, certType);
			 if (!certFile.isFile()) return false;
			 
			 return true;
		 } catch (Exception e) {
			 SdkHelpers.printException(e, new StringBuilder("(EldeLor) Certificate Local Error: "), System.err);
			 return false;
	     }
	 }
	 
	 private boolean setLocalCert(Certificate cert)
	 {
		 String path = baseDir + "/" + certDN;
		 if (path == null) return false;
			
		 try {
			 File mdir = new File(path);
			 if (!mdir.isDirectory()) {
		    	// mkdir creates only the last level, so baseDir must already exist or saving
		    	// fails.
		    	if (!mdir.mkdir()) return false;
		     }
			 byte[ ] byteCert = cert.getEncoded(); // encoded form of the certificate
			 FileOutputStream f_out = new FileOutputStream(path + "/" + certType);
			 boolean written = false;
			 try {
				 f_out.write(byteCert, 0, byteCert.length);
				 written = true;
			 } finally {
				 f_out.close();
				 // If write threw, the partly written file is deleted here and the exception
				 // reaches the catch, which returns false.
				 if (!written) new File(path, certType).delete();
			 }
			 return true;
	     } catch (Exception e) {
			 SdkHelpers.printException(e, new StringBuilder("(EldeLor) Certificate not create : "), System.err);
			 return false;
	     }
	 }
	 
     public Certificate load() {
    	 if (isLocalCert())
    	 {
    		 return getLocalCert();
    	 }
    	 return null;
     }
     
	 public Certificate save(String url) throws Exception
	 {
		 DirContext ctx = null;
		 try {
			 ctx = LDAPUtil.createLDAP(url);
			 X509Certificate cert = null;
			
			 // A signing-certificate object calls the lookup with true, any other type with false.
			 if (this.certType.equals("signCert.der"))
			 {
				 cert = LDAPUtil.findCertificateForKeyUsageFromLDAP(ctx, certDN, true);
			 } else {
				 cert = LDAPUtil.findCertificateForKeyUsageFromLDAP(ctx, certDN, false);
			 }

			 if (cert == null){
				 throw new Exception("(EldeLor) Not found Cert from LDAP-Server.");
			 }
		 
			 LDAPUtil.closeLDAP(ctx);
			 
			 if (!setLocalCert(cert))	throw new Exception("(EldeLor) File Save Error.");
			 
			 return cert;
		 } catch (Exception e) {
			 KCaseLogging.print(e);
			 
			 if (ctx != null) LDAPUtil.closeLDAP(ctx);
			 // The rethrown exception keeps only the message; the original type and stack trace
			 // are only logged above.
			 throw new Exception(e.getMessage());
		 }
     }
}
