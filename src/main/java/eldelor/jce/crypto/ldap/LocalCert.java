/*
 * Keeps one X.509 certificate per DN on disk, under baseDir/certDN as signCert.der or kmCert.der.
 * load checks that the file exists, then parses it with the Eldelor provider. It returns null on
 * any problem, including a certificate outside its validity period. save fetches the certificate
 * for the DN from an LDAP server, picking signing or key-management use from certType, and writes
 * its encoding to that file.
 */
package eldelor.jce.crypto.ldap;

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
	public  static final int  SN_CERT                   = 1;
	public  static final int  KM_CERT                   = 2;
	public  String 			baseDir						= null;
	public  String			certDN						= null;
	public  String			certType					= null;
	
	public LocalCert( String basedir, String dn )
	{
		baseDir = basedir;
		certDN = dn;
		certType = "signCert.der";
	}
	
	public LocalCert( String basedir, String dn, int ctype )
	{
		baseDir = basedir;
		certDN = dn;
		// Any ctype other than SN_CERT, not only KM_CERT, selects the key-management file.
		certType = ( ctype == SN_CERT ? "signCert.der" : "kmCert.der" );
	}

	private Certificate getLocalCert( )
	{
		try
		{
			if( baseDir == null )
				return null;
			File file = new File( baseDir, certDN );
			if( !file.isDirectory() )
				return null;
			File certDir = new File( baseDir + "/" + certDN, certType  );
			if( !certDir.isFile() )
				return null;
			FileInputStream fs = new FileInputStream( certDir );
			byte[] cert;
			try
			{
				int size = fs.available();
				cert = new byte[size];
				fs.read( cert, 0, size );
			}
			finally
			{
				fs.close();
			}
			CertificateFactory certFact = CertificateFactory.getInstance("X509", "Eldelor");
			X509CertificateObject defaultCert = (X509CertificateObject)certFact.generateCertificate(new ByteArrayInputStream( cert ) );
			// if certificate is not valid, null.
			defaultCert.checkValidity( new Date() );
			return defaultCert;
		}
		catch (Exception ce)
		{
			SdkHelpers.printException( ce, new StringBuilder( "(EldeLor) Certificate Local Error: " ), System.err );
			return null;
		}
	}
	
	
	private boolean isLocalCert( )
	{
		try
		{
			if( baseDir == null )
				return false;
			File file = new File( baseDir, certDN );
			if( !file.isDirectory() )
				return false;
			File certDir = new File( baseDir + "/" + certDN, certType  );
			if( !certDir.isFile() )
				return false;
		}
		catch (Exception ce)
		{
			SdkHelpers.printException( ce, new StringBuilder( "(EldeLor) Certificate Local Error: " ), System.err );
			return false;
		}
		return true;
	}
	
	private boolean setLocalCert(Certificate cert)
	{
		String dirPath = baseDir + "/" + certDN; 
		if( dirPath == null )
			return false;
		try 
		{
			File newDir = new File( dirPath );
			boolean onlyDir = false;
			// Only the last directory level is created, so mkdir fails when baseDir itself is
			// missing and the method returns false.
			if( !newDir.isDirectory() )
			{
				onlyDir = newDir.mkdir();
				if( !onlyDir )
					return false;
			}
	
			byte buffer[] = cert.getEncoded();
			FileOutputStream out = new FileOutputStream( dirPath + "/" + certType );
			try
			{
				out.write(buffer, 0, buffer.length );
				out.close();
			}
			catch( Exception we )
			{
				out.close();
				new File( dirPath + "/" + certType ).delete();
				throw we;
			}
		} 
		catch( Exception ie ) 
		{
			SdkHelpers.printException( ie, new StringBuilder( "(EldeLor) Certificate not create : " ), System.err );
			return false;
		}
		return true;
	}
	
	
	public Certificate load( )
	{
		// load parses only when the file is present; getLocalCert then repeats the same checks.
		if( isLocalCert( ) )
			return getLocalCert( );
		else
			return null;
	}
	
	/**
	 * Returns the downloaded certificate once it is stored; any LDAP or file failure throws.
	 */
	public Certificate save( String url ) throws Exception
	{
		X509Certificate cert = null;
		DirContext ctx = null;
		try
		{
			ctx = LDAPUtil.createLDAP( url );
			// The boolean passed follows certType: it is true only for the signing file.
			if( certType.equals( "signCert.der" ) )
				cert = LDAPUtil.findCertificateForKeyUsageFromLDAP( ctx, certDN, true );
			else 
				cert = LDAPUtil.findCertificateForKeyUsageFromLDAP( ctx, certDN, false );
			if( cert == null )
				throw new Exception( "(EldeLor) Not found Cert from LDAP-Server." );
			// On success the context is closed here, before the file is written.
			LDAPUtil.closeLDAP( ctx );
			if( !setLocalCert( cert ) )
				throw new Exception( "(EldeLor) File Save Error." );
		}
		catch( Exception e )
		{
			KCaseLogging.print( e );
			if( ctx != null )
				LDAPUtil.closeLDAP( ctx );
			// Failures are logged, then rethrown as a plain Exception carrying only the message,
			// so callers lose the original type and cause.
			throw new Exception( e.getMessage() );
		}
		return cert;
	}
	
	
}
