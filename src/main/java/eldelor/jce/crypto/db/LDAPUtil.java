/*
 * Opens JNDI contexts to LDAP servers, reads certificate and CRL attributes from directory
 * entries, and checks certificates against those CRLs. divisionFromLDAPUrl splits a certificate's
 * distribution-point URL into a server URL and an entry DN. compareLDAPUrl then decides whether
 * the caller's context already points at that server or whether a new one must be opened with
 * createLDAP and closed afterwards. searchLDAP and searchForAllFromLDAP fetch raw attribute
 * values, which the find methods try under several attribute spellings and parse with the
 * "Eldelor" provider's X.509 factory. The verifyCertificateFromLDAP pair walks up the issuer chain
 * recursively, checking validity, signatures and revocation, while instances cache up to ten open
 * contexts by provider URL for getCertFromLDAP.
 */
package eldelor.jce.crypto.db;

import com.eldelor.KCaseLogging;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;

public class LDAPUtil
{

    private static final int MAX_DIRCONTEXT_NO = 10;
    /**
     * Cache of open contexts, filled from index 0 by addDirContext; the first null slot marks
     * where the next context goes, and findDirContext scans every slot.
     */
    private javax.naming.directory.DirContext m_dircontexts[];

    public LDAPUtil()
    {
        m_dircontexts = new DirContext[10];
    }

    public static void attributesFromLDAP(javax.naming.directory.DirContext dirContext, String s)
    {
        try
        {
            // Reads every attribute of entry s and steps through each value without keeping any,
            // so the only visible effect is the stack trace printed when the lookup or enumeration
            // fails.
            NamingEnumeration namingenumeration = dirContext.getAttributes(s).getAll();
            do
            {
                if(!namingenumeration.hasMoreElements())
                    break;
                Attribute attribute1 = (Attribute)namingenumeration.nextElement();
                NamingEnumeration namingenumeration1 = attribute1.getAll();
                do
                {
                    if(!namingenumeration1.hasMoreElements())
                        break;
                    Object obj = namingenumeration1.nextElement();
                } while(true);
            } while(true);
        }
        catch(Exception exception)
        {
            SdkHelpers.printException(exception, new StringBuilder("(CryptoLib) attributesFromLDAP's Problem getting attribute: "), System.err);
        }
    }

    public static javax.naming.directory.DirContext changedContextFromDP(javax.naming.directory.DirContext dirContext, Certificate certificate)
    {
        // The cast sits outside any try, so a certificate that is not an X509CertificateObject
        // throws ClassCastException to the caller; a null or non-LDAP distribution point gives
        // null.
        String as[] = divisionFromLDAPUrl(((X509CertificateObject)certificate).getDistributionPoint());
        if(as == null)
            return null;
        javax.naming.directory.DirContext dirContext1 = null;
        // A new context is opened only when the distribution point names a different server than
        // dirContext. A null result means either "same server" or "creation failed", and the
        // caller owns and must close any context returned.
        if(!compareLDAPUrl(dirContext, as[0]))
            try
            {
                dirContext1 = createLDAP(as[0]);
            }
            catch(Exception exception) { }
        return dirContext1;
    }

    public static void closeLDAP(javax.naming.directory.DirContext dirContext)
    {
        try
        {
            // Failures, including a null context, are printed to stderr and not rethrown, so
            // callers can close in cleanup paths without extra handling.
            dirContext.close();
        }
        catch(Exception exception)
        {
            SdkHelpers.printException(exception, new StringBuilder("(CryptoLib) LDAPUtil : closeLDAP process error    "), System.err);
        }
    }

