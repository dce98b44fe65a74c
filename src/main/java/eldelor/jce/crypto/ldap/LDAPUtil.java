/*
 * Reads certificates, CRLs and ARLs from LDAP directories through JNDI and uses them to check
 * X.509 certificates. Contexts are opened after the URL's host is passed through
 * ServerSetting.host. A certificate's distribution point is split into a server URL and an entry
 * DN, and the caller's context is reused when its provider URL equals that server; otherwise a
 * temporary context is opened and later closed. Attribute values are read under several name
 * spellings and the first name that yields values wins; most find methods parse only the first
 * value. The private chain checks go from one certificate's validity, CRL and signature up through
 * issuers fetched by issuer DN until a self-issued certificate is reached. Failures are recorded
 * as error codes through JCEUtil, where catch blocks keep any code already set, and surface as
 * NamingException, false or null.
 */
package eldelor.jce.crypto.ldap;

import app.config.ServerSetting;
import com.eldelor.KCaseLogging;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;

/**
 * The static methods share no state; an instance only keeps a fixed list of open contexts that
 * getCertFromLDAP fills and reuses and closeDirContexts releases.
 */
public class LDAPUtil {
  private static final int MAX_DIRCONTEXT_NO = 10;
  /**
   * Filled from slot 0 upward by addDirContext with no gaps, so the first null slot ends the used
   * part, and closeDirContexts stops there. Once all ten slots are taken, further contexts are not
   * stored.
   */
  private DirContext[] m_dircontexts = new DirContext[MAX_DIRCONTEXT_NO];
  

  /**
   * Walks every value of every attribute of entry dn without keeping or returning any of them; any
   * failure, such as an unknown entry, is printed to standard error instead of thrown.
   */
  public static void attributesFromLDAP(DirContext dirContext, String dn) {
    Attributes attributes=null;

    try {

     attributes = dirContext.getAttributes(dn);
      NamingEnumeration ae = attributes.getAll();
      while (ae.hasMoreElements()) {
        Attribute attr = (Attribute) ae.nextElement();

        for (NamingEnumeration ne = attr.getAll(); ne.hasMoreElements();) {
          Object o = ne.nextElement();
        }
      }

    } catch (Exception e) {
      System.err.println("(EldeLor) attributesFromLDAP's Problem getting attribute: " + e);
    }
  }

  /*************************************************
   *  dp에서 파싱해서 다른 LDAP과 연결
   ************************************************/
  public static DirContext changedContextFromDP(DirContext dirContext, Certificate certificate) {
    // A null result covers three cases: the certificate has no usable distribution point, its
    // server is the one dirContext already points at, or opening the other server failed. A
    // non-null context is new and the caller must close it.
    boolean connected = false;
    DirContext otherDirContext = null;

    // This cast is outside any try, so a certificate that is not an X509CertificateObject throws
    // ClassCastException to the caller.
    X509CertificateObject x509v3Certificate = (X509CertificateObject) certificate;
    String dp = x509v3Certificate.getDistributionPoint();
    // url[0] is the server part with its trailing slash and url[1] the entry DN, as split by
    // divisionFromLDAPUrl.
    String[] url = divisionFromLDAPUrl(dp);
    if (url == null)
      return null;
    
    // A match means dirContext can serve the lookup itself, so no context is opened and null is
    // returned.
    if (compareLDAPUrl(dirContext, url[0]))
      connected = true;

    if (connected == false) {
     try {
        // Any failure is swallowed, leaving otherDirContext null.
        otherDirContext = createLDAP(url[0]);
      } catch (Exception e) {
      }
    }
    return otherDirContext;

  }

  /*************************************************
   *  연결 닫기
   ************************************************/
  public static void closeLDAP(DirContext dirContext) {
    // Errors from close, including a NullPointerException for a null context, are printed rather
    // than thrown, so cleanup paths can call this without a further try.
    try {
      dirContext.close();
    } catch (Exception se) {
      System.err.println("(EldeLor) LDAPUtil : closeLDAP process error    " + se);
    }
  }

  /*************************************************
   *  DirContext와 LDAP URL 비교
   ************************************************/
  public static boolean compareLDAPUrl(DirContext dirContext, String urlFromUI) {
    // Both sides go through the same host rewrite: the create methods stored PROVIDER_URL after
    // ldapUrl, and urlFromUI passes through it here, so a distribution-point URL matches a context
    // opened from that same URL. The comparison is exact, so a trailing slash on one side only
    // gives false. A null context, a missing PROVIDER_URL or any other exception also gives false.
    try {
      Hashtable env = dirContext.getEnvironment();
      if (((String) env.get(Context.PROVIDER_URL)).equals(ldapUrl(urlFromUI)))
        return true;
    } catch (Exception e) {
    }
    return false;
  }

  /** The LDAP URL with its host passed through ServerSetting.host (scheme, port and DN kept). */
  private static String ldapUrl(String url) {
    int start = url == null ? -1 : url.indexOf("://");
    if (start < 0) return url;
    int end = start + 3;
    while (end < url.length() && url.charAt(end) != ':' && url.charAt(end) != '/') end++;
    return url.substring(0, start + 3) + ServerSetting.host(url.substring(start + 3, end)) + url.substring(end);
  }

