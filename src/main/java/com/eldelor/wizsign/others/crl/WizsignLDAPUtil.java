/*
 * Static helpers that open a Novell LDAP connection from an ldap URL, split such URLs into a
 * server prefix and an entry DN, and read a CRL or a certificate list from one directory entry.
 * createLDAP_wizsign reads host and port from the same URL shape that the split methods take
 * apart. The find methods do a base-scope search on a DN, take the first attribute whose name
 * matches a fixed set of spellings, and parse its binary values with the "Eldelor" X.509
 * CertificateFactory. Failures are rethrown as Exception with a prefixed message, after an error
 * code is recorded in JCEUtil unless one is already pending.
 */
package com.eldelor.wizsign.others.crl;

import helper.StringBuilderHelper;

import com.eldelor.KCaseLogging;
import com.eldelor.wizsign.sdk.SdkHelpers;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import eldelor.jce.util.JCEUtil;

import lombok.SneakyThrows;

public class WizsignLDAPUtil {
    
    private static final int MAX_DIRCONTEXT_NO = 10;

    // ------------------------------------------------------------------
    // Get LDAP handles
    // ------------------------------------------------------------------
    @SneakyThrows
    public static void createLDAP_wizsign(LDAPConnection connection, String url,
        String ldapServerID, String ldapServerPass) {

        // Connects the caller-supplied connection to the host and port taken from url, and binds
        // with LDAP v3 only when both ID and password are non-null; otherwise the connection is
        // left unbound. @SneakyThrows lets the wrapped checked Exception escape without a throws
        // clause.
        try {
            String ldapURL = url;

            String [] division = new String[3];
            StringTokenizer tokenizer = new StringTokenizer(ldapURL, "/");
            division[0] = (String)tokenizer.nextElement();
            division[1] = (String)tokenizer.nextElement();

            // IP와 포트번호을(를) 나눈다	
            tokenizer = new StringTokenizer(division[1], ":");
            // Splitting "h:389" on ":" gives ip "h" and portNumber "389"; a host without a port
            // throws NoSuchElementException and a non-numeric port makes parseInt throw
            // NumberFormatException, both wrapped below.
            String ip = (String)tokenizer.nextElement();
            String portNumber = (String)tokenizer.nextElement();
            // The host string passes through ServerSetting.host before connect is called.
            connection.connect(app.config.ServerSetting.host(ip), Integer.parseInt(portNumber) );
            
            if(ldapServerID != null && ldapServerPass != null)
            {
                connection.bind( LDAPConnection.LDAP_V3, ldapServerID, ldapServerPass); 
            }
        } catch (Exception e) {
            // Code 50032 is recorded only when no earlier code is pending, so a more specific code
            // set before the failure is kept.
            if(JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50032");
            throw new Exception(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor) LDAPUtil : createLDAP's LDAP initialize failed    ")));
        }   
    }   
    
    public void closeLDAP()
    {
    }

    public void closeDirContexts()
    {
    }

    // ------------------------------------------------------------------
    // Division ldap url
    // ------------------------------------------------------------------
    public static String[] divisionFromLDAPUrl_wizsign(String ldapURL)
    {
        // Splits an LDAP URL into the part up to and including the last '/' and the DN after it,
        // without any '?' query; an http URL comes back whole in slot 0 with slot 1 null, and any
        // other or null URL yields null.
        String [] division = null;
        try {
            if(ldapURL != null && (ldapURL.startsWith("ldap") || ldapURL.startsWith("LDAP"))) {
                division = new String[2];
                StringTokenizer tokenizer = new StringTokenizer(ldapURL, "/");
                while(tokenizer.hasMoreElements()) {
                    division[1] = (String)tokenizer.nextElement();
                }
                division[0] = ldapURL.substring(0,ldapURL.indexOf(division[1]));

                // Only the text before the first '?' is kept, so "cn=A?x" becomes "cn=A".
                tokenizer = new StringTokenizer( division[1], "?");
                if( tokenizer.hasMoreElements()) {
                    division[1] = (String)tokenizer.nextElement();
                }
            } else if(ldapURL != null && ldapURL.startsWith("http")) {
                division = new String[2];
                division[0] = ldapURL;
            }
            
        } catch (Exception e) {
            throw e;
        }

        return division;
    }

    
    // wizsign ///////////////////////////////////
    public static String[] divisionFromLDAPUrl_wizsign(String ldapURL, Hashtable divisionInfo)
    {
        // Same split as the one-argument overload, followed by optional substitutions from
        // divisionInfo and a decoding step.
        String [] division = null;
        try {
            if(ldapURL != null && (ldapURL.startsWith("ldap") || ldapURL.startsWith("LDAP"))) {
                division = new String[2];
                StringTokenizer tokenizer = new StringTokenizer(ldapURL, "/");
                while(tokenizer.hasMoreElements()) {
                    division[1] = (String)tokenizer.nextElement();
                }
                division[0] = ldapURL.substring(0,ldapURL.indexOf(division[1]));

                tokenizer = new StringTokenizer( division[1], "?");
                if( tokenizer.hasMoreElements()) {
                    division[1] = (String)tokenizer.nextElement();
                }
  
                // divisionInfo maps a prefix or a DN to a replacement; each slot is looked up on
                // its own and left as is when the map has no entry for it.
                if( divisionInfo != null ) {
                     String tmpInfo = null;
                     tmpInfo = (String)divisionInfo.get(division[0]);
                     if( tmpInfo != null )
                         division[0] = tmpInfo;

                     tmpInfo = (String)divisionInfo.get(division[1]);
                     if( tmpInfo != null )
                         division[1] = tmpInfo;
                }
                
                // For a prefix ending in JP/ or jp/ the DN is URL-decoded after substitution, so a
                // replacement from divisionInfo is decoded too; the one-argument URLDecoder.decode
                // uses the platform default charset and turns '+' into a space.
                if (division[0].endsWith("JP/") || division[0].endsWith("jp/"))
                    division[1] = URLDecoder.decode(division[1].toString());
            } else if(ldapURL != null && ldapURL.startsWith("http")) {
                division = new String[2];
                division[0] = ldapURL;
            }       
        } catch (Exception e) {
            throw e;
        }  
        
        return division;
    }        
    // wizsign ///////////////////////////////////
    
    
    // ------------------------------------------------------------------
    // Function related to certificates
    // ------------------------------------------------------------------
    /**
     * It finds the CRL of the given DN in the LDAP server and stores it in crls[0].
     * @param connection LDAP connection
     * @param dn Key value
     * @param bSOFT true to look for the authority revocation list, false for the certificate revocation list
     * @param crls receives the found CRL at index 0
     * @throws Exception it occurs with fail to find CRL
     */
    @SneakyThrows
    public static void findCRLFromLDAP_wizsign(LDAPConnection connection, String dn, boolean bSOFT, X509CRL[] crls) 
    {
        // The result comes back through crls[0], so the caller must pass a non-null array with at
        // least one slot.
        try {
            if (dn == null) {
                // Code 20007 set here survives the outer catch, which sets 50055 only when no code
                // is pending.
                JCEUtil.setErrorcode("20007"); 
                throw new Exception ("(EldeLor) findCRLFromLDAP's CRL DN is null");
            }
            
            // LDAP에서 CRL을 찾는다.
            KCaseLogging.println("findCRLFromLDAP(DirContext dirContext, String dn, boolean isRoot) ===> find DN : "+ dn );
                 
            // Base scope with filter Objectclass=* reads just the entry named by dn, with all
            // attributes (null list) and their values (typesOnly false).
            LDAPSearchResults  searchRet = connection.search( dn, LDAPConnection.SCOPE_BASE, "Objectclass=*", null, false );
            LDAPEntry ldForCRL = null;
            try {
                // Only the first returned entry is used; a failed search such as a missing entry
                // surfaces from next() as LDAPException.
                ldForCRL = searchRet.next();
            } catch ( LDAPException e) {
                throw e;
            }
            
            byte [][] byCRLs = null;
            // Attribute names are compared case-sensitively against the listed spellings, with or
            // without the ;binary option, and the first match ends the loop.
            for (Iterator i=ldForCRL.getAttributeSet().iterator(); i.hasNext();) {
                LDAPAttribute eachAttributes = (LDAPAttribute)i.next();
                String attributeName = eachAttributes.getName();
                // bSOFT selects the authority revocation list instead of the certificate
                // revocation list.
                if (bSOFT) {
                    if (attributeName.equals("authorityrevocationlist") || attributeName.equals("authorityrevocationlist;binary") ||
                            attributeName.equals("authorityRevocationlist") || attributeName.equals("authorityRevocationlist;binary") ||
                            attributeName.equals("authorityRevocationList") || attributeName.equals("authorityRevocationList;binary") ) {
                        byCRLs = eachAttributes.getByteValueArray();
                        break;
                    }
                } else {
                    if (attributeName.equals("certificaterevocationlist") || attributeName.equals("certificaterevocationlist;binary") ||
                            attributeName.equals("certificateRevocationList") || attributeName.equals("certificateRevocationList;binary")) {
                        byCRLs = eachAttributes.getByteValueArray();
                        break;
                    }
                }
            }
                
            if (byCRLs == null) {
                JCEUtil.setErrorcode("50060"); 
                throw new Exception ("(EldeLor) findCRLFromLDAP's Not found CRL in directory server");
            }
            
            // The "Eldelor" provider must be registered. Otherwise getInstance throws
            // NoSuchProviderException, which is wrapped below.
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "Eldelor");
            // Only the first value of the matched attribute is parsed; any further CRL values are
            // ignored.
            crls[0] = (X509CRL) factory.generateCRL(new ByteArrayInputStream(byCRLs[0]));
            
            if (crls == null) {
                JCEUtil.setErrorcode("50055"); 
                throw new Exception ("(EldeLor) findCRLFromLDAP's no appropriate CRL at directory server");
            }
        } catch( Exception e ){
            if(JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50055");
            throw new Exception(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor) LDAPUtil : findCRLFromLDAP process error    ")));
        } 
    }       
    
    /**
     * It finds Certificate List in LDAP server.
     * @param connection LDAP connection
     * @param dn Key value
     * @return array type certificate
     * @throws Exception 
     */
    @SneakyThrows
    public static X509Certificate[] findCertificatesFromLDAP_wizsign(LDAPConnection connection, String dn)
    {
        // Unlike the CRL lookup, this returns every value of the first matching certificate
        // attribute, one X509Certificate per value.
        try {     
            if(dn == null) {
                JCEUtil.setErrorcode("20007");
                throw new Exception("(EldeLor) findCertificatesFromLDAP's certificate DN is null");
            }
                
            KCaseLogging.println("<<ELDELOR>> findCertificatesFromLDAP");
            KCaseLogging.println("<<ELDELOR>> DN :: " + dn);
               
            String userCertificate = null;
            LDAPSearchResults  searchRet = connection.search( dn, LDAPConnection.SCOPE_BASE, "Objectclass=*", null, false );
            LDAPEntry ldForCRL = null;
            try {
                ldForCRL = searchRet.next();
            } catch ( LDAPException e) {
                throw e;
            }
            byte [][] byCertificates = null;
            for (Iterator i=ldForCRL.getAttributeSet().iterator();i.hasNext();) {
                LDAPAttribute eachAttributes = (LDAPAttribute)i.next();
                userCertificate = eachAttributes.getName();
                // Accepted names cover cACertificate and userCertificate in several spellings,
                // with or without ;binary; when none match, byCertificates stays null and reading
                // its length throws, ending in the wrapped error with code 50033.
                if (
                    userCertificate.equals("cACertificate") || userCertificate.equals("cacertificate;binary") ||
                    userCertificate.equals("cACertificate;binary") || userCertificate.equals("usercertificate") ||
                    userCertificate.equals("usercertificate;binary") || userCertificate.equals("caCertificate") ||
                    userCertificate.equals("userCertificate") || userCertificate.equals("userCertificate;binary")) {
                    byCertificates = eachAttributes.getByteValueArray();
                    break;
                }
                
            }
                                               
            int numberOfAttributes = byCertificates.length;
            X509Certificate [] x509s = new X509Certificate[numberOfAttributes];

            for(int i=0; i<numberOfAttributes; i++) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509", "Eldelor");
                // A null value leaves a null slot, so the returned array has the length of the
                // value list but may hold nulls.
                if(byCertificates[i] != null)  
                    x509s[i] = (java.security.cert.X509Certificate) factory.generateCertificate(new ByteArrayInputStream(byCertificates[i]));
            }   

            return x509s;
        }  catch (Exception e) {
            if(JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50033");
            throw new Exception(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor) LDAPUtil :  findCertificatesFromLDAP's process error    ")));
        } 
    }
}