    public static boolean compareLDAPUrl(javax.naming.directory.DirContext dirContext, String s)
    {
        try
        {
            String s1 = (String)dirContext.getEnvironment().get("java.naming.provider.url");
            return s1.equals(s);
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    public static javax.naming.directory.DirContext createDefaultLDAP() throws NamingException
    {
        try
        {
            Hashtable hashtable = new Hashtable();
            // Uses a fixed provider URL with no referral setting, unlike the createLDAP variants,
            // which follow referrals.
            hashtable.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
            hashtable.put("java.naming.provider.url", "ldap://203.0.113.10:389/");
            return new InitialDirContext(hashtable);
        }
        catch(Exception exception)
        {
            // An error code already set by an earlier failure is kept; this code is only written
            // when none is set yet.
            if(JCEUtil.getErrorcode() == 0)
                JCEUtil.setErrorcode("50032");
            throw new NamingException(SdkHelpers.appendException(exception, new StringBuilder("(CryptoLib) LDAPUtil : createDefaultLDAP's LDAP initialize failed    ")));
        }
    }

    public static javax.naming.directory.DirContext createLDAP(String s) throws NamingException
    {
        try
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
            // The URL is passed straight to the environment. A null s makes Hashtable.put throw,
            // which surfaces here as a NamingException.
            hashtable.put("java.naming.provider.url", s);
            hashtable.put("java.naming.referral", "follow");
            return new InitialDirContext(hashtable);
        }
        catch(Exception exception)
        {
            if(JCEUtil.getErrorcode() == 0)
                JCEUtil.setErrorcode("50032");
            throw new NamingException(SdkHelpers.appendException(exception, new StringBuilder("(CryptoLib) LDAPUtil : createLDAP's LDAP initialize failed    ")));
        }
    }

    public static javax.naming.directory.DirContext createLDAP(String s, String s1)
        throws NamingException
    {
        try
        {
            Hashtable hashtable = new Hashtable();
            // Here s1 is the initial context factory class name, so any JNDI provider can be used,
            // not only the LDAP one.
            hashtable.put("java.naming.factory.initial", s1);
            hashtable.put("java.naming.provider.url", s);
            hashtable.put("java.naming.referral", "follow");
            return new InitialDirContext(hashtable);
        }
        catch(Exception exception)
        {
            if(JCEUtil.getErrorcode() == 0)
                JCEUtil.setErrorcode("50032");
            throw new NamingException(SdkHelpers.appendException(exception, new StringBuilder("(CryptoLib) LDAPUtil : createLDAP's LDAP initialize failed    ")));
        }
    }

    public static javax.naming.directory.DirContext createLDAP(String s, String s1, String s2)
        throws NamingException
    {
        try
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
            hashtable.put("java.naming.provider.url", s);
            hashtable.put("java.naming.referral", "follow");
            // Principal and credentials are set only when both are non-null; otherwise neither is
            // put, and the bind carries no credentials.
            if(s1 != null && s2 != null)
            {
                hashtable.put("java.naming.security.principal", s1);
                hashtable.put("java.naming.security.credentials", s2);
            }
            return new InitialDirContext(hashtable);
        }
        catch(Exception exception)
        {
            if(JCEUtil.getErrorcode() == 0)
                JCEUtil.setErrorcode("50032");
            throw new NamingException(SdkHelpers.appendException(exception, new StringBuilder("(CryptoLib) LDAPUtil : createLDAP's LDAP initialize failed    ")));
        }
    }

    public static String[] divisionFromLDAPUrl(String s)
    {
        // Returns null for null input or a string not starting with "ldap" or "LDAP"; mixed case
        // such as "Ldap" is not matched.
        String as[] = null;
        if(s == null)
            return as;
        try
        {
            if(s.startsWith("ldap") || s.startsWith("LDAP"))
            {
                as = new String[2];
                StringTokenizer stringtokenizer = new StringTokenizer(s, "/");
                // the last "/"-separated part is the DN, everything before it the server URL
                while(stringtokenizer.hasMoreElements())
                    as[1] = (String)stringtokenizer.nextElement();
                as[0] = s.substring(0, s.indexOf(as[1]));
                // Drops everything from the first "?" on, leaving only the DN. In the example
                // above, as[1] becomes "cn=CA1,o=X,c=KR".
                StringTokenizer stringtokenizer1 = new StringTokenizer(as[1], "?");
                if(stringtokenizer1.hasMoreElements())
                    as[1] = (String)stringtokenizer1.nextElement();
                return as;
            }
        }
        catch(Exception exception)
        {
            return as;
        }
        return as;
    }

    public static String[] divisionFromLDAPUrl(String s, Hashtable hashtable)
    {
        // Same split as the one-argument variant, plus optional remapping through hashtable and
        // URL-decoding of the DN for some servers.
        String as[] = null;
        if(s == null)
            return as;
        try
        {
            if(s.startsWith("ldap") || s.startsWith("LDAP"))
            {
                String s1;
                as = new String[2];
                StringTokenizer stringtokenizer = new StringTokenizer(s, "/");
                do
                {
                    if(!stringtokenizer.hasMoreElements())
                        break;
                    as[1] = (String)stringtokenizer.nextElement();
                } while(true);
                as[0] = s.substring(0, s.indexOf(as[1]));
                StringTokenizer stringtokenizer1 = new StringTokenizer(as[1], "?");
                if(stringtokenizer1.hasMoreElements())
                    as[1] = (String)stringtokenizer1.nextElement();
                if(hashtable != null)
                {
                    s1 = (String)hashtable.get(as[0]);
                    if(s1 != null)
                        as[0] = s1;
                    s1 = (String)hashtable.get(as[1]);
                    if(s1 != null)
                        as[1] = s1;
                }
                // When the server URL ends in "JP/" or "jp/", the DN is URL-decoded, e.g.
                // "cn%3DCA" becomes "cn=CA". The single-argument decode uses the platform default
                // charset and turns "+" into a space.
                if(as[0].endsWith("JP/") || as[0].endsWith("jp/"))
                    as[1] = URLDecoder.decode(as[1].toString());
                return as;
            }
        }
        catch(Exception exception)
        {
            // On error the message is printed and as is returned, which may be a two-element array
            // only partly filled.
            System.err.println("(CryptoLib) LDAPUtil : divisionFromLDAPUrl's process Error");
        }
        return as;
    }