  /**
   * Opens a context on the fixed default server with its host rewritten by ldapUrl; unlike the
   * createLDAP overloads it sets no referral mode and logs nothing.
   */
  public static DirContext createDefaultLDAP() throws NamingException {
    try {
      // Configure JNDI environment
      Hashtable environment = new Hashtable();
      environment.put(Context.INITIAL_CONTEXT_FACTORY,
          "com.sun.jndi.ldap.LdapCtxFactory");      
      environment.put(Context.PROVIDER_URL,
          ldapUrl("ldap://203.0.113.10:389/"));
      return new InitialDirContext(environment);
    } catch (Exception e) {
      // The error code is recorded only while JCEUtil holds none, so an earlier, more specific
      // code survives; the cause is kept only as text in the NamingException message.
      if(JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50032");
      throw new NamingException("(EldeLor) LDAPUtil : createDefaultLDAP's LDAP initialize failed    "+e.toString());
    }
  }

 /**
  * Uses the JDK LDAP context factory with no bind credentials and referrals set to follow, so
  * server referrals are chased instead of being reported as exceptions.
  */
 public static DirContext createLDAP(String LDapUrl) throws NamingException {
    try {
      KCaseLogging.println("URL : "+LDapUrl);
      // Configure JNDI environment
      Hashtable environment = new Hashtable();
      environment.put(Context.INITIAL_CONTEXT_FACTORY,
          "com.sun.jndi.ldap.LdapCtxFactory");
      // A null URL reaches Hashtable.put unchanged and makes it throw NullPointerException, which
      // the catch turns into a NamingException.
      environment.put(Context.PROVIDER_URL, ldapUrl(LDapUrl));      
      environment.put(Context.REFERRAL, "follow");      
      return new InitialDirContext(environment);
    } catch (Exception e) {
      if(JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50032");
      throw new NamingException("(EldeLor) LDAPUtil : createLDAP's LDAP initialize failed    "+e.toString());
    }
 }
  
  /**
   * Same as the one-argument form, but the caller names the initial context factory class; a
   * factory that cannot be loaded fails inside InitialDirContext and is rethrown as
   * NamingException.
   */
  public static DirContext createLDAP(String LDapUrl, String ldapFactory) throws NamingException {
    try {
      KCaseLogging.println("URL : "+LDapUrl);
      // Configure JNDI environment
      Hashtable environment = new Hashtable();
      environment.put(Context.INITIAL_CONTEXT_FACTORY,
          ldapFactory);
      environment.put(Context.PROVIDER_URL, ldapUrl(LDapUrl));      
      environment.put(Context.REFERRAL, "follow");      
      return new InitialDirContext(environment);
    } catch (Exception e) {
      if(JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50032");
      throw new NamingException("(EldeLor) LDAPUtil : createLDAP's LDAP initialize failed    "+e.toString());
    }
 }

  /**
   * Binds as ldapBindDN only when both the DN and the password are non-null; if either is null, no
   * credentials are put in the environment. This overload does not log the URL.
   */
  public static DirContext createLDAP(String LDapUrl, String ldapBindDN, String ldapBindPass) throws NamingException {
    try {
      // Configure JNDI environment
      Hashtable environment = new Hashtable();
      environment.put(Context.INITIAL_CONTEXT_FACTORY,
          "com.sun.jndi.ldap.LdapCtxFactory");      
      environment.put(Context.PROVIDER_URL, ldapUrl(LDapUrl));
      environment.put(Context.REFERRAL, "follow");
      if (ldapBindDN != null && ldapBindPass != null) {
        environment.put(Context.SECURITY_PRINCIPAL, ldapBindDN);
        environment.put(Context.SECURITY_CREDENTIALS, ldapBindPass);
      }
      return new InitialDirContext(environment);
    } catch (Exception e) {
      if(JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50032");
      throw new NamingException("(EldeLor) LDAPUtil : createLDAP's LDAP initialize failed    "+e.toString());
    }
  }

  public static String[] divisionFromLDAPUrl(String urlFromUI) {

    String[] url = null;
    try {
      // Only all-lowercase or all-uppercase ldap prefixes match; an ldaps URL also starts with
      // ldap and takes this branch.
      if (urlFromUI != null &&(urlFromUI.startsWith("ldap") || urlFromUI.startsWith("LDAP"))) {

        url = new String[2];
        //1. URL , dn 분리
        StringTokenizer st1 = new StringTokenizer(urlFromUI, "/");

        // Keeps overwriting url[1], so after the loop it holds the last slash-separated token.
        while (st1.hasMoreElements()) {
          url[1] = (String) st1.nextElement();
        }
        //2. URL값 추출
        url[0] = urlFromUI.substring(0, urlFromUI.indexOf(url[1]));
        //3. CRL DN값 파싱

        StringTokenizer st2 = new StringTokenizer(url[1], "?");

        // A DN without '?' is kept whole; with one, the attribute name and other query parts after
        // it are dropped.
        if (st2.hasMoreElements()) {
          url[1] = (String) st2.nextElement();

        }
        return url;
      }
      // An http URL is not split and url[1] stays null, so a later CRL search on it throws for the
      // null DN.
      if (urlFromUI != null && urlFromUI.startsWith("http")) {
        url = new String[2];

        url[0] = urlFromUI;
        url[1] = null;
        return url;
      }
    } catch (Exception e) {

    }
    // An exception while splitting is swallowed, and the array built so far, possibly partly
    // filled, is returned.
    return url;
  }

  /**
   * Same split as the one-argument form, followed by optional rewriting: ldapURLMapping is looked
   * up with the server part and with the DN, and any value found replaces that part. Keys must
   * match the parsed text exactly, including the trailing slash of url[0].
   */
  public static String[] divisionFromLDAPUrl(String urlFromUI, Hashtable ldapURLMapping) {

    String[] url = null;
    try {
      if (urlFromUI != null &&(urlFromUI.startsWith("ldap") || urlFromUI.startsWith("LDAP"))) {
        url = new String[2];
        //1. URL , dn 분리
        StringTokenizer st1 = new StringTokenizer(urlFromUI, "/");

        while (st1.hasMoreElements()) {
          url[1] = (String) st1.nextElement();
        }
        //2. URL값 추출
        url[0] = urlFromUI.substring(0, urlFromUI.indexOf(url[1]));
        //3. CRL DN값 파싱

        StringTokenizer st2 = new StringTokenizer(url[1], "?");

        if (st2.hasMoreElements()) {
          url[1] = (String) st2.nextElement();
        }

        if (ldapURLMapping != null) {
          String newServerName = (String) ldapURLMapping.get(url[0]);
          if (newServerName != null)
            url[0] = newServerName;

          newServerName = (String) ldapURLMapping.get(url[1]);
          if (newServerName != null)
            url[1] = newServerName;
        }

        // When the server part, possibly remapped, ends in JP/ or jp/, the DN is URL-decoded, so
        // %2C becomes a comma and + becomes a space.
        if (url[0].endsWith("JP/") || url[0].endsWith("jp/")) {
          url[1]= java.net.URLDecoder.decode(url[1].toString());
        }

        return url;
      }
      if (urlFromUI != null && urlFromUI.startsWith("http")) {
        url = new String[2];

        // url[1] stays null from array creation.
        url[0] = urlFromUI;
        return url;
      }
    } catch (Exception e) {
      System.err.println("(EldeLor) LDAPUtil : divisionFromLDAPUrl's process Error");
    }
    return url;
  }

  /*************************************************
   *  LDAP에서 CRL 찾기 ( ARL= NULL)
   ************************************************/
  public static X509CRL[] findCRLFromLDAP(DirContext dirContext, String dn) throws NamingException {
    // Tries ten attribute names in a fixed order, authority lists before certificate lists, each
    // in several spellings with and without ;binary. It keeps the first that searchLDAP returns
    // non-null. Only value 0 is parsed; the returned array has the length of the value array, with
    // later slots null.
    try {
      // The NamingException thrown here is caught by this method's own catch and rewrapped; its
      // error code survives because the catch records one only while none is set.
      if (dn == null) {
        JCEUtil.setErrorcode("20007");
        throw new NamingException("(EldeLor) findCRLFromLDAP's CRL DN is null");
      }
      KCaseLogging.println("findCRLFromLDAP(DirContext dirContext, String dn) ====>  find DN : "+dn);
      Object[] crlAttr = searchLDAP(dirContext, dn, "authorityrevocationlist");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "authorityrevocationlist;binary");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "certificaterevocationlist");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "certificaterevocationlist;binary");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "authorityRevocationlist");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "authorityRevocationlist;binary");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "authorityRevocationList");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "authorityRevocationList;binary");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "certificateRevocationList");
      if (crlAttr == null)
        crlAttr = searchLDAP(dirContext, dn, "certificateRevocationList;binary");

      if (crlAttr == null) {
        JCEUtil.setErrorcode("50060");
        throw new NamingException("(EldeLor) findCRLFromLDAP's Not found CRL in directory server");
      } 
      X509CRL[] itsCRL = new X509CRL[crlAttr.length];

      if (crlAttr.length > 0) {
        // The CRL is parsed by the provider named in getInstance; if that provider is not
        // registered, or value 0 is not a byte array, the catch turns the failure into a
        // NamingException.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
        ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) crlAttr[0]);
        itsCRL[0] = (X509CRL) cf.generateCRL(bais);
      }
      return itsCRL;
    } catch (Exception e) {
      if (JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50055");
      throw new NamingException("(EldeLor) LDAPUtil : findCRLFromLDAP process error    "+e.toString());
    }
  }

  /*************************************************
    *  LDAP에서 CRL 찾기   ( ARL= NOT NULL)
  ************************************************/
  public static X509CRL[] findCRLFromLDAP(DirContext dirContext,String dn, boolean arl) throws NamingException {
    // arl picks the family of attribute names searched: authority lists when true, certificate
    // lists when false, each with its own not-found error code. Parsing and error handling
    // otherwise follow the two-argument overload.
    try {
      if (dn == null) {
        JCEUtil.setErrorcode("20007");
        throw new NamingException("(EldeLor) findCRLFromLDAP's CRL DN is null");
      }
      KCaseLogging.println("findCRLFromLDAP(DirContext dirContext, String dn, boolean isRoot) ===> find DN : "+dn);
      Object[] crlAttr;
      if (arl) {
        crlAttr = searchLDAP(dirContext, dn, "authorityrevocationlist");
        if (crlAttr == null)
          crlAttr = searchLDAP(dirContext, dn, "authorityrevocationlist;binary");
        if (crlAttr == null)
          crlAttr = searchLDAP(dirContext, dn, "authorityRevocationlist");
        if (crlAttr == null)
          crlAttr = searchLDAP(dirContext, dn, "authorityRevocationlist;binary");
        if (crlAttr == null)
          crlAttr = searchLDAP(dirContext, dn, "authorityRevocationList");
        if (crlAttr == null)
            crlAttr = searchLDAP(dirContext, dn, "authorityRevocationList;binary");
        if (crlAttr == null) {
          JCEUtil.setErrorcode("50059");
          throw new NamingException("(EldeLor) findCRLFromLDAP's Not found ARL in directory server");
        }

      } else {
        crlAttr = searchLDAP(dirContext, dn, "certificaterevocationlist");
        if (crlAttr == null)
          crlAttr = searchLDAP(dirContext, dn, "certificaterevocationlist;binary");
        if (crlAttr == null)
          crlAttr = searchLDAP(dirContext, dn, "certificateRevocationList");
        if (crlAttr == null)
          crlAttr = searchLDAP(dirContext, dn, "certificateRevocationList;binary");
        if (crlAttr == null) {
          JCEUtil.setErrorcode("50060");
          throw new NamingException("(EldeLor) findCRLFromLDAP's Not found CRL in directory server");
        }
      }
      X509CRL[] itsCRL = new X509CRL[crlAttr.length];

      if (crlAttr.length > 0) {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
        ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) crlAttr[0]);
        itsCRL[0] = (X509CRL) cf.generateCRL(bais);
      }
      return itsCRL;
    } catch (Exception e) {
      if (JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50055");
      throw new NamingException("(EldeLor) LDAPUtil : findCRLFromLDAP process error    "+e.toString());
    }
  }

  /*************************************************
    *  LDAP에서 Key Usage가 맞는 인증서 찾기
    ************************************************/
  public static X509Certificate findCertificateForKeyUsageFromLDAP(DirContext dirContext,String dn, boolean digital_signature) {
    
    // Unlike findCertificatesFromLDAP, this searches with searchForAllFromLDAP, so every stored
    // value is a candidate, and it returns null instead of throwing when nothing is found or
    // anything fails.
    X509Certificate findCert = null;
    Object[] certAttr = null;
    // CA certificate attributes are tried before user certificate ones, and only the first name
    // that yields values is scanned.
    certAttr = searchForAllFromLDAP(dirContext, dn, "cacertificate");
    if (certAttr == null)
      certAttr = searchForAllFromLDAP(dirContext, dn, "cacertificate;binary");
    if (certAttr == null)
      certAttr = searchForAllFromLDAP(dirContext, dn, "usercertificate");
    if (certAttr == null)
      certAttr = searchForAllFromLDAP(dirContext, dn, "usercertificate;binary");

    if (certAttr == null) {
      return findCert;
    } else {
      try {
        // Each candidate is parsed in turn, and the first whose KeyUsage fits is returned. A parse
        // failure, or a null slot left where searchForAllFromLDAP skipped a NULL value, throws and
        // ends the whole scan with null.
        for (int i = 0; i < certAttr.length; i++) {
          CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
          ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) certAttr[i]);
          X509Certificate itsCertificate = (X509Certificate) cf.generateCertificate(bais);
          
          boolean[] keyUsage = itsCertificate.getKeyUsage();
          
          // KeyUsage bits follow RFC 5280: index 0 is digitalSignature and index 2
          // keyEncipherment. A certificate without the extension yields a null array and is passed
          // over.
          if  (keyUsage != null && digital_signature && keyUsage[0]) {

            return itsCertificate;
           
          } else if  (keyUsage != null && !digital_signature && keyUsage[2]) {
            
            return itsCertificate;
          }
          
        }
      } catch (Exception e) { 
        return findCert;
      }
    }
    return findCert;
  }

  /*************************************************
    *  LDAP에서 userCertificate 찾기
  ************************************************/
  public static X509Certificate[] findCertificatesFromLDAP(DirContext dirContext,String dn) throws NamingException {
     // Attribute names are tried with CA certificate spellings before user certificate ones, and
     // the first that yields values wins. Only value 0 is parsed, so with several values the
     // returned array holds one certificate followed by nulls.
     Object[] certAttr = null;
     try {
       if (dn == null) {
         JCEUtil.setErrorcode("20007");
         throw new NamingException("(EldeLor) findCertificatesFromLDAP's certificate DN is null");
       }

       KCaseLogging.println("<<ELDELOR>> findCertificatesFromLDAP");
       KCaseLogging.println("<<ELDELOR>> DN :: "+dn);
       certAttr = searchLDAP(dirContext, dn, "cACertificate");
       if (certAttr == null)
         certAttr = searchLDAP(dirContext, dn, "cacertificate;binary");
       if (certAttr == null)
         certAttr = searchLDAP(dirContext, dn, "cACertificate;binary");
       if (certAttr == null) {
         certAttr = searchLDAP(dirContext, dn, "usercertificate");
       }
       if (certAttr == null) {
         certAttr = searchLDAP(dirContext, dn, "usercertificate;binary");
       }
       if (certAttr == null) {
         certAttr = searchLDAP(dirContext, dn, "caCertificate");
       }
       if (certAttr == null) {
         certAttr = searchLDAP(dirContext, dn, "userCertificate");
       }

       if (certAttr == null) {
         JCEUtil.setErrorcode("50035");
         throw new NamingException("(EldeLor) findCertificatesFromLDAP's : The certificate has not been loaded yet at DN entry");
       }
       X509Certificate[] itsCertificate = new X509Certificate[certAttr.length];

       if (certAttr.length > 0) {
         CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
         ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) certAttr[0]);
         itsCertificate[0] = (X509Certificate) cf.generateCertificate(bais);
       }
       return itsCertificate;
     } catch (Exception e) {
       // As in the CRL search, the catch keeps any code already recorded, such as the DN-null or
       // not-found code set above.
       if (JCEUtil.getErrorcode() == 0) JCEUtil.setErrorcode("50033");
       throw new NamingException("(EldeLor) LDAPUtil :  findCertificatesFromLDAP's process error    "+e.toString());
     }
  }

  /**
   * Fetches every attribute of the entry named by search, then reads all values of attrIDs.
   * Byte-array values whose text is exactly NULL are skipped and the rest are stored in order, so
   * each skip leaves a null slot at the end: values [A, NULL, B] give [A, B, null]. A single value
   * is returned as is, without the NULL check; no attribute or no values gives null.
   */
  private static Object[] searchForAllFromLDAP(DirContext dirContext, String search, String attrIDs) {
    // ret only holds the value decoded with the platform charset for the NULL comparison.
    String ret = "";

    Object[] resultobject = null;
    Attributes attributes;
    Attribute certs;
    Object o;

    try {
      attributes = dirContext.getAttributes(search);
      certs = (Attribute) attributes.get(attrIDs);
      int size = 0;
      if (certs != null) {
        size = certs.size();
      }

      if (size > 1) {
        resultobject = new Object[size];
        int cnt = 0;

        for (NamingEnumeration ne = certs.getAll(); ne.hasMoreElements();) {
          o = ne.nextElement();
          if (o instanceof byte[]) {
            ret = new String((byte[]) o);;
            if (ret.equals("NULL")) {
              continue;
            } else {
              resultobject[ cnt++ ] = o;
              continue;
            }
          } else {
            resultobject[ cnt++ ] = o;
          }
        }
        return resultobject;
      } else if (size == 1) {
        resultobject = new Object[1];
        resultobject[0] = certs.get();

      }
    } catch (Exception e) {
      // Errors are printed, not thrown; a failure before the array is allocated yields null.
      System.err.println("(EldeLor) searchForAllFromLDAP's Problem getting attribute: " + e);
    }
    return resultobject;
  }

  /*************************************************
    *  LDAP에서 원하는 속성 찾기
  ************************************************/
  public static Object[] searchLDAP(DirContext dirContext, String search,String attrIDs) {
    // Same read as searchForAllFromLDAP, but with several values the loop stops at the first
    // byte-array value whose text is not NULL. Values [NULL, A, B] give [A, null, null];
    // non-byte-array values met before it are stored as well. Callers here parse only slot 0.
    String ret = "";
    Object[] resultobject = null;
        
    Attributes attributes;
    Attribute certs;
    Object o;
    
    try {
      attributes = dirContext.getAttributes(search);
      certs = (Attribute) attributes.get(attrIDs);
      int size = 0;
      if (certs != null) {
        size = certs.size();
      }

      if (size > 1) {
        resultobject = new Object[size];
        int cnt = 0;
        for (NamingEnumeration ne = certs.getAll(); ne.hasMoreElements();) {
          o = ne.nextElement();
          if (o instanceof byte[]) {

            ret = new String((byte[]) o);;
            if (ret.equals("NULL")) {
              continue;
            } else {
              resultobject[ cnt++ ] = o;
              // Ends the scan at the first usable binary value, leaving the later slots null.
              break;
            }
          } else {
            resultobject[ cnt++ ] = o;
          }
        }
        return resultobject;
      } else if (size == 1) {
        resultobject = new Object[1];
        // With exactly one value, that value is returned even if its text is NULL.
        resultobject[0] = certs.get();

      }
      return resultobject;
    } catch (Exception e) {
      System.err.println("(EldeLor) LDAPUtil : searchLDAP's process error    " + e);
    }
    return resultobject;
  }
  
  /** The CRL's signature checked with its issuer's key, and its nextUpdate not passed. */
  private static void verifyCRL(X509CRL crl, PublicKey issuerKey) throws Exception {
    // verify throws if issuerKey did not sign the CRL, using the named provider for the signature
    // check.
    crl.verify(issuerKey, "Eldelor");
    // A CRL without nextUpdate gets no age check; otherwise one whose nextUpdate is earlier than
    // now is rejected.
    if (crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date()))
      throw new CRLException("(EldeLor) LDAPUtil : CRL is out of date, nextUpdate " + crl.getNextUpdate());
  }

  /*************************************************
   *  cRLDistributionPoint를 파싱해서
   *  LDAP에서 CRL가져와 검증
   *  (its callers pass self-signed certificates: the CRL is checked with the certificate's own key)
   ************************************************/
  public static boolean verifyCRLFromLDAP(DirContext dirContext, Certificate certificate) {
    // This cast is outside the try, so a certificate of another class throws to the caller instead
    // of yielding false.
    X509CertificateObject x509v3Certificate = (X509CertificateObject) certificate;

    // 1. Get DP from Certificate
    String dp = x509v3Certificate.getDistributionPoint();
    // A missing or unsupported distribution point gives false, so a certificate without one does
    // not pass this check.
    String[] url = divisionFromLDAPUrl(dp);
    if (url == null)
      return false;

    try {
      // When dirContext already points at the distribution point's server it is reused and left
      // open; otherwise a temporary context is opened for the search.
      if (compareLDAPUrl(dirContext, url[0])) {
        X509CRL[] crls = findCRLFromLDAP(dirContext, url[1]);
        if (crls == null)
          return false;
        // The CRL is checked against the certificate's own public key, which matches only when the
        // certificate issued its own CRL. It is also rejected when past its nextUpdate.
        verifyCRL(crls[0], certificate.getPublicKey());
        if (crls[0].isRevoked(certificate)) {
          return false;
        }
      } else {
        DirContext otherDirContext = createLDAP(url[0]);
        X509CRL[] crls;
        try {
          crls = findCRLFromLDAP(otherDirContext, url[1]);
        } finally {
          // The finally block closes the temporary context even when the search throws, before the
          // CRL is examined.
          closeLDAP(otherDirContext);
        }
        if (crls == null)
          return false;
        verifyCRL(crls[0], certificate.getPublicKey());
        if (crls[0].isRevoked(certificate)) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      // Every failure reads as false, from connection and signature errors to an http distribution
      // point with no DN.
      return false;
    }
  }

  /**
   * Validation all certificate without self_signed certificate and imported trust able CA's Certificate.
   * 
   * @param dirContext LDAP connection information which contains CRL/ARL
   * @param subjectCert terget certificate to process validation
   * @param issuerCert issuer certificate of certificate
   * @param checkARL if true, issuer certificate check process is proceed
   * @param checkCRL if true, CRL check is proceed
   * @param checkISRevoked if false, isrevoked process to be omitted
   * @return boolean value that verifing certification with LDAP
   */
  private static boolean verifyCertificateFromLDAP(DirContext dirContext, 
           Certificate subjectCert, 
           Certificate issuerCert,  
           boolean checkARL,
           boolean checkCRL, 
           boolean checkISRevoked) {
    /*************************************************
      certificate의 issuer와 certset의 subject를 비교해서 일치하는 서명검증, CRL조사
    ************************************************/
    if ((subjectCert instanceof X509Certificate)
     && (issuerCert instanceof X509Certificate)) {
      // Checks one link of a chain whose issuer certificate is supplied. It checks the validity
      // dates, then the subject's CRL from its distribution point when checkCRL is set and the
      // subject is not self-issued, then the subject's signature under issuerCert's key. With
      // checkISRevoked and checkARL both set, it goes on to the issuer through the five-argument
      // overload.
      X509Certificate subject = (X509Certificate) subjectCert;
      String subjectIssuerDN = subject.getIssuerDN().getName();
      // Self-issued is decided by plain string equality of these two DN names.
      String subjectDN = subject.getSubjectDN().getName();

      X509Certificate otherSubject = (X509Certificate) issuerCert;
      // otherConn records that otherDirContext was opened here, so later lookups stay on that
      // server and it is closed on exit.
      boolean otherConn = false;
      DirContext otherDirContext = null;

      try {
        // Throws for an expired or not-yet-valid subject, which the catch turns into false.
        subject.checkValidity();
          if (checkCRL && !subjectIssuerDN.equals(subjectDN)) {

            X509CertificateObject x509v3Certificate = (X509CertificateObject) subject;
            // 1. Get DP from Certificat
            // 2.compare the url
            // 3. CRL search with other url from ldap
            String dp = x509v3Certificate.getDistributionPoint();

            String[] url = divisionFromLDAPUrl(dp);

            if (url == null)
              return false;

            if  (compareLDAPUrl(dirContext, url[0])) {

              X509CRL[] crls = findCRLFromLDAP(dirContext, url[1]);

              if (crls == null)
                throw new Exception("(EldeLor) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL4)");
              // The CRL must carry issuerCert's signature and be current before its revocation
              // entries are consulted.
              verifyCRL(crls[0], issuerCert.getPublicKey());
              if (crls[0].isRevoked(subject))
                return false;

            } else {
                otherDirContext = createLDAP(url[0]);
                X509CRL[] crls = findCRLFromLDAP(otherDirContext, url[1]);

                if (crls == null)
                  throw new Exception("(EldeLor) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL5)");
                verifyCRL(crls[0], issuerCert.getPublicKey());
                if (crls[0].isRevoked(subject))
                  return false;

                otherConn = true;

            }
          }
          // Runs whether or not the CRL step ran, so the signature is checked even with checkCRL
          // false.
          subject.verify(issuerCert.getPublicKey(), "Eldelor");


        if (checkISRevoked && checkARL) {
          // An issuer that is not self-issued is checked in turn by fetching its own issuer from
          // the directory. A self-issued issuer ends the walk, and its own CRL is checked only
          // when checkCRL is set.
          if (!otherSubject.getIssuerDN().getName().equals(otherSubject.getSubjectDN().getName())) {
            if (otherConn) {
              // Recursion stays on the server found through the subject's distribution point when
              // one was opened. A failure there becomes an exception, so the catch closes the
              // context and returns false.
              if (!verifyCertificateFromLDAP(otherDirContext, otherSubject, checkARL,  checkCRL, checkISRevoked)) {
                closeLDAP(otherDirContext);
                throw new Exception("(EldeLor) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL6)");
              }
            } else {
              if (!verifyCertificateFromLDAP(dirContext, otherSubject, checkARL,  checkCRL, checkISRevoked)) {
                return false;
              }
            }

          } else if(checkCRL) {
            if (otherConn) {
              if (!verifyCRLFromLDAP(otherDirContext, otherSubject)) {
                closeLDAP(otherDirContext);
                return false;
              }
            } else {
              // Returns directly; on this path no other context was opened, so nothing is left to
              // close.
              return verifyCRLFromLDAP(dirContext, otherSubject);
            }
          }
        }
        if (otherDirContext != null)
          closeLDAP(otherDirContext);
      } catch (Exception e) {
        // The catch closes a context opened above, and an error at any step gives false.
        if (otherDirContext != null) {
          closeLDAP(otherDirContext);
        }
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Validation all certificate without self_signed certificate and imported trust able CA's Certificate.
   * @param dirContext LDAP connection information which contains CRL/ARL
   * @param certificate terget certificate to process validation
   * @param checkARL if true, issuer certificate check process is proceed
   * @param checkCRL if true, CRL check is proceed
   * @param checkISRevoked if false, isrevoked process to be omitted
   * @return boolean value that verifing certification with LDAP
   */
  private static boolean verifyCertificateFromLDAP(DirContext dirContext, Certificate certificate, boolean checkARL, boolean checkCRL, boolean checkISRevoked) {
    /*************************************************
      certificate의 issuer와 certset의 subject를 비교해서 일치하는 서명검증, CRL조사
    ************************************************/
    if (certificate instanceof X509Certificate) {

      // Checks a certificate whose issuer must be found in the directory. It checks validity
      // dates, then revocation in the CRL named by its distribution point when checkCRL is set and
      // it is not self-issued. With checkISRevoked, the issuer certificate is fetched by the
      // subject's issuer DN and the subject's signature is verified with it. With checkARL also
      // set, the walk recurses up the issuers until a self-issued certificate, whose own CRL is
      // checked with its own key when checkCRL is set.
      X509Certificate subject = (X509Certificate) certificate;
      String subjectIssuerDN = subject.getIssuerDN().getName();
      String subjectDN = subject.getSubjectDN().getName();

      boolean otherConn = false;
      DirContext otherDirContext = null;

      try {
        subject.checkValidity();
          if (checkCRL && !subjectIssuerDN.equals(subjectDN)) {

            X509CertificateObject x509v3Certificate = (X509CertificateObject) subject;
            // 1. Get DP from Certificat
            // 2.compare the url
            // 3. CRL search with other url from ldap
            String dp = x509v3Certificate.getDistributionPoint();

            String[] url = divisionFromLDAPUrl(dp);

            if (url == null)
              return false;

            if (!compareLDAPUrl(dirContext, url[0])) {
                 // The CRL on another server is read through a context kept open as
                 // otherDirContext, so the issuer lookup below goes to the same server.
                 otherDirContext = createLDAP(url[0]);
                 X509CRL[] crls = findCRLFromLDAP(otherDirContext, url[1]);

                 if (crls == null)
                  throw new Exception("(EldeLor) verifyCertificateFromLDAP's  LDAP Server something wrong.(CRL2)");
                 if (crls[0].isRevoked(subject))
                   return false;
                 otherConn = true;
            } else {
                 X509CRL[] crls = findCRLFromLDAP(dirContext, url[1]);
                 if (crls == null)
                   throw new Exception("(EldeLor) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL1)");

                 if (crls[0].isRevoked(subject))
                   return false;
            }
          }
        //issuer certificate검증과 처리하는 부분
        X509Certificate subject2 = null;
        X509Certificate[] certset = null;
        // With checkCRL off, no server was chosen above, so the distribution point decides here
        // whether the issuer lives on another server; a null result keeps dirContext.
        if (checkISRevoked && !checkCRL) {
          otherDirContext = changedContextFromDP(dirContext, certificate);
          if (otherDirContext != null)
           otherConn = true;
        }
        if (checkISRevoked) {
            if (otherConn) {
              // The issuer's directory entry is named by the subject's issuer DN string as given
              // by getIssuerDN().getName().
              certset = findCertificatesFromLDAP(otherDirContext, subjectIssuerDN);;
              if (certset == null)
                throw new Exception("(EldeLor) verifyCertificateFromLDAP's LDAP Server something wrong.(Certificate1)");
            } else {
              certset = findCertificatesFromLDAP(dirContext, subjectIssuerDN);
              if (certset == null)
                throw new Exception("(EldeLor) verifyCertificateFromLDAP's LDAP Server something wrong.(Certificate1)");
            }
            // 2. 얻어온 CertSet을 통하여 issuer인증서 확보
            for (int i = 0; i < certset.length; i++)
              if (certset[i]!=null) {
                // The first non-null slot is used, which is slot 0 as findCertificatesFromLDAP
                // fills it.
                subject2 = certset[i];
                break;
              }
              // If no issuer was found, subject2 is null, this call throws and the catch returns
              // false; a signature mismatch ends the same way.
              subject.verify(subject2.getPublicKey(), "Eldelor");
            }
          /*************************************************
            3. 반복 재귀 진행
          ************************************************/
          if (checkISRevoked && checkARL) {
            // Recursion continues with the fetched issuer until a certificate whose issuer and
            // subject DN strings are equal. Such a root is not fetched again, but its own CRL is
            // checked through verifyCRLFromLDAP when checkCRL is set. Each level opens at most one
            // context of its own, since the two opening steps need opposite checkCRL values.
            if (!subject2.getIssuerDN().getName().equals(subject2.getSubjectDN().getName())) {
              if (otherConn) {
               // A failed check on the other server becomes an exception, so the catch closes the
               // context and returns false.
               if (!verifyCertificateFromLDAP(otherDirContext, subject2, checkARL,  checkCRL, checkISRevoked)) {
                closeLDAP(otherDirContext);
                throw new Exception("(EldeLor) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL3)");
               }
              } else {
                if (!verifyCertificateFromLDAP(dirContext, subject2, checkARL,  checkCRL, checkISRevoked)) {
                 return false;
                }
              }
            } else if(checkCRL){
              //loop control 관련
              if (otherConn) {
                if (!verifyCRLFromLDAP(otherDirContext, subject2)) {
                 closeLDAP(otherDirContext);
                 return false;
                }
              } else {
                // Returns directly; no other context is open on this path.
                return verifyCRLFromLDAP(dirContext, subject2);
              }
            }
          }
          if (otherDirContext != null)
            closeLDAP(otherDirContext);
      } catch (Exception e) {
        // Any failure, including a missing issuer or a failed recursion, closes this level's
        // context and yields false.
        if (otherDirContext != null) {
          closeLDAP(otherDirContext);
        }
        return false;
      }
    } else {
        return false;
    }
    return true;
  }

  /*************************************************
    *  multiple Context 처리 method
  ************************************************/
  public void addDirContext(DirContext dirContext) {
    // Stores the context in the first empty slot. When all ten are taken it is not stored, and
    // closing it remains with the caller.
    int cnt=0;
    for(cnt=0; cnt<MAX_DIRCONTEXT_NO; cnt++) {
       if(m_dircontexts[cnt]==null) break;
    }
    if(cnt<MAX_DIRCONTEXT_NO) m_dircontexts[cnt] = dirContext;
  }

  public void closeDirContexts() {
    // Closes contexts from slot 0 up to the first empty slot; the slots are not cleared
    // afterwards.
    for(int cnt=0; cnt<MAX_DIRCONTEXT_NO; cnt++) {
      if(m_dircontexts[cnt]==null) break;
      else closeLDAP(m_dircontexts[cnt]);
    }
  }
  
  public DirContext findDirContext(String urlFromUI) {
    if(m_dircontexts==null) return null;
    
    // Empty slots reach compareLDAPUrl, whose catch turns the null context into false, so the scan
    // passes over them. A null urlFromUI matches no slot.
    for(int cnt=0; cnt<m_dircontexts.length; cnt++) {
       if(compareLDAPUrl(m_dircontexts[cnt], urlFromUI)) return m_dircontexts[cnt];
    }
    return null;

  }
  
  /**
   * Finds the certificate stored at entry subjectDN_C. The directory server is chosen from the
   * DN's ending, and a stored context for that server is reused or a new one is opened and stored.
   * Every failure is logged and yields null.
   */
  public X509Certificate getCertFromLDAP(String subjectDN_C)
  {
    // The server is picked by the lowercase ending of the DN, its organisation and country
    // components. Several endings share one server, and an unmatched ending leaves the URL null.
    String urlFromUI = null;

    //urlFromUI 얻기
    if (subjectDN_C.toLowerCase().endsWith("o=government of korea,c=kr"))
      urlFromUI = "ldap://ldap.gcc.go.kr:389";
    else if (subjectDN_C.toLowerCase().endsWith("o=crosscert,c=kr"))
      urlFromUI = "ldap://dir.crosscert.com:389";
    else if (subjectDN_C.toLowerCase().endsWith("o=kica,c=kr"))
      urlFromUI = "ldap://ldap.signgate.com:389";
    else if (subjectDN_C.toLowerCase().endsWith("o=signkorea,c=kr"))
      urlFromUI = "ldap://dir.signkorea.com:389";
    else if (subjectDN_C.toLowerCase().endsWith("o=tradesign,c=kr"))
      urlFromUI = "ldap://ldap.tradesign.net:389";
    else if (subjectDN_C.toLowerCase().endsWith("o=yessign,c=kr"))
      urlFromUI = "ldap://ds.yessign.or.kr:389";
    else if (subjectDN_C.toLowerCase().endsWith("o=public of korea,c=kr"))
      urlFromUI = "ldap://ldap.gcc.go.kr:389";
    else if (subjectDN_C.toLowerCase().endsWith("o=private of korea,c=kr"))
        urlFromUI = "ldap://ldap.gcc.go.kr:389";
    else
      urlFromUI = null;


    X509Certificate cert = null;

    try {
      
      // Contexts are matched by URL, so a second call for the same server reuses the context
      // stored on the first call.
      DirContext dirContext = findDirContext(urlFromUI);
      if (dirContext == null) {
        // Opened without bind credentials; with a null URL this throws, which reaches the catch
        // below and gives null.
        dirContext = createLDAP(urlFromUI, null, null);        
        addDirContext(dirContext);
      }
      if (dirContext == null) {
        JCEUtil.setErrorcode("50031");
        throw new NamingException("(EldeLor) setCertListFromLdap3280's No directory server information.");
      }
      X509Certificate[] certs = findCertificatesFromLDAP(dirContext, subjectDN_C);
      // findCertificatesFromLDAP parses only slot 0, so that is the certificate returned.
      cert = certs[0];
    }
    catch(Exception e) {
      // Failures are logged and swallowed, leaving cert null.
      KCaseLogging.print(e);
    }

    return cert;

  }
  
}
