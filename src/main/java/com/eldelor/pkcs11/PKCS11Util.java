/*
 * Static helpers that take a PKCS#11 module from choosing a token to a signing key and its
 * certificate, plus converters from encoded certificates to Java certificate objects. A caller can
 * call selectToken on a loaded Module, then openAuthorizedSession on the token it returns, then
 * selectKeyAndCertificate on that session. closeModule releases either the module or the session
 * afterwards. Login uses a supplied password or, if none is given, a Swing PIN dialog. Certificate
 * conversions report failure by returning null, except that byteArraytoX509CertificateObject lets
 * exceptions other than IOException through.
 */
package com.eldelor.pkcs11;

import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.x509.X509CertificateStructure;
import com.eldelor.pkcs11.objects.PrivateKey;
import com.eldelor.pkcs11.objects.X509PublicKeyCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import eldelor.jce.provider.x509.X509CertificateObject;

public class PKCS11Util {
	
	/**
	 * Parses the bytes through the platform X.509 CertificateFactory; returns null for null input
	 * and for any parse or provider failure, since every exception is swallowed.
	 */
	public static X509Certificate byteArraytoX509Certificate(byte[] certbytes) {
		X509Certificate x509Cert = null;
		
		if (certbytes != null) {
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
	
	        	ByteArrayInputStream bais = new ByteArrayInputStream(certbytes);
		
	        	x509Cert = (X509Certificate) cf.generateCertificate(bais);
			} catch (Exception e) {
			}
		}
		return x509Cert;
	}

	/**
	 * Reads one ASN.1 object from the bytes and wraps its X509CertificateStructure in the
	 * provider's certificate class; an IOException is printed and yields null, while other runtime
	 * exceptions propagate to the caller.
	 */
	public static X509CertificateObject byteArraytoX509CertificateObject(byte[] certbytes) {
		X509CertificateObject x509Cert = null;
		
	   try {
		   ASN1InputStream asn1is = new ASN1InputStream(certbytes);
		   X509CertificateStructure certstruct = X509CertificateStructure.getInstance(asn1is.readObject());
		   x509Cert = new X509CertificateObject(certstruct);
	   } catch (IOException ioe) {
		   ioe.printStackTrace();
	   }
		
		return x509Cert;
	}

	/**
	 * Accepts either a Module, which is finalized, or a Session, which is closed; null and other
	 * types are ignored, and any exception from the close is discarded, so cleanup does not
	 * interrupt the caller.
	 */
	public static void closeModule(Object openedModule) {
		if (openedModule != null) {
			try {
				if (openedModule instanceof Module) {
				((Module) openedModule).finalize(null);
				} else if (openedModule instanceof Session) {
				((Session) openedModule).closeSession();
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Opens an authorized session. If the token requires login, the user is logged in
	 * with the given password, or with a PIN entered in a dialog if no password is given.
	 * A token with a protected authentication path is logged in without a PIN.
	 * 
	 * @param   token               <code>Token</code> with which
	 *                              the new <code>Session</code> is created
	 * 
	 * @param   readWrite           <code>true</code> if a read-write
	 *                              <code>Session</code> is to be created, <code>false</code> 
	 *                              for read-only <code>Session</code>
	 *                              
	 * @param   password            Password of the user (if it can be specified in plain text, otherwise <code>null</code>)
	 *
	 * @return                      <code>Session</code> of the connection
	 *
	 * @exception java.lang.NullPointerException if <code>token</code> is <code>null</code>
	 * 
	 * @see com.eldelor.pkcs11.Module
	 */
	public static Session openAuthorizedSession(Token token, boolean readWrite, String password) {
		Objects.requireNonNull(token, "Argument \"token\" must not be null.");

		final Session session = token.openSession(true, readWrite, null, null);
		TokenInfo tokenInfo = token.getTokenInfo();        
		// When the token needs no login, the session is returned as opened, without
		// authentication.
		if (tokenInfo.isLoginRequired()) {
			// Login if needed
			if (tokenInfo.isProtectedAuthenticationPath()) {
				// There is a protected authentication path.
				// Try to do the login without password as PIN code.
				session.login(true, null);
			} else {				
				// An explicit password takes precedence; the dialog is shown only when password is
				// null, and it returns null on cancel.
				String pin = (password != null ? password : showPinDialog());
				if (pin == null) {
					// The session opened above is closed before throwing, so a cancelled PIN entry
					// does not leave it open.
					closeModule(session);
					throw new IllegalStateException("No PIN was entered.");
				}
				session.login(true, pin.toCharArray());  
				
			}             
		}

		return session;
	}

	/**
	 * Collects every private key matching keyTemplate, pairs each with a certificate of the same
	 * id, then picks one key. With exactly one key, that key is returned with its certificate,
	 * which may be null. With several keys, the first key whose certificate's public key equals
	 * that of x509certificate2 wins, and null is returned if none matches. x509certificate2 is
	 * read only in the several-keys case, where it must be non-null once a paired certificate
	 * parses.
	 */
	public static KeyAndCertificate selectKeyAndCertificate(
		    Session session,
		    PrivateKey keyTemplate,
		    X509Certificate x509certificate2,
		    boolean keyMode_) throws TokenException {
		Objects.requireNonNull(session, "Argument \"session\" must not be null.");
		Objects.requireNonNull(keyTemplate, "Argument \"keyTemplate\" must not be null.");

		final Vector keyList = new Vector(4);	// key list
		
		session.findObjectsInit(keyTemplate);
		// Fetches one object per call until the search returns an empty array; findObjectsFinal
		// must follow before the next findObjectsInit on this session.
		while(true) {
			com.eldelor.pkcs11.objects.Object[] keyObjs = session.findObjects(1);
			if (keyObjs.length <= 0) {
				break; 
	        	} else {
				keyList.addElement(keyObjs[0]);
			}
		}
		session.findObjectsFinal();
		
		//find certificate
		final Hashtable keyCertPairTable = new Hashtable(4);
		
		for (Enumeration e = keyList.elements();e.hasMoreElements();) {
			PrivateKey privatekey = (PrivateKey) e.nextElement();
			
			// find the private key's certificate
			byte[] keyid = privatekey.getId().getByteArrayValue();
			// When the id is left unset, the template does not restrict by id, so the loop below
			// must filter the results by comparing ids itself.
			X509PublicKeyCertificate certTemplate = new X509PublicKeyCertificate();
			// for "AEP" tokens the id is not set in the template; ids are compared below instead
			if (session.getModule().getInfo().getManufacturerID().indexOf("AEP") < 0) {
				certTemplate.getId().setByteArrayValue(keyid);
			}
			session.findObjectsInit(certTemplate);			
			com.eldelor.pkcs11.objects.Object[] certObjs = session.findObjects(1);
			if (certObjs.length > 0) {	// found
				if (session.getModule().getInfo().getManufacturerID().indexOf("AEP") >= 0) {
					// Steps through the found certificates one at a time until one carries the
					// key's id; if none does, the key gets no entry in the table.
					while (certObjs.length > 0) {
						X509PublicKeyCertificate cert = (X509PublicKeyCertificate) certObjs[0]; 
						byte[] keyid2 = cert.getId().getByteArrayValue();

						if (Arrays.equals(keyid2, keyid)) {
							keyCertPairTable.put(privatekey, cert);				
							break;
						} else {
							certObjs = session.findObjects(1);
						}
					}
				} else {
					// Only the first certificate returned for the key's id is taken; any further
					// certificates with that id are ignored.
					keyCertPairTable.put(privatekey, certObjs[0]);
				}	
			}
			// Ends each per-key search so that the next iteration can start a new one on the same
			// session.
			session.findObjectsFinal();
		}

		PrivateKey signatureKey = null;	
		X509PublicKeyCertificate signatureKeyCert = null;
		

		String privateKeyItem = null;
		if (keyList.size() == 0) {
			signatureKey = null;
			signatureKeyCert = null ;			
		} else if (keyList.size() == 1) {
			signatureKey = (PrivateKey) keyList.elementAt(0);
			long objectHandle = signatureKey.getObjectHandle();
			signatureKeyCert = (X509PublicKeyCertificate) keyCertPairTable.get(signatureKey);

			privateKeyItem = String.valueOf(objectHandle);
		} else {
			for (Enumeration e = keyList.elements(); e.hasMoreElements();) {
				com.eldelor.pkcs11.objects.Object obj = (com.eldelor.pkcs11.objects.Object) e.nextElement();
				long objectHandle = obj.getObjectHandle();
				X509PublicKeyCertificate cert = (X509PublicKeyCertificate) keyCertPairTable.get(obj);
				// choose first private key
				if (privateKeyItem == null && (cert != null || !e.hasMoreElements())) {					
					privateKeyItem = String.valueOf(objectHandle);
				}
				
				if (cert != null) {
					Certificate x509cert = PKCS11Util.toString(cert);

                                	// Matching here is by public key, not by id. For example, with
                                	// three keys where only the second key's certificate has the
                                	// same public key as x509certificate2, the second key is
                                	// returned. Keys without a paired certificate, or whose
                                	// certificate does not parse, are skipped.
                                	if (x509cert != null && x509cert.getPublicKey().equals(x509certificate2.getPublicKey())) {
                                        	signatureKeyCert = cert;
                                        	signatureKey = (PrivateKey) obj;

						break;
                                	}
				}
			}
		}

		// A null result means either that no key matched the template or that, with several keys,
		// none matched by public key.
		return  signatureKey != null ? new KeyAndCertificate(signatureKey, signatureKeyCert) : null ;
	}

	/**
	 * Returns the token only when getSlotList(true) yields exactly one slot; for zero or several
	 * slots it returns null, so this method never chooses among multiple tokens.
	 */
	public static Token selectToken(Module pkcs11Module) {
		Objects.requireNonNull(pkcs11Module, "Argument \"pkcs11Module\" must not be null.");

		Slot[] slots = pkcs11Module.getSlotList(true);
		int slot_num = slots.length;
		Token[] tokens = new Token[slot_num];

	        final Hashtable tokenListElements = new Hashtable(slot_num);

		for (int i = 0; i < slots.length; i++) {
			tokens[i] = slots[i].getToken();
			TokenInfo tokeninfo = tokens[i].getTokenInfo();
			long tokenid = tokens[i].getTokenID();
			tokenListElements.put(new Long(tokenid), tokens[i]);
		}

		Token retToken = null;

		String tokenItem = null;

		if (slot_num == 0) {
		} else if (slot_num == 1) {
			long tokenid = tokens[0].getTokenID();
			tokenItem = String.valueOf(tokenid);
			retToken = tokens[0];
		}

		return retToken;
	}

	/**
	 * Shows a modal OK/Cancel dialog with a password field; returns the typed characters as a
	 * String on OK, and null when the dialog is cancelled or closed.
	 */
	private static String showPinDialog() {
		final JPasswordField pinField = new JPasswordField(8);

		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		jp.add(new JLabel("PIN \u8e30\ub34a\uc0c7\u745c\ufffd \ufffd\uc5ef\ufffd\uc830 \ufffd\ube2f\ufffd\ub597\ufffd\ub586\ufffd\uc282"));
		jp.add(new JLabel(" "));
		jp.add(pinField);

		int result = JOptionPane.showConfirmDialog(null, jp, "PIN \u8e30\ub34a\uc0c7 \ufffd\uc5ef\ufffd\uc830", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			return new String(pinField.getPassword());
		} else {
			return null;
		}
	}

	public static Hashtable mechansimCodes_;

	/**
	 * Decodes the certificate object's stored value bytes into a java.security Certificate through
	 * the X.509 CertificateFactory; returns null for null input or when decoding fails, because
	 * every exception is swallowed.
	 */
	public static Certificate toString(X509PublicKeyCertificate cert) {
		Certificate x509cert = null;

		if (cert != null) {
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
		
	        	ByteArrayInputStream bais = new ByteArrayInputStream(cert.getValue().getByteArrayValue());
			
	        	x509cert = cf.generateCertificate(bais);
			} catch (Exception e) {
			}
		}

		return x509cert;
	}

	

}