    public static X509CRL[] findCRLFromLDAP(javax.naming.directory.DirContext dirContext, String s)
        throws NamingException
    {
        CertificateFactory certificatefactory;
        X509CRL ax509crl[];
        byte abyte0[][];
        try
        {
            if(s != null)
            {
                // The attribute names are tried in order until searchLDAP returns non-null.
                // Because ARL names come first, an entry holding both an ARL and a CRL yields the
                // ARL.
                abyte0 = (byte[][])null;
                Object aobj[] = searchLDAP(dirContext, s, "authorityrevocationlist");        // LDAP 에 저장되어있는 속성값 자료구조 반환
                if(aobj == null)
                    aobj = searchLDAP(dirContext, s, "authorityrevocationlist;binary");
                if(aobj == null)
                    aobj = searchLDAP(dirContext, s, "certificaterevocationlist");
                if(aobj == null)
                    aobj = searchLDAP(dirContext, s, "certificaterevocationlist;binary");
                if(aobj == null)
                    aobj = searchLDAP(dirContext, s, "authorityRevocationList");
                if(aobj == null)
                    aobj = searchLDAP(dirContext, s, "certificateRevocationList");
                // The code set here survives the catch below, which only sets its own code when
                // none is set yet.
                if(aobj == null)
                {
                    JCEUtil.setErrorcode("50060");                 // 못 찾는 경우에 해당함.
                    throw new NamingException("(CryptoLib) findCRLFromLDAP's Not found CRL in directory server");
                }
                // The array is sized to the number of values found, but only element 0 is parsed
                // and the rest stay null; callers read element 0.
                ax509crl = new X509CRL[aobj.length];
                if(aobj.length > 0)
                {
                    abyte0 = new byte[aobj.length][];
                    abyte0[0] = (byte[])(byte[])aobj[0];
                    // Needs the "Eldelor" provider to be registered; otherwise getInstance throws,
                    // and the catch wraps that with its own code.
                    certificatefactory = CertificateFactory.getInstance("X.509", "Eldelor");
                    ax509crl[0] = (X509CRL)certificatefactory.generateCRL(new ByteArrayInputStream(abyte0[0]));
                }
                return ax509crl;
            }
            // A null DN is rejected with its own code before any directory access.
            JCEUtil.setErrorcode("20007");
            throw new NamingException("(CryptoLib) findCRLFromLDAP's CRL DN is null");
        }
        catch(Exception exception)
        {
            if(JCEUtil.getErrorcode() == 0)
                JCEUtil.setErrorcode("50055");
            throw new NamingException(SdkHelpers.appendException(exception, new StringBuilder("(CryptoLib) LDAPUtil : findCRLFromLDAP process error    ")));
        }
    }

    public static X509CRL[] findCRLFromLDAP(javax.naming.directory.DirContext dirContext, String s, boolean flag)
        throws NamingException
    {
        CertificateFactory certificatefactory;
        X509CRL ax509crl[];
        byte abyte0[][];
        try
        {
            if(s != null)
            {
            	abyte0 = (byte[][]) null;
                Object aobj[] = null;
                // flag true searches only ARL attribute names and false only CRL names. Each side
                // has its own not-found code, so the two kinds are never mixed in one call.
                if(flag)
                {
                    aobj = searchLDAP(dirContext, s, "authorityrevocationlist");
                    if(aobj == null)
                        aobj = searchLDAP(dirContext, s, "authorityrevocationlist;binary");
                    if(aobj == null)
                        aobj = searchLDAP(dirContext, s, "authorityRevocationList");
                    if(aobj == null)
                    {
                        JCEUtil.setErrorcode("50059");
                        throw new NamingException("(CryptoLib) findCRLFromLDAP's Not found ARL in directory server");
                    }
                } else
                {
                    aobj = searchLDAP(dirContext, s, "certificaterevocationlist");
                    if(aobj == null)
                        aobj = searchLDAP(dirContext, s, "certificaterevocationlist;binary");
                    if(aobj == null)
                        aobj = searchLDAP(dirContext, s, "certificateRevocationList");
                    if(aobj == null)
                    {
                        JCEUtil.setErrorcode("50060");
                        throw new NamingException("(CryptoLib) findCRLFromLDAP's Not found CRL in directory server");
                    }
                }
                // As in the two-argument variant, only element 0 is parsed and the other slots
                // stay null.
                ax509crl = new X509CRL[aobj.length];
                if(aobj.length > 0)
                {
                	abyte0 = new byte[aobj.length][];
                    abyte0[0] = (byte[])(byte[])aobj[0];
                    certificatefactory = CertificateFactory.getInstance("X.509", "Eldelor");
                    ax509crl[0] = (X509CRL)certificatefactory.generateCRL(new ByteArrayInputStream(abyte0[0]));
                }
                return ax509crl;
            }
            JCEUtil.setErrorcode("20007");
            throw new NamingException("(CryptoLib) findCRLFromLDAP's CRL DN is null");
        }
        catch(Exception exception)
        {
            if(JCEUtil.getErrorcode() == 0)
                JCEUtil.setErrorcode("50055");
            throw new NamingException(SdkHelpers.appendException(exception, new StringBuilder("(CryptoLib) LDAPUtil : findCRLFromLDAP process error    ")));
        }
    }

    public static X509Certificate findCertificateForKeyUsageFromLDAP(javax.naming.directory.DirContext dirContext, String s, boolean flag)
    {
        X509Certificate x509certificate;
        Object aobj[];
        // Uses searchForAllFromLDAP so that every certificate value of the entry is examined, not
        // just the first binary one.
        aobj = searchForAllFromLDAP(dirContext, s, "cacertificate");
        if(aobj == null)
            aobj = searchForAllFromLDAP(dirContext, s, "cacertificate;binary");
        if(aobj == null)
            aobj = searchForAllFromLDAP(dirContext, s, "usercertificate");
        if(aobj == null)
            aobj = searchForAllFromLDAP(dirContext, s, "usercertificate;binary");
        x509certificate = null;
        // A missing attribute under all four names, or a failed lookup, returns null without
        // setting an error code.
        if (aobj == null) return x509certificate;
        try
        {
            for(int j = 0; j < aobj.length; j++)
            {
                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509", "Eldelor");
                X509Certificate x509certificate1 = (X509Certificate)certificatefactory.generateCertificate(new ByteArrayInputStream((byte[])aobj[j]));
                boolean aflag[] = x509certificate1.getKeyUsage();
                // Certificates without a key-usage extension are skipped, never returned.
                if(aflag == null)
                    continue;
                // digitalSignature when flag is set, keyEncipherment otherwise
                if(flag)
                {
                    // Index 0 of the key-usage array is digitalSignature and index 2 is
                    // keyEncipherment, following the X.509 bit order.
                    if(aflag[0])
                        return x509certificate1;
                } else
                if(aflag[2])
                    return x509certificate1;
            }
            return x509certificate;
        }
        catch(Exception exception)
        {
            // Any parse or provider error ends the scan and returns null, even if a later value
            // would have matched.
            return x509certificate;
        }
    }

    public static X509Certificate[] findCertificatesFromLDAP(javax.naming.directory.DirContext dirContext, String s)
        throws NamingException
    {
        CertificateFactory certificatefactory;
        X509Certificate ax509certificate[];
        byte abyte0[][];
        int l;	        	
    	try
        {
            if(s != null)
            {
                abyte0 = (byte[][])null;
                // Tries CA certificate names before user certificate names, so an entry holding
                // both returns a CA certificate.
                Object aobj1[] = searchLDAP(dirContext, s, "cACertificate");
                if(aobj1 == null)
                    aobj1 = searchLDAP(dirContext, s, "cacertificate;binary");
                if(aobj1 == null)
                    aobj1 = searchLDAP(dirContext, s, "usercertificate");
                if(aobj1 == null)
                    aobj1 = searchLDAP(dirContext, s, "usercertificate;binary");
                if(aobj1 == null)
                    aobj1 = searchLDAP(dirContext, s, "caCertificate");
                if(aobj1 == null)
                    aobj1 = searchLDAP(dirContext, s, "userCertificate");
                if(aobj1 == null)
                {
                    // Not finding any of the six attribute names sets this code, which the catch
                    // keeps.
                    JCEUtil.setErrorcode("50035");
                    throw new NamingException("(CryptoLib) findCertificatesFromLDAP's : The certificate has not been loaded yet at DN entry");
                }
                // searchLDAP never returns an empty array, so l is at least 1 here. Still, only
                // element 0 is parsed, and callers such as getCertFromLDAP read element 0.
                l = aobj1.length;
                ax509certificate = new X509Certificate[l];
                if(l > 0)
                {
                    abyte0 = new byte[l][];
                    abyte0[0] = (byte[])(byte[])aobj1[0];
                    certificatefactory = CertificateFactory.getInstance("X.509", "Eldelor");
                    ax509certificate[0] = (X509Certificate)certificatefactory.generateCertificate(new ByteArrayInputStream(abyte0[0]));
                }
                return ax509certificate;
            }
            JCEUtil.setErrorcode("20007");
            throw new NamingException("(CryptoLib) findCertificatesFromLDAP's certificate DN is null");
        }
        catch(Exception exception)
        {
            if(JCEUtil.getErrorcode() == 0)
                JCEUtil.setErrorcode("50033");
            throw new NamingException(SdkHelpers.appendException(exception, new StringBuilder("(CryptoLib) LDAPUtil :  findCertificatesFromLDAP's process error    ")));
        }
    }

    private static Object[] searchForAllFromLDAP(javax.naming.directory.DirContext dirContext, String s, String s1)
    {
        Object aobj[] = (Object[])null;
        try
        {
            // A missing attribute gives size 0, and the method returns null.
            Attribute attribute = dirContext.getAttributes(s).get(s1);
            int j = attribute != null ? attribute.size() : 0;
            if(j > 1)
            {
                aobj = new Object[j];
                int l = 0;
                // Keeps every value in order but skips binary values whose text is "NULL". Skipped
                // values leave trailing null slots: values A, "NULL", B give [A, B, null].
                for(NamingEnumeration namingenumeration = attribute.getAll(); namingenumeration.hasMoreElements();)
                {
                    Object obj = namingenumeration.nextElement();
                    if(obj instanceof byte[])
                    {
                        String s2 = new String((byte[])obj);
                        if(s2.equals("NULL"))
                            continue;
                        aobj[l++] = obj;
                        continue;
                    }
                    aobj[l++] = obj;
                }

            } else
            if(j == 1)
            {
                // A single value is returned as is, even if it is the text "NULL".
                aobj = new Object[1];
                aobj[0] = attribute.get();
            }
            return aobj;
        }
        catch(Exception exception)
        {
            // Failures are printed and whatever was collected so far is returned: null if the
            // lookup failed, or a partly filled array if enumeration failed.
            SdkHelpers.printException(exception, new StringBuilder("(CryptoLib) searchForAllFromLDAP's Problem getting attribute: "), System.err);
        }
        return aobj;
    }

    public static Object[] searchLDAP(javax.naming.directory.DirContext dirContext, String s, String s1)
    {
        Object aobj[] = (Object[])null;
        try
        {
            Attribute attribute = dirContext.getAttributes(s).get(s1);
            int j = attribute != null ? attribute.size() : 0;
            if(j > 1)
            {
                // Non-binary values accumulate from index l, while the first binary value that is
                // not "NULL" is stored at the current index and returned at once.
                aobj = new Object[j];
                int l = 0;
                for(NamingEnumeration namingenumeration = attribute.getAll(); namingenumeration.hasMoreElements();)
                {
                    Object obj = namingenumeration.nextElement();
                    if(obj instanceof byte[])
                    {
                        String s2 = new String((byte[])obj);
                        // the first binary value other than "NULL" ends the search
                        if(!s2.equals("NULL"))
                        {
                            // Example with binary values "NULL", X, Y: the "NULL" is skipped
                            // without advancing l, X is stored at index 0, and [X, null, null] is
                            // returned, so element 0 holds the first usable value.
                            aobj[l] = obj;
                            return aobj;
                        }
                    } else
                    {
                        aobj[l++] = obj;
                    }
                }

            } else
            if(j == 1)
            {
                aobj = new Object[1];
                // With exactly one value there is no "NULL" check; the value is returned directly.
                aobj[0] = attribute.get();
            }
            return aobj;
        }
        catch(Exception exception)
        {
            SdkHelpers.printException(exception, new StringBuilder("(CryptoLib) LDAPUtil : searchLDAP's process error    "), System.err);
        }
        return aobj;
    }

    // The CRL's signature checked with its issuer's key, and its nextUpdate not passed.
    private static void verifyCRL(X509CRL x509crl, PublicKey publickey) throws Exception
    {
        // The CRL signature is checked first, with the "Eldelor" provider; a CRL with no
        // nextUpdate is accepted on signature alone.
        x509crl.verify(publickey, "Eldelor");
        // Example: if nextUpdate was yesterday, before(now) is true and the CRL is rejected as
        // stale.
        if(x509crl.getNextUpdate() != null && x509crl.getNextUpdate().before(new Date()))
            throw new CRLException("(CryptoLib) LDAPUtil : CRL is out of date, nextUpdate " + x509crl.getNextUpdate());
    }

    // its callers pass self-signed certificates: the CRL is checked with the certificate's own key
    public static boolean verifyCRLFromLDAP(javax.naming.directory.DirContext dirContext, Certificate certificate)
    {
        // As in changedContextFromDP, the cast is outside the try, so a non-X509CertificateObject
        // certificate throws rather than returning false.
        String as[] = divisionFromLDAPUrl(((X509CertificateObject)certificate).getDistributionPoint());
        if(as == null)
            return false;
        try
        {
            javax.naming.directory.DirContext dirContext1;
            // When the caller's context already points at the CRL's server it is reused and left
            // open; otherwise a context is opened just for this lookup.
            if(compareLDAPUrl(dirContext, as[0]))
            {
                X509CRL ax509crl[] = findCRLFromLDAP(dirContext, as[1]);
                if(ax509crl == null)
                    return false;
                verifyCRL(ax509crl[0], certificate.getPublicKey());
                if(ax509crl[0].isRevoked(certificate))
                    return false;
            } else
            {
                dirContext1 = createLDAP(as[0]);
                X509CRL ax509crl1[];
                try
                {
                    ax509crl1 = findCRLFromLDAP(dirContext1, as[1]);
                }
                finally
                {
                    // Closing in finally releases the temporary context even when the lookup
                    // throws; verification afterwards needs only the parsed CRL.
                    closeLDAP(dirContext1);
                }
                if(ax509crl1 == null)
                    return false;
                verifyCRL(ax509crl1[0], certificate.getPublicKey());
                if(ax509crl1[0].isRevoked(certificate))
                    return false;
            }
            return true;
        }
        catch(Exception exception)
        {
            // Every failure, including a missing CRL, a bad signature or a stale CRL, is reported
            // as false rather than rethrown.
            return false;
        }
    }

    private static boolean verifyCertificateFromLDAP(javax.naming.directory.DirContext dirContext, Certificate certificate, Certificate certificate1, boolean flag, boolean flag1, boolean flag2)
    {
        // certificate is the one being checked and certificate1 is its issuer. flag1 turns on CRL
        // checks, and flag2 together with flag turns on walking further up the chain.
        if(!(certificate instanceof X509Certificate) || !(certificate1 instanceof X509Certificate))
            return false;
        X509Certificate x509certificate = (X509Certificate)certificate;
        String s = x509certificate.getIssuerDN().getName();
        String s1 = x509certificate.getSubjectDN().getName();
        X509Certificate x509certificate1 = (X509Certificate)certificate1;
        javax.naming.directory.DirContext dirContext1 = null;
        try
        {
            x509certificate.checkValidity();
            boolean flag3;
            // Self-issued certificates, with equal issuer and subject names, skip the CRL check,
            // since that is where the chain walk stops.
            if(flag1 && !s.equals(s1))
            {
                String as[] = divisionFromLDAPUrl(((X509CertificateObject)x509certificate).getDistributionPoint());
                if(as == null)
                    return false;
                if(compareLDAPUrl(dirContext, as[0]))
                {
                    X509CRL ax509crl[] = findCRLFromLDAP(dirContext, as[1]);
                    if(ax509crl == null)
                        throw new Exception("(CryptoLib) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL4)");
                    // The CRL must be signed by the issuer's key from certificate1 and not be past
                    // nextUpdate before its revocation entries are trusted.
                    verifyCRL(ax509crl[0], certificate1.getPublicKey());
                    if(ax509crl[0].isRevoked(x509certificate))
                        return false;
                    flag3 = false;
                } else
                {
                    // flag3 records that dirContext1 was opened here, so the recursion below uses
                    // that server, and the context is closed at the end or in the catch.
                    dirContext1 = createLDAP(as[0]);
                    X509CRL ax509crl1[] = findCRLFromLDAP(dirContext1, as[1]);
                    if(ax509crl1 == null)
                        throw new Exception("(CryptoLib) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL5)");
                    verifyCRL(ax509crl1[0], certificate1.getPublicKey());
                    if(ax509crl1[0].isRevoked(x509certificate))
                        return false;
                    flag3 = true;
                }
            } else
            {
                flag3 = false;
            }
            // The signature is checked after revocation, so a revoked certificate returns false
            // without a signature check.
            x509certificate.verify(certificate1.getPublicKey(), "Eldelor");
            if(flag2 && flag)
            {
                String s2 = x509certificate1.getIssuerDN().getName();
                String s3 = x509certificate1.getSubjectDN().getName();
                // When the issuer is not self-issued, the five-argument variant verifies it by
                // fetching the issuer's own issuer from the directory. When it is self-issued and
                // flag1 is set, only its own CRL is checked.
                if(!s2.equals(s3))
                {
                    if(flag3)
                    {
                        if(!verifyCertificateFromLDAP(dirContext1, x509certificate1, flag, flag1, flag2))
                        {
                            closeLDAP(dirContext1);
                            throw new Exception("(CryptoLib) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL6)");
                        }
                    } else
                    if(!verifyCertificateFromLDAP(dirContext, x509certificate1, flag, flag1, flag2))
                        return false;
                } else
                if(flag1)
                    if(flag3)
                    {
                        if(!verifyCRLFromLDAP(dirContext1, x509certificate1))
                        {
                            closeLDAP(dirContext1);
                            return false;
                        }
                    } else
                    {
                        // In this branch flag3 is false, so dirContext1 was never opened and the
                        // result can be returned without closing anything.
                        boolean flag4 = verifyCRLFromLDAP(dirContext, x509certificate1);
                        return flag4;
                    }
            }
            // Reached on success; dirContext1 is non-null only when this call opened it.
            if(dirContext1 != null)
                closeLDAP(dirContext1);
        }
        catch(Exception exception)
        {
            if(dirContext1 != null)
                closeLDAP(dirContext1);
            return false;
        }
        return true;
    }

    private static boolean verifyCertificateFromLDAP(javax.naming.directory.DirContext dirContext, Certificate certificate, boolean flag, boolean flag1, boolean flag2)
    {
        // Unlike the six-argument variant, the issuer is not passed in but is looked up in the
        // directory under the certificate's issuer DN.
        if(!(certificate instanceof X509Certificate))
            return false;
        X509Certificate x509certificate = (X509Certificate)certificate;
        String s = x509certificate.getIssuerDN().getName();
        String s1 = x509certificate.getSubjectDN().getName();
        X509Certificate x509certificate1 = null;
        javax.naming.directory.DirContext dirContext1 = null;
        try
        {
            x509certificate.checkValidity();
            boolean flag3;
            if(flag1 && !s.equals(s1))
            {
                String as[] = divisionFromLDAPUrl(((X509CertificateObject)x509certificate).getDistributionPoint());
                if(as == null)
                    return false;
                if(compareLDAPUrl(dirContext, as[0]))
                {
                    X509CRL ax509crl[] = findCRLFromLDAP(dirContext, as[1]);
                    if(ax509crl == null)
                        throw new Exception("(CryptoLib) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL1)");
                    // Only element 0 of the CRL array is consulted, matching findCRLFromLDAP,
                    // which parses only that element.
                    if(ax509crl[0].isRevoked(x509certificate))
                        return false;
                    flag3 = false;
                    dirContext1 = null;
                } else
                {
                    dirContext1 = createLDAP(as[0]);
                    X509CRL ax509crl1[] = findCRLFromLDAP(dirContext1, as[1]);
                    if(ax509crl1 == null)
                        throw new Exception("(CryptoLib) verifyCertificateFromLDAP's  LDAP Server something wrong.(CRL2)");
                    if(ax509crl1[0].isRevoked(x509certificate))
                        return false;
                    flag3 = true;
                }
            } else
            {
                flag3 = false;
                dirContext1 = null;
            }
            // When CRL checking is off but the chain lookup is on, the search moves to the server
            // named in the certificate's distribution point if that differs from dirContext.
            if(flag2 && !flag1)
            {
                dirContext1 = changedContextFromDP(dirContext, x509certificate);
                if(dirContext1 != null)
                    flag3 = true;
            }
            // With flag2 false, no issuer is fetched and no signature is checked; only validity
            // and the optional revocation check apply.
            if(flag2)
            {
                X509Certificate ax509certificate[];
                if(flag3)
                    ax509certificate = findCertificatesFromLDAP(dirContext1, s);
                else
                    ax509certificate = findCertificatesFromLDAP(dirContext, s);
                if(ax509certificate == null)
                    throw new Exception("(CryptoLib) verifyCertificateFromLDAP's LDAP Server something wrong.(Certificate1)");
                int i = 0;
                // Takes the first non-null element. If all are null, x509certificate1 stays null,
                // the verify call below throws, and the catch returns false.
                do
                {
                    if(i >= ax509certificate.length)
                        break;
                    if(ax509certificate[i] != null)
                    {
                        x509certificate1 = ax509certificate[i];
                        break;
                    }
                    i++;
                } while(true);
                x509certificate.verify(x509certificate1.getPublicKey(), "Eldelor");
            }
            // The recursion stops at a self-issued issuer, whose own CRL is then checked when
            // flag1 is set. Each level may open and close its own context.
            if(flag2 && flag)
            {
                String s2 = x509certificate1.getIssuerDN().getName();
                String s3 = x509certificate1.getSubjectDN().getName();
                if(!s2.equals(s3))
                {
                    if(flag3)
                    {
                        if(!verifyCertificateFromLDAP(dirContext1, x509certificate1, flag, flag1, flag2))
                        {
                            closeLDAP(dirContext1);
                            throw new Exception("(CryptoLib) verifyCertificateFromLDAP's LDAP Server something wrong.(CRL3)");
                        }
                    } else
                    if(!verifyCertificateFromLDAP(dirContext, x509certificate1, flag, flag1, flag2))
                        return false;
                } else
                if(flag1)
                    if(flag3)
                    {
                        if(!verifyCRLFromLDAP(dirContext1, x509certificate1))
                        {
                            closeLDAP(dirContext1);
                            return false;
                        }
                    } else
                    {
                        // Here flag3 is false, so no context of this call's own is left open when
                        // returning.
                        boolean flag4 = verifyCRLFromLDAP(dirContext, x509certificate1);
                        return flag4;
                    }
            }
            if(dirContext1 != null)
                closeLDAP(dirContext1);
        }
        catch(Exception exception)
        {
            // Any failure, including a missing issuer or a bad signature, closes a context opened
            // here and reports false.
            if(dirContext1 != null)
                closeLDAP(dirContext1);
            return false;
        }
        return true;
    }

    public void addDirContext(javax.naming.directory.DirContext dirContext)
    {
        // The context goes into the first empty slot. With all ten slots full it is not stored and
        // stays owned by the caller, and duplicates are not checked.
        int i = 0;
        do
        {
            if(i >= 10 || m_dircontexts[i] == null)
                break;
            i++;
        } while(true);
        if(i < 10)
            m_dircontexts[i] = dirContext;
    }

    public javax.naming.directory.DirContext findDirContext(String s)
    {
        // Empty slots do not stop the scan: compareLDAPUrl on a null slot fails inside its try and
        // returns false.
        if(m_dircontexts == null)
            return null;
        int i = 0;
        do
        {
            if(i >= m_dircontexts.length)
                break;
            if(compareLDAPUrl(m_dircontexts[i], s))
                return m_dircontexts[i];
            i++;
        } while(true);
        return null;
    }

    public X509Certificate getCertFromLDAP(String s)
    {
        
        String s1 = null;
    
        // The server URL is chosen from the DN's organisation and country suffix, compared in
        // lower case. A null s throws here, outside the try.
        boolean flag = s.toLowerCase().endsWith("o=government of korea,c=kr");
        if (flag)
            s1 = "ldap://ldap.gcc.go.kr:389";
        else
        {
            boolean flag1 = s.toLowerCase().endsWith("o=crosscert,c=kr");
            if (flag1)
            {
                s1 = "ldap://dir.crosscert.com:389";
            }
            else
            {
                boolean flag2 = s.toLowerCase().endsWith("o=kica,c=kr");
                if (flag2)
                    s1 = "ldap://ldap.signgate.com:389";
                else
                {
                    boolean flag3 = s.toLowerCase().endsWith("o=signkorea,c=kr");
                    if (flag3)
                        s1 = "ldap://dir.signkorea.com:389";
                    else
                    {
                        boolean flag4 = s.toLowerCase().endsWith("o=tradesign,c=kr");
                        if (flag4)
                            s1 = "ldap://ldap.tradesign.net:389";
                        else
                        {
                            boolean flag5 = s.toLowerCase().endsWith("o=yessign,c=kr");
                            if (flag5)
                                s1 = "ldap://ds.yessign.or.kr:389";
                            else
                            {
                                boolean flag6 = s.toLowerCase().endsWith("o=public of korea,c=kr");
                                if (flag6)
                                    s1 = "ldap://ldap.gcc.go.kr:389";
                                else
                                {
                                    boolean flag7 = s.toLowerCase().endsWith("o=private of korea,c=kr");
                                    if (flag7)
                                    {
                                        s1 = "ldap://ldap.gcc.go.kr:389";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // An unmatched suffix leaves s1 null, so createLDAP fails, the exception is logged, and
        // null is returned.
        try
        {
            javax.naming.directory.DirContext dirContext = findDirContext(s1);
            if (dirContext == null)
            {
                 // Contexts created here are cached on this instance and left open so later calls
                 // for the same server reuse them.
                 dirContext = createLDAP(s1, null, null);
                 addDirContext(dirContext);
            }
            if (dirContext == null)
            {
                 JCEUtil.setErrorcode("50031");
                 throw new NamingException("(CryptoLib) setCertListFromLdap3280's No directory server information.");
            }
            X509Certificate ax509certificate[] = findCertificatesFromLDAP(dirContext, s);
    
            // Returns element 0, the only parsed element; findCertificatesFromLDAP throws rather
            // than return no certificate.
            return ax509certificate[0];
        }
        catch (Exception e)
        {
            // Errors are logged and swallowed, so callers see only a null result.
            KCaseLogging.print( e);
        }
        return null;
    }
}
