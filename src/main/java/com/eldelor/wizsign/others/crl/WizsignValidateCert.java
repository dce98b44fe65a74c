/*
 * Validates an X.509 certificate by building its issuer chain and then checking every link from
 * the root down to the certificate itself. The public validateCertificateFromLDAP_wizsign entry
 * points call constructCertificatChain_3280_wizsign, which fetches each issuer over HTTP, from a
 * file cache under baseDir keyed by issuer DN, or from an LDAP directory. They then call
 * validateCertificateChain_3280_wizsign, which resets the per-run state and calls
 * verifyCertificate3280_wizsign once per certificate. Each call fetches and checks a CRL, verifies
 * signature and validity, and applies name constraints, certificate policies and path-length and
 * policy counters held in instance fields. Because those fields carry state from one certificate
 * to the next, setInit3280_wizsign must run first and the root-to-user order matters. Failures set
 * a code through JCEUtil and surface as WizsignValidateException, often rethrown unchecked.
 */
package com.eldelor.wizsign.others.crl;

import helper.StringBuilderHelper;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.x509.X509Extension;
import com.eldelor.util.Arrays;
import com.eldelor.wizsign.sdk.SdkHelpers;
import com.novell.ldap.LDAPConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import eldelor.jce.provider.x509.X509CRLEntryObject;
import eldelor.jce.provider.x509.X509CRLObject;
import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.HexPrint;
import eldelor.jce.util.JCEUtil;

public class WizsignValidateCert {
  /**
   * The anyPolicy object identifier; PolicyCheck compares policy mappings against the same
   * literal.
   */
  private static final String ANY_POLICY = "2.5.29.32.0";

  /**
   * Values for validateUse. keyUsageCheck skips the key-usage test for 4, and
   * checkCertUsage_wizsign maps 1 to keyUsage bit 2 and 2 to bit 0. Any other value, including 3,
   * fails that test for end-entity certificates.
   */
  public static final int KCE_ALLUSAGE_CERT = 4;
  public static final int KCE_KM_CERT = 1;
  public static final int KCE_SN_CERT = 2;
  public static final int KCE_TSA_CERT = 3;
  /**
   * Values for m_nCrlCheckOption. With 0 a CRL is fetched and checked for every certificate in the
   * path; with 1 only for certificates not treated as CAs. Any other value makes ValidateCRL skip
   * CRL work entirely.
   */
  public static final int KCV_CHECK_FULL_CRL = 0;
  public static final int KCV_CHECK_USER_CRL_ONLY = 1;
  private static final int MAX_CA_PATH_LEN = 1000;
  private static final int MAX_DIRCONTEXT_NO = 10;
  /**
   * Policy and path counters reset by setInit3280_wizsign at the start of each run and lowered per
   * non-root certificate by policyDataReset and verifyCertificate3280_wizsign.
   */
  private int explicitPolicy;
  private int inhibitAnyPolicy;
  private int maxPathLenght;
  private int policyMapping;
  private String strldapUrl;
  /**
   * When false, verifyCertificate3280_wizsign skips signature verification and the issuer-DN
   * match, and the public entry points pass false on to validateCertificateChain_3280_wizsign, so
   * the CA part of the chain is not walked.
   */
  private boolean m_bPathValidationOp = true;
  /**
   * Compared against the KCV_ constants by ValidateCRL, crlVerify and cRLIssuerValidate.
   */
  private int m_nCrlCheckOption = 0;
  /**
   * While true, assureCertPoliciesInPolicySet_wizsign accepts any certificate policy without
   * consulting m_initialPolicySet.
   */
  private boolean m_bInitialPolicySet_any = true;
  private Vector m_initialPolicySet = null;


  /**
   * Controls whether CRLs fetched from LDAP are read from and written back to the file cache under
   * baseDir.
   */
  private boolean isLocalSaveCRL = true;
  private String userLdapDN = null;
  private String password = null;
  private int m_nExplicitPolicy = 0;
  private int m_nPolicyMapping = 0;
  private int m_nCAPathLen = 0;
  /**
   * Number of CA certificates found by path building; setInit3280_wizsign derives n from it.
   */
  private int m_nValidateNo = 0;
  private boolean m_bAcceptablePolicySet_any = true;
  /**
   * While null, intersectionAPSwithCP_wizsign returns true without filtering anything.
   */
  private Vector m_acceptablePolicySet = null;
  /**
   * Root of the local cache. A CA certificate is looked up at baseDir/<issuer DN>/cert.der and a
   * CRL at baseDir/<key>/cert.crl. When null, isLocalCert_wizsign reports no cached certificate
   * and ldapCrlCheak fetches straight from LDAP.
   */
  private String baseDir = null;

  public String Cert3280DN = "AccreditedCA";
  private int n = 0;
  /**
   * Set to the current time by setInit3280_wizsign. ldapCrlCheak uses it to decide whether a
   * freshly fetched CRL may be cached, so the init must run before any CRL is fetched.
   */
  private Date presentTime = null;

  /**
   * Initial flags read by setInit3280_wizsign: when a flag is true, its counter starts at 0;
   * otherwise it starts at n + 1.
   */
  private boolean initialPolicyMappingInhibit = false;
  private boolean initialExplicitPolicy = true;
  private boolean initialAnyPolicyInhibit = false;
  /**
   * Name-constraint state, with one permitted and one excluded list per name form.
   * setInit3280_wizsign empties all six lists, permittedAndExcludedReset narrows or extends them
   * per certificate, and the check methods treat an empty list as no constraint.
   */
  private Vector permittedSubtreesDN = null;
  private Vector permittedSubtreesrfc822Name = null;
  private Vector permittedSubtreesdNSName = null;

  private Vector excludedSubtreesDN = null;
  private Vector excludedSubtreesrfc822Name = null;
  private Vector excludedSubtreesdNSName = null;
  /**
   * Handed to WizsignLDAPUtil.divisionFromLDAPUrl_wizsign when ValidateCRL splits a CRL
   * distribution point. It stays null unless a constructor receives a non-null table.
   */
  private Hashtable convertUrl = null;

  /**
   * Leaves baseDir null, so no file cache is used; any exception from the init hook is swallowed.
   */
  public WizsignValidateCert() {
    try {
      jbInit_wizsign();
    }
    catch (Exception localException) {
    }
  }

  public WizsignValidateCert(String baseDir) {
    this.baseDir = baseDir;
  }

  /**
   * A null table keeps the field at its null default.
   */
  public WizsignValidateCert(String baseDir, Hashtable convertUrl) {
    this.baseDir = baseDir;
    if (convertUrl != null)
      this.convertUrl = convertUrl;
  }

  /**
   * initialPolicy is split on '|' by setInitialPolicy_wizsign; initialPolicyAny set to true makes
   * the list irrelevant to policy matching.
   */
  public WizsignValidateCert(String initialPolicy, boolean initialPolicyAny, String baseDir) {
    setInitialPolicy_wizsign(initialPolicy, initialPolicyAny);
    this.baseDir = baseDir;
  }

  /**
   * crlCheckOption takes the KCV_ values. Both options are stored before the policy set is parsed.
   */
  public WizsignValidateCert(String initialPolicy, boolean initialPolicyAny, boolean pathValidationOp, int crlCheckOption, String baseDir) {
    this.m_bPathValidationOp = pathValidationOp;
    this.m_nCrlCheckOption = crlCheckOption;

    setInitialPolicy_wizsign(initialPolicy, initialPolicyAny);
    this.baseDir = baseDir;
  }

  /**
   * Without baseDir every issuer certificate and CRL comes from the network.
   */
  public WizsignValidateCert(Hashtable convertUrl) {
    if (convertUrl != null)
      this.convertUrl = convertUrl;
  }

  public WizsignValidateCert(boolean pathValidationOp, int crlCheckOption, String baseDir) {
    this.m_bPathValidationOp = pathValidationOp;
    this.m_nCrlCheckOption = crlCheckOption;
    this.baseDir = baseDir;
  }

  /**
   * End-entity certificates (isCACert false) must carry certificate policies (20007) and pass
   * checkCertificatePolicies3280_wizsign (50013). Every certificate, CA or not, is then rejected
   * with 300026 when any policy mapping's string form equals the anyPolicy identifier.
   */
  private void PolicyCheck(X509CertificateObject cert, boolean isCACert)
  {
    try {
      if (!(isCACert)) {
        // Tested first because checkCertificatePolicies3280_wizsign reads the policy array's
        // length without a null check.
        if (cert.getPolicy() == null) {
          JCEUtil.setErrorcode("20007");
          throw new WizsignValidateException("(EldeLor) verifyCertificate3280's : Subject 3280 Cert's policy is null"); }
        if (!(checkCertificatePolicies3280_wizsign(cert)))
        {
          JCEUtil.setErrorcode("50013");
          throw new WizsignValidateException("(EldeLor) verifyCertificate3280's : Subject 3280 Cert's Mismatched certificate policy.");
        }

      }

      if (cert.getPolicyMappings() != null) {
        for (int i = 0; i < cert.getPolicyMappings().length; ++i) {
          if ("2.5.29.32.0".equals(cert.getPolicyMappings()[i].toString())) {
            JCEUtil.setErrorcode("300026");
            throw new WizsignValidateException("(EldeLor) verifyCertificate3280's : 3280 Cert's IssuerDomainPolicy && SubjectDomainPolicy is anyPolicy");
          }
        }
      }
    }
    catch (Exception e) {
      // sneakyThrow lets the checked WizsignValidateException leave this method, which declares no
      // throws clause, unchanged.
      throw sneakyThrow(e);
    }
  }

  /**
   * Locates the subject's CRL from its distribution point and loads it over HTTP or through
   * ldapCrlCheak. It then runs the CRL checks in a fixed order: validity period, CRL issuer
   * identity, issuer DN, IDP match, the issuer's cRLSign bit, CRL signature and finally
   * revocation. A self-issued root without a distribution point skips all of it.
   */
  private void ValidateCRL(X509CertificateObject subjectCert, X509CertificateObject issuerCert, boolean isCA, boolean isRoot)
  {
    // Created here so ldapCrlCheak can open it and the finally block can close it on every path,
    // including failures.
    LDAPConnection ldapCtx = new LDAPConnection();
    X509CRL[] x509CrlList = new X509CRL[1];
    String[] urlList;
    try
    {
      // For LDAP locations the split holds the server address at [0] and the entry searched for
      // the CRL at [1]. A null result is tolerated only for a root (50006 otherwise).
      urlList = WizsignLDAPUtil.divisionFromLDAPUrl_wizsign(subjectCert.getDistributionPoint(), convertUrl);
      if ((urlList == null) && (!(isRoot))) {
        JCEUtil.setErrorcode("50006");
        throw new Exception("(EldeLor) verifyCertificate3280's not found CRL DP's ldap-url from 3280 Cert.");
      }

      if (urlList != null) {
        String str = null;
        // The cache key str is the URL itself for HTTP locations. Otherwise it is the [1] entry
        // with double quotes removed or, if there are none, backslashes removed; for example o="A
        // B" becomes o=A B.
        if (urlList[0].startsWith("http")) {
          str = urlList[0];
        } else if (urlList[1].indexOf("\"") != -1) {
          str = removeDNQuotation_wizsign(urlList[1]);
        } else if (urlList[1].indexOf("\\") != -1) {
          str = removeDNQuotation2_wizsign(urlList[1]);
        } else {
          str = urlList[1];
        }

        // Option 0 checks every certificate; option 1 checks only those not treated as CAs; other
        // options fall through with no CRL work.
        if ((this.m_nCrlCheckOption == 0) || ((!(isCA)) && (this.m_nCrlCheckOption == 1)))
        {
          // str equals urlList[0] only on the HTTP branch, so this selects a direct download over
          // the LDAP and cache path. The address passes through ServerSetting.url before it is
          // opened, and the stream is closed even if parsing fails.
          if (urlList[0].equals(str)) {
            x509CrlList = new X509CRL[1];
            InputStream in = new URL(app.config.ServerSetting.url(urlList[0])).openStream();
            try {
              CertificateFactory cf = CertificateFactory.getInstance("X509", "Eldelor");
              x509CrlList[0] = ((X509CRL)cf.generateCRL(in));
            } finally {
              in.close();
            }
          } else {
            ldapCrlCheak(ldapCtx, x509CrlList, urlList, str, isCA);
          }
          // Advances to the first CRL valid at the current time. The array always has one slot
          // here, so crlIdx ends at 0 when that CRL is valid and at 1 when it is not, which
          // triggers the exception below.
          int crlIdx = 0;
          for (; (crlIdx < x509CrlList.length) && (!(((X509CRLObject)x509CrlList[crlIdx]).checkValidity(new Date()))); ++crlIdx);
          if ((x509CrlList.length > 0) && (crlIdx == x509CrlList.length))
            throw new WizsignValidateException("(EldeLor) verifyCertificate3280's CRL is not valid at present time.");

          if (x509CrlList.length > 0) {
            crlIndentifierValidate(subjectCert, x509CrlList, crlIdx);

            // Without a cRLIssuer in the distribution point, the CRL must come from the same
            // issuer DN as the certificate, compared ignoring case (300021).
            if ((subjectCert.getCRLDPcRLIssuer() == null) && (!(subjectCert.getIssuerDN2().getName().equalsIgnoreCase(((X509CRLObject)x509CrlList[crlIdx]).getIssuerDN2().getName()))))
            {
              JCEUtil.setErrorcode("300021");
              throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : subjectCert isser DN different CRL issuer DN");
            }

            crlIdpCheck(subjectCert, x509CrlList, crlIdx);

            // The issuer's bit 6 (cRLSign) is required only when getExtensionCritial reports the
            // subject's keyUsage extension (300024).
            if ((subjectCert.getExtensionCritial(X509Extension.keyUsage)) && (!(checkKeyUsage_wizsign(issuerCert, 6))))
            {
              JCEUtil.setErrorcode("300024");
              throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : cRLSign Key usage error.");
            }

            // Both calls apply the same option test that admitted this block, so the CRL's
            // signature is always verified before the revocation lookup uses it.
            crlVerify(subjectCert, issuerCert, x509CrlList, crlIdx, isCA);
            cRLIssuerValidate(subjectCert, issuerCert, x509CrlList, crlIdx, isCA);
          }
        }
      }
    } catch (Exception e) {
      throw sneakyThrow(e);
    } finally {
      disconnectLDAP_wizsign(ldapCtx);
    }
  }

  /**
   * Under option 1 only certificates not treated as CAs are looked up; under option 0 every
   * certificate is. A revoked certificate fails with 50010. When the distribution point names a
   * CRL issuer, an entry for the serial number must name the certificate's issuer DN as
   * certificateIssuer, ignoring case, or the check fails with 300025.
   */
  private void cRLIssuerValidate(X509CertificateObject subjectCert, X509CertificateObject issuerCert, X509CRL[] x509CrlList, int index, boolean isCA)
  {
    try
    {
      if (this.m_nCrlCheckOption == 1) {
        if (!(isCA)) {
          if (((X509CRLObject)x509CrlList[index]).isRevoked(subjectCert)) {
            JCEUtil.setErrorcode("50010");
            throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : This Certificate3280 is revoked");
          }
          if (subjectCert.getCRLDPcRLIssuer() != null) {
            X509CRLEntryObject crlEO = (X509CRLEntryObject)((X509CRLObject)x509CrlList[index]).getRevokedCertificate(subjectCert.getSerialNumber());
            if ((crlEO != null) && (!(subjectCert.getIssuerDN().getName().equalsIgnoreCase(crlEO.getcertificateIssuer()))))
            {
              JCEUtil.setErrorcode("300025");
              throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : Cert's Issuer DN value and CRL Entry Extensions's certificateIssuer something wrong");
            }

          }

        }

      }
      else if (this.m_nCrlCheckOption == 0) {
        if (((X509CRLObject)x509CrlList[index]).isRevoked(subjectCert)) {
          JCEUtil.setErrorcode("50010");
          throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : This Certificate3280 is revoked");
        }
        if (subjectCert.getCRLDPcRLIssuer() != null) {
          X509CRLEntryObject crlEO = (X509CRLEntryObject)((X509CRLObject)x509CrlList[index]).getRevokedCertificate(subjectCert.getSerialNumber());
          if ((crlEO != null) && (!(subjectCert.getIssuerDN().getName().equalsIgnoreCase(crlEO.getcertificateIssuer()))))
          {
            JCEUtil.setErrorcode("300025");
            throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : Cert's Issuer DN value and CRL Entry Extensions's certificateIssuer something wrong");
          }
        }

      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Compares the first authority key identifier entry of the subject with the issuer's subject key
   * identifier, ignoring case. It throws on a missing value (20007) or a mismatch (300018) and
   * otherwise returns true, so it never returns false.
   */
  private boolean checkCertIssuedbyIssuer_wizsign(X509CertificateObject subjectCert, X509CertificateObject issuerCert) throws WizsignValidateException
  {
    String[] issuerAKI = subjectCert.getAuthorityKeyId();
    String subjectSKI = issuerCert.getSubjectKeyId();
    if ((issuerAKI[0] == null) || (subjectSKI == null)) {
      JCEUtil.setErrorcode("20007");
      throw new WizsignValidateException("(EldeLor) Cert AKI's input value is null");
    }
    if (!(issuerAKI[0].equalsIgnoreCase(subjectSKI))) {
      JCEUtil.setErrorcode("300018");
      throw new WizsignValidateException("(EldeLor) Cert AKI's KeyIdentifier value wrong");
    }

    return true;
  }

  /**
   * Requires at least one certificate policy in the initial policy set, or the initial any flag,
   * and then narrows the acceptable policy set. The caller, PolicyCheck, has already rejected a
   * null policy array.
   */
  private boolean checkCertificatePolicies3280_wizsign(X509CertificateObject cert)
  {
    if (cert == null) {
      return false;
    }

    String[] policyCert = cert.getPolicy();

    for (int i = 0; i < policyCert.length; ++i) {
      KCaseLogging.println(StringBuilderHelper.newBuilder("?\ufffd\uc2eb?\ufffd\uc619 ?\ufffd\uc3d9?\ufffd\u5360?\ufffd\uc619 policy : ").append(policyCert[i]).toString());

    }

    if (!(assureCertPoliciesInPolicySet_wizsign(policyCert, false, m_initialPolicySet, m_bInitialPolicySet_any)))
    {
      return false;
    }

    if (!(intersectionAPSwithCP_wizsign(m_acceptablePolicySet, m_bAcceptablePolicySet_any, policyCert, false)))
    {
      return false;
    }

    return true;
  }

  /**
   * An empty excluded list excludes nothing. Otherwise a subject DN equal, by exact equals, to a
   * listed entry fails with 50021.
   */
  private void checkExcludedDN_wizsign(Vector excludedSubtrees, String subject_DN)
  {
    try
    {
      if (excludedSubtrees.isEmpty()) {
        return;
      }
      if (withinDNSubtree_wizsign(subject_DN, excludedSubtrees)) {
        JCEUtil.setErrorcode("50021");
        throw new WizsignValidateException("(EldeLor) 3280 Cert's Subject directory name is not from an excluded subtree");
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  private void checkExcludeddNSName_wizsign(Vector excludedSubtrees, String subject_DNS)
  {
    try
    {
      if (excludedSubtrees.isEmpty()) {
        return;
      }
      String subject_DNS2 = null;
      if ((subject_DNS.startsWith("WWW")) || (subject_DNS.startsWith("www")))
        subject_DNS2 = subject_DNS.toLowerCase().substring(3);
      else {
        subject_DNS2 = subject_DNS.toLowerCase();
      }
      for (Enumeration e = excludedSubtrees.elements(); e.hasMoreElements(); ) {
        String rfc822Name_eg = (String)e.nextElement();
        if (rfc822Name_eg.toLowerCase().endsWith(subject_DNS2)) {
          JCEUtil.setErrorcode("50021");
          throw new WizsignValidateException("(EldeLor) 3280 Cert's Subject dNSname is from an excluded subtree");
        }
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  private void checkExcludedrfc822Name_wizsign(Vector excludedSubtrees, String subject_rfc822Name)
  {
    try
    {
      if (excludedSubtrees.isEmpty()) {
        return;
      }
      String getdomainst = subject_rfc822Name.toLowerCase().substring(subject_rfc822Name.indexOf(64) + 1);

      for (Enumeration e = excludedSubtrees.elements(); e.hasMoreElements(); ) {
        String rfc822Name_eg = (String)e.nextElement();
        if (rfc822Name_eg.toLowerCase().endsWith(getdomainst)) {
          JCEUtil.setErrorcode("50021");
          throw new WizsignValidateException("(EldeLor) 3280 Cert's Subject rfc822Name address is from an excluded subtree");
        }
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * An empty list permits everything. Otherwise the subject DN must equal one listed entry
   * exactly, or the check fails with 50020.
   */
  private void checkPermittedDN_wizsign(Vector permittedSubtrees, String subject_DN)
  {
    try
    {
      if (permittedSubtrees.isEmpty()) {
        return;
      }
      if (!(withinDNSubtree_wizsign(subject_DN, permittedSubtrees))) {
        JCEUtil.setErrorcode("50020");
        throw new WizsignValidateException("(EldeLor) 3280 Cert's Subject directory name is not from a permitted subtree");
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Trims "www" the same way as checkExcludeddNSName_wizsign. It returns at the first listed entry
   * ending with the trimmed name and otherwise fails with 50020.
   */
  private void checkPermitteddNSName_wizsign(Vector permittedSubtrees, String subject_DNS)
  {
    try
    {
      if (permittedSubtrees.isEmpty()) {
        return;
      }
      String subject_DNS2 = null;
      if ((subject_DNS.startsWith("WWW")) || (subject_DNS.startsWith("www")))
        subject_DNS2 = subject_DNS.toLowerCase().substring(3);
      else {
        subject_DNS2 = subject_DNS.toLowerCase();
      }
      for (Enumeration e = permittedSubtrees.elements(); e.hasMoreElements(); ) {
        String rfc822Name_eg = (String)e.nextElement();
        if (rfc822Name_eg.toLowerCase().endsWith(subject_DNS2)) {
          return;
        }
      }
      JCEUtil.setErrorcode("50020");
      throw new WizsignValidateException("(EldeLor) 3280 Cert's Subject dNSname is not from a permitted subtree");
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  private void checkPermittedrfc822Name_wizsign(Vector permittedSubtrees, String subject_rfc822Name)
  {
    try
    {
      if (permittedSubtrees.isEmpty()) {
        return;
      }
      String getdomainst = subject_rfc822Name.toLowerCase().substring(subject_rfc822Name.indexOf(64) + 1);

      for (Enumeration e = permittedSubtrees.elements(); e.hasMoreElements(); ) {
        String rfc822Name_eg = (String)e.nextElement();
        if (rfc822Name_eg.toLowerCase().endsWith(getdomainst)) {
          return;
        }
      }
      JCEUtil.setErrorcode("50020");
      throw new WizsignValidateException("(EldeLor) 3280 Cert's Subject rfc822Name address is not from a permitted subtree");
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Both arrays need at least three entries, all present and equal ignoring case. A null CRL
   * identifier or any null entry means no match.
   */
  private boolean checkValidateIssuerCrl_wizsign(String[] issueraki, String[] crlaki) {
    if (crlaki == null) {
      return false;
    }
    if ((issueraki[0] == null) || (issueraki[1] == null) || (issueraki[2] == null) || (crlaki[0] == null) || (crlaki[1] == null) || (crlaki[2] == null))
    {
      return false;
    }

    if (!(issueraki[0].equalsIgnoreCase(crlaki[0]))) {
      return false;
    }
    if (!(issueraki[1].equalsIgnoreCase(crlaki[1]))) {
      return false;
    }
    if (!(issueraki[2].equalsIgnoreCase(crlaki[2]))) {
      return false;
    }
    return true;
  }

  /**
   * Builds the CA list for assigndcert and seeds the run counters. m_nValidateNo becomes the
   * number of CAs, m_nCAPathLen the 1000 ceiling, and the explicit-policy and policy-mapping seeds
   * size + 1, so two CAs give 2 and 3. The acceptable-set any flag is cleared.
   */
  private Vector constructCertificatChain_3280_wizsign(X509CertificateObject assigndcert, boolean testcrl)
    throws WizsignValidateException
  {
    KCaseLogging.println("<<EldeLor>> 3280 Cert");

    Vector cetificateList = (Vector)setCertListFromLdap3280_wizsign(assigndcert, false);

    if (cetificateList == null) {
      JCEUtil.setErrorcode("50047");
      throw new WizsignValidateException("(EldeLor) setCertListFromLdap3's certificate path build error");
    }
    int certsize = cetificateList.size();

    this.m_nValidateNo = certsize;
    this.m_nCAPathLen = MAX_CA_PATH_LEN;
    this.m_nExplicitPolicy = (certsize + 1);
    this.m_nPolicyMapping = (certsize + 1);
    this.m_bAcceptablePolicySet_any = false;
    return cetificateList;
  }

  /**
   * Runs only when the CRL carries an issuing distribution point name. If the certificate's
   * distribution point has a name, both are split the same way and parts [0] and [1] must match
   * ignoring case. Otherwise part [1] of the IDP must equal the certificate's cRLIssuer. A
   * mismatch fails with 300022.
   */
  private void crlIdpCheck(X509CertificateObject subjectCert, X509CRL[] x509CrlList, int index)
  {
    try
    {
      if (((X509CRLObject)x509CrlList[index]).getIssuingDistributionPointName() != null) {
        String[] crlIdpDPName = null;
        String[] dpDPName = null;
        if (subjectCert.isCRLDPDistributionPointName()) {
          crlIdpDPName = WizsignLDAPUtil.divisionFromLDAPUrl_wizsign(((X509CRLObject)x509CrlList[index]).getIssuingDistributionPointName());

          dpDPName = WizsignLDAPUtil.divisionFromLDAPUrl_wizsign(subjectCert.getDistributionPoint());

          if ((!(crlIdpDPName[0].equalsIgnoreCase(dpDPName[0]))) || (!(crlIdpDPName[1].equalsIgnoreCase(dpDPName[1]))))
          {
            JCEUtil.setErrorcode("300022");
            throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : CRLIDP DistributionPointName 1 different IDP DistributionPointName");
          }
        }
        else
        {
          crlIdpDPName = WizsignLDAPUtil.divisionFromLDAPUrl_wizsign(((X509CRLObject)x509CrlList[index]).getIssuingDistributionPointName());
          String dpRelative = subjectCert.getCRLDPcRLIssuer();
          if (!(crlIdpDPName[1].equalsIgnoreCase(dpRelative)))
          {
            JCEUtil.setErrorcode("300022");
            throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : CRLIDP DistributionPointName 2 different IDP DistributionPointName");
          }
        }
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * For an indirect CRL the certificate's cRLIssuer must equal the CRL's issuer DN, ignoring case.
   * For a direct CRL the certificate's and the CRL's authority key identifier arrays must agree
   * through checkValidateIssuerCrl_wizsign. Both failures use 300017.
   */
  private void crlIndentifierValidate(X509CertificateObject subjectCert, X509CRL[] x509CrlList, int index)
  {
    try
    {
      if (((X509CRLObject)x509CrlList[index]).isIndirectCRL()) {
        if (!(subjectCert.getCRLDPcRLIssuer().equalsIgnoreCase(((X509CRLObject)x509CrlList[index]).getIssuerDN2().getName())))
        {
          JCEUtil.setErrorcode("300017");
          throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : CRL issuer something wrong");
        }
      } else if (!(checkValidateIssuerCrl_wizsign(subjectCert.getAuthorityKeyId(), ((X509CRLObject)x509CrlList[index]).getAuthorityKeyIdentifier())))
      {
        JCEUtil.setErrorcode("300017");
        throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert : CRL issuer something wrong");
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Verifies the CRL signature with the issuer's public key under the provider named in the call.
   * Under option 1 CA certificates are skipped, and options other than 0 and 1 do nothing.
   */
  private void crlVerify(X509CertificateObject subjectCert, X509CertificateObject issuerCert, X509CRL[] x509CrlList, int index, boolean isCA)
  {
    try
    {
      if (this.m_nCrlCheckOption == 1) {
        if (!(isCA)) {
          ((X509CRLObject)x509CrlList[index]).verify(issuerCert.getPublicKey(), "Eldelor");
        }

        return;
      }
      if (this.m_nCrlCheckOption != 0) {
        return;
      }
      ((X509CRLObject)x509CrlList[index]).verify(issuerCert.getPublicKey(), "Eldelor");
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Keeps, lowercased and in a new vector, the listed entries whose lowercase form ends with the
   * lowercased constraint. Entries [ou=a,o=x, o=y] with the constraint O=X keep only ou=a,o=x. An
   * empty list comes back as the same object, unchanged.
   */
  private Vector intersectDN_wizsign(Vector permittedSubtrees, String DN)
  {
    Vector intresult = new Vector();
    if (permittedSubtrees.isEmpty()) {
      return permittedSubtrees;
    }
    for (Enumeration e = permittedSubtrees.elements(); e.hasMoreElements(); ) {
      String rfc822Name_eg = (String)e.nextElement();

      if (rfc822Name_eg.toLowerCase().endsWith(DN.toLowerCase())) {
        intresult.add(rfc822Name_eg.toLowerCase());
      }
    }
    return intresult;
  }

  private Vector intersectdNSName_wizsign(Vector permittedSubtrees, String DNS)
  {
    String subject_DNS2 = null;
    if ((DNS.startsWith("WWW")) || (DNS.startsWith("www")))
      subject_DNS2 = DNS.toLowerCase().substring(3);
    else {
      subject_DNS2 = DNS.toLowerCase();
    }
    Vector intresult = new Vector();
    if (permittedSubtrees.isEmpty()) {
      return permittedSubtrees;
    }
    for (Enumeration e = permittedSubtrees.elements(); e.hasMoreElements(); ) {
      String dnsName_eg = (String)e.nextElement();

      if (dnsName_eg.toLowerCase().endsWith(subject_DNS2)) {
        intresult.add(dnsName_eg.toLowerCase());
      }
    }
    return intresult;
  }

  /**
   * Matches entries against the constraint's part after '@'; a constraint without '@' is used
   * whole.
   */
  private Vector intersectrfc822Name_wizsign(Vector permittedSubtrees, String rfc822Name)
  {
    Vector intresult = new Vector();
    String getdomainst = rfc822Name.toLowerCase().substring(rfc822Name.indexOf(64) + 1);
    if (permittedSubtrees.isEmpty()) {
      return permittedSubtrees;
    }
    for (Enumeration e = permittedSubtrees.elements(); e.hasMoreElements(); ) {
      String rfc822Name_eg = (String)e.nextElement();

      if (rfc822Name_eg.toLowerCase().endsWith(getdomainst)) {
        intresult.add(rfc822Name_eg.toLowerCase());
      }
    }
    return intresult;
  }

  /**
   * Returns only the exact, case-sensitive DN match. A mismatch between the subject's authority
   * key identifier and the issuer's subject key identifier is logged in hex but does not change
   * the result.
   */
  private boolean isCertIssuedbyIssuerCert_wizsign(X509CertificateObject subjectCert, X509CertificateObject issuerCert) {
    String issuerdn = subjectCert.getIssuerDN().getName();
    String issuerdn2 = issuerCert.getSubjectDN().getName();
    boolean checkdn = issuerdn.equals(issuerdn2);

    byte[] issuerSKI = issuerCert.getSubjectKeyIdentifier();

    byte[] subcertAKI = subjectCert.getAuthorityKeyIdentifier();
    if (!(Arrays.areEqual(subcertAKI, issuerSKI))) {
      KCaseLogging.println(StringBuilderHelper.newBuilder(">>DEBUG<< ValidateCert.isCertIssuedbyIssuer() : Issuer's SubjectKeyIdentifier is different from user's AuthorityKeyIdentifier \nuser(").append(subjectCert.getSubjectDN().getName()).append(") : AKI :").append(HexPrint.byteArrayToHexString(subjectCert.getAuthorityKeyIdentifier())).append("\nissuer(").append(issuerCert.getSubjectDN().getName()).append(") : SKI :").append(HexPrint.byteArrayToHexString(issuerCert.getSubjectKeyIdentifier())).toString());
    }

    return checkdn;
  }

  private void jbInit_wizsign() {
  }

  /**
   * For CAs, a non-root certificate must have getExtensionCritial report keyUsage (20007), and
   * when it is reported, bit 5 (keyCertSign) must be set (300023); a root is checked only when
   * reported. For end entities, validateUse 4 skips the test, and any other value needs a key
   * usage array (20007) and checkCertUsage_wizsign success (50023).
   */
  private void keyUsageCheck(X509CertificateObject cert, int validateUse, boolean isCA, boolean cheakRoot) {
    try {
      if (isCA) {
        if ((!(cheakRoot)) && (!(cert.getExtensionCritial(X509Extension.keyUsage))))
        {
          JCEUtil.setErrorcode("20007");
          throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 CA Cert's key usage is null");
        }
        if (cert.getExtensionCritial(X509Extension.keyUsage)) {
          if (!(checkKeyUsage_wizsign(cert, 5)))
          {
            JCEUtil.setErrorcode("300023");
            throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert CA's  Key usage's is not keyCertSign value");
          }

        }

      }
      else if (validateUse != 4) {
        if (cert.getKeyUsage() == null) {
          JCEUtil.setErrorcode("20007");
          throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert's Key usage field is null.");
        }
        if (!(checkCertUsage_wizsign(cert, validateUse))) {
          JCEUtil.setErrorcode("50023");
          throw new WizsignValidateException("(EldeLor) verifyCertificate3280's 3280 Cert's Key usage error.");
        }

      }

    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Fills slot 0 of x509CrlList. Without baseDir the CRL always comes from LDAP. With baseDir and
   * caching on, a valid file at baseDir/str/cert.crl wins; otherwise the CRL is fetched from LDAP
   * and, if valid at presentTime, written back, throwing if the write fails. The connection is
   * closed by ValidateCRL.
   */
  private void ldapCrlCheak(LDAPConnection ldapCtx, X509CRL[] x509CrlList, String[] urlList, String str, boolean isCA) {
    try {
      boolean existCrlLocal = false;
      if (this.isLocalSaveCRL) {
        existCrlLocal = isLocalCRL_wizsign(this.baseDir, str);
      }
      Object crlStore = null;
      // createLDAP_wizsign runs before the cache is consulted, even when a cached CRL is then
      // used.
      WizsignLDAPUtil.createLDAP_wizsign(ldapCtx, urlList[0], this.userLdapDN, this.password);

      if (((ldapCtx == null) && (!(existCrlLocal))) || ((ldapCtx == null) && (this.baseDir == null))) {
        JCEUtil.setErrorcode("50031");
        throw new WizsignValidateException("(EldeLor) verifyCertificate3280's No directory server information.");
      }

      if (this.baseDir == null) {
        WizsignLDAPUtil.findCRLFromLDAP_wizsign(ldapCtx, urlList[1], isCA, x509CrlList);
      }
      else
      {
        if (this.isLocalSaveCRL) {
          crlStore = (X509CRL)getLocalCRL_wizsign(this.baseDir, str);
          x509CrlList[0] = (X509CRL)crlStore;
        }

        // getLocalCRL_wizsign returns null for a missing, unreadable or expired file, so each of
        // those falls through to LDAP.
        if (crlStore == null) {
          if (ldapCtx == null) {
            WizsignLDAPUtil.createLDAP_wizsign(ldapCtx, urlList[0], this.userLdapDN, this.password);
          }

          WizsignLDAPUtil.findCRLFromLDAP_wizsign(ldapCtx, urlList[1], isCA, x509CrlList);

          // presentTime comes from setInit3280_wizsign. Cached CRLs are checked again against the
          // clock each time getLocalCRL_wizsign reads them.
          if ((x509CrlList.length > 0) && (((X509CRLObject)x509CrlList[0]).checkValidity(this.presentTime)) && (this.isLocalSaveCRL)) {
            boolean storeCrl = setLocalCRL_wizsign(this.baseDir + "/" + str, x509CrlList[0]);
            if (!(storeCrl))
              throw new WizsignValidateException("(EldeLor) verifyCertificate3280's CRL not store");
          }
        }
      }
    }
    catch (Exception e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Skipped for the root. The subject DN is always checked against the DN lists. Then at most one
   * alternative name form is checked against its own lists, chosen in the order rfc822Name,
   * dNSName, directory name.
   */
  private void permittedAndExcludedCheck(X509CertificateObject cert, boolean isRoot)
  {
    if (!(isRoot))
      try {
        checkPermittedDN_wizsign(this.permittedSubtreesDN, cert.getSubjectDN().getName());
        checkExcludedDN_wizsign(this.excludedSubtreesDN, cert.getSubjectDN().getName());

        if (cert.getSANSubjectAltName() != null)
        {
          if (cert.getSubjectAlternativeNamerfc822Name() != null) {
            checkPermittedrfc822Name_wizsign(this.permittedSubtreesrfc822Name, cert.getSubjectAlternativeNamerfc822Name());

            checkExcludedrfc822Name_wizsign(this.excludedSubtreesrfc822Name, cert.getSubjectAlternativeNamerfc822Name());
          } else if (cert.getSubjectAlternativeNamedNSName() != null) {
            checkPermitteddNSName_wizsign(this.permittedSubtreesdNSName, cert.getSubjectAlternativeNamedNSName());

            checkExcludeddNSName_wizsign(this.excludedSubtreesdNSName, cert.getSubjectAlternativeNamedNSName());
          }
          else if (cert.getSubjectAlternativeNameDN() != null) {
            checkPermittedDN_wizsign(this.permittedSubtreesDN, cert.getSubjectAlternativeNameDN());

            checkExcludedDN_wizsign(this.excludedSubtreesDN, cert.getSubjectAlternativeNameDN());
          }
        }
      }
      catch (Exception e) {
        throw e;
      }
  }

  /**
   * Folds this certificate's name constraints into the state used for the certificates below it.
   * The permitted string narrows, and the excluded string extends, the lists for the form given by
   * the subject alternative name flag: 2 rfc822Name, 3 dNSName, 5 DN. Other flags change nothing.
   * Since verifyCertificate3280_wizsign checks before calling this, a certificate's own
   * constraints bind only the certificates after it.
   */
  private void permittedAndExcludedReset(X509CertificateObject cert)
  {
    try {
      if (cert.getNameConstraintPermittedSubtrees() != null)
      {
        switch (cert.getSubjectAlternativeNameflag()) {
        case 2:
          this.permittedSubtreesrfc822Name = intersectrfc822Name_wizsign(this.permittedSubtreesrfc822Name, cert.getNameConstraintPermittedSubtrees());
          break;
        case 3:
          this.permittedSubtreesdNSName = intersectdNSName_wizsign(this.permittedSubtreesdNSName, cert.getNameConstraintPermittedSubtrees());
          break;
        case 5:
          this.permittedSubtreesDN = intersectDN_wizsign(this.permittedSubtreesDN, cert.getNameConstraintPermittedSubtrees());
        }

      }

      if (cert.getNameConstraintsExcludedSubtrees() != null)
      {
        switch (cert.getSubjectAlternativeNameflag()) {
        case 2:
          this.excludedSubtreesrfc822Name = unionrfc822Name_wizsign(this.excludedSubtreesrfc822Name, cert.getNameConstraintsExcludedSubtrees());
          break;
        case 3:
          this.excludedSubtreesdNSName = uniondNSName_wizsign(this.excludedSubtreesdNSName, cert.getNameConstraintsExcludedSubtrees());
          break;
        case 5:
          this.excludedSubtreesDN = unionDN_wizsign(this.excludedSubtreesDN, cert.getNameConstraintsExcludedSubtrees());
        }
      }
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Skipped for the root. Each non-zero counter drops by one, so with n = 3 and a start of 4 a
   * counter reads 3 after the first CA. A getPolicyConstraintsRep value lower than explicitPolicy
   * then replaces it.
   */
  private void policyDataReset(X509CertificateObject cert, boolean isRoot)
  {
    if (!(isRoot))
      try {
        if (this.explicitPolicy != 0)
          --this.explicitPolicy;

        if (this.policyMapping != 0)
          --this.policyMapping;

        if (this.inhibitAnyPolicy != 0)
          --this.inhibitAnyPolicy;

        if ((cert.isPolicyConstraintsRep()) && (cert.getPolicyConstraintsRep() < this.explicitPolicy))
          this.explicitPolicy = cert.getPolicyConstraintsRep();
      }
      catch (Exception e)
      {
        throw e;
      }
  }

  /**
   * Deletes every backslash. pos tracks the next backslash's offset in the shrinking buffer: each
   * pass cuts the scanned string past the deleted one, so adding its next index gives the right
   * offset. For a\b\c, deleting at 1 gives ab\c, the next offset is 1 + 1 = 2, and deleting there
   * gives abc.
   */
  private String removeDNQuotation2_wizsign(String str)
  {
    StringBuffer rtSb = StringBuilderHelper.newBuffer(str);

    int pos = str.indexOf("\\");
    while (str.indexOf("\\") != -1) {
      rtSb.deleteCharAt(pos);
      str = str.substring(str.indexOf("\\") + 1, str.length());
      pos += str.indexOf("\\");
    }

    return rtSb.toString();
  }

  /**
   * Uses the same offset bookkeeping for double quotes; o="A B" becomes o=A B after deletions at
   * offsets 2 and 5.
   */
  private String removeDNQuotation_wizsign(String str) {
    StringBuffer rtSb = StringBuilderHelper.newBuffer(str);

    int pos = str.indexOf("\"");
    while (str.indexOf("\"") != -1) {
      rtSb.deleteCharAt(pos);
      str = str.substring(str.indexOf("\"") + 1, str.length());
      pos += str.indexOf("\"");
    }

    return rtSb.toString();
  }

  /**
   * Walks upward from assigndCert, obtaining each issuer, requiring its key identifier to match,
   * and appending it until a certificate's issuer and subject DNs are equal. The result runs from
   * the immediate issuer to the self-issued root and excludes assigndCert, so a self-issued input
   * yields an empty vector. With isSelfsigned true the walk stops after one issuer. Failures are
   * wrapped with 50047 unless a code is already set.
   */
  private Object setCertListFromLdap3280_wizsign(X509CertificateObject assigndCert, boolean isSelfsigned)
    throws WizsignValidateException
  {
    X509Certificate currentCert = assigndCert;
    Vector cetificateList = new Vector();

    KCaseLogging.println("<<EldeLor>> setCertListFromLdap3280 Start");
    try
    {
      if (assigndCert == null) {
        JCEUtil.setErrorcode("20007");
        throw new WizsignValidateException("(EldeLor) setCertListFromLdap3280's input cert value is null");
      }
      String issuerdn = assigndCert.getIssuerDN().getName();
      String subdn = assigndCert.getSubjectDN().getName();

      int nPath = 0;
      while ((!(issuerdn.equals(subdn))) && ((!(isSelfsigned)) || (nPath != 1))) {
        X509Certificate higerCert = obtainHigherCert_wizsign(currentCert);

        if (!(checkCertIssuedbyIssuer_wizsign((X509CertificateObject)currentCert, (X509CertificateObject)higerCert)))
        {
          throw new WizsignValidateException("(EldeLor) setCertListFromLdap3280's Certificate and CA Certificate is different!!");
        }

        KCaseLogging.println("<<KSign>> ?\ufffd\uc2dc\ubc14\uba8c???\ufffd\uc3d9?\ufffd\u5360?\ufffd\uc619?\ufffd\uc3d9?\ufffd\u5360??\ufffd\uc329\uae4d\uc619?\ufffd\uc3d9???\ufffd\uc3d9?\ufffd\u5360?\ufffd\uc619?\ufffd\uc3d9??OK");
        cetificateList.addElement(higerCert);
        issuerdn = higerCert.getIssuerDN().getName();
        subdn = higerCert.getSubjectDN().getName();
        KCaseLogging.println("issuercert : issuerDN : " + issuerdn + ",\n subjectDN : " + subdn);
        ++nPath;
        currentCert = higerCert;
      }

      return cetificateList;
    }
    catch (Exception e)
    {
      // Keeps a more specific code set deeper in the call, such as 50006 or 40015.
      if (JCEUtil.getErrorcode() == 0) {
        JCEUtil.setErrorcode("50047");
      }
      throw new WizsignValidateException(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor) ValidateCert : setCertListFromLdap3280's process Error    ")));
    }
  }

  /**
   * Starts a validation run. n counts the CAs plus the end-entity certificate, so two CAs give n =
   * 3. Each policy counter starts at 0 when its initial flag is set and at n + 1 = 4 otherwise,
   * maxPathLenght starts at 3, and all name-constraint lists are emptied. It always returns true.
   */
  private boolean setInit3280_wizsign()
  {
    this.n = (this.m_nValidateNo + 1);

    this.presentTime = new Date();

    this.permittedSubtreesDN = new Vector();
    this.permittedSubtreesrfc822Name = new Vector();
    this.permittedSubtreesdNSName = new Vector();

    this.excludedSubtreesDN = new Vector();
    this.excludedSubtreesrfc822Name = new Vector();
    this.excludedSubtreesdNSName = new Vector();
    if (this.initialExplicitPolicy)
      this.explicitPolicy = 0;
    else {
      this.explicitPolicy = (this.n + 1);
    }
    if (this.initialAnyPolicyInhibit)
      this.inhibitAnyPolicy = 0;
    else {
      this.inhibitAnyPolicy = (this.n + 1);
    }
    if (this.initialPolicyMappingInhibit)
      this.policyMapping = 0;
    else {
      this.policyMapping = (this.n + 1);
    }
    this.maxPathLenght = this.n;

    return true;
  }

  /**
   * Appends the lowercased DN. An empty input vector is filled in place and returned; a non-empty
   * one is copied, lowercased, into a new vector with the DN at the end. Duplicates are kept.
   */
  private Vector unionDN_wizsign(Vector excludedSubtrees, String DN) {
    if (excludedSubtrees.isEmpty()) {
      excludedSubtrees.add(DN.toLowerCase());
      return excludedSubtrees;
    }

    Vector intresult = new Vector();

    for (Enumeration e = excludedSubtrees.elements(); e.hasMoreElements(); ) {
      String rfc822Name_eg = (String)e.nextElement();
      intresult.add(rfc822Name_eg.toLowerCase());
    }
    intresult.add(DN.toLowerCase());

    return intresult;
  }

  private Vector uniondNSName_wizsign(Vector excludedSubtrees, String DNS)
  {
    String subject_DNS2 = null;
    if ((DNS.startsWith("WWW")) || (DNS.startsWith("www")))
      subject_DNS2 = DNS.toLowerCase().substring(3);
    else {
      subject_DNS2 = DNS.toLowerCase();
    }
    if (excludedSubtrees.isEmpty()) {
      excludedSubtrees.add(subject_DNS2);
      return excludedSubtrees;
    }

    Vector intresult = new Vector();

    for (Enumeration e = excludedSubtrees.elements(); e.hasMoreElements(); ) {
      String rfc822Name_eg = (String)e.nextElement();
      intresult.add(rfc822Name_eg.toLowerCase());
    }
    intresult.add(subject_DNS2);

    return intresult;
  }

  private Vector unionrfc822Name_wizsign(Vector excludedSubtrees, String rfc822Name)
  {
    String getdomainst = rfc822Name.toLowerCase().substring(rfc822Name.indexOf(64) + 1);
    if (excludedSubtrees.isEmpty()) {
      excludedSubtrees.add(getdomainst);
      return excludedSubtrees;
    }

    Vector intresult = new Vector();

    for (Enumeration e = excludedSubtrees.elements(); e.hasMoreElements(); ) {
      String rfc822Name_eg = (String)e.nextElement();
      intresult.add(rfc822Name_eg.toLowerCase());
    }
    intresult.add(getdomainst);

    return intresult;
  }

  /**
   * issuerCertList runs from the immediate issuer at 0 to the root at the end and must hold at
   * least one certificate. With pathValidationOp the root is verified against itself, then each CA
   * against the one above it, walking down so name-constraint and policy state flow from root to
   * user. The end-entity certificate is verified last, against element 0, when haspathBuidling is
   * set.
   */
  private boolean validateCertificateChain_3280_wizsign(X509CertificateObject subjectCert, Vector issuerCertList, boolean pathValidationOp, int validateUse, boolean haspathBuidling)
    throws WizsignValidateException
  {
    if (!(setInit3280_wizsign()))
    {
      JCEUtil.setErrorcode("300027");
      throw new WizsignValidateException("(EldeLor) validateCertificateFromLDAP's 3280 Cert's initial value setting Error !!!!!");
    }

    if (pathValidationOp)
    {
      if (!(verifyCertificate3280_wizsign((X509CertificateObject)issuerCertList.lastElement(), (X509CertificateObject)issuerCertList.lastElement(), validateUse, 1)))
      {
        throw new WizsignValidateException("(EldeLor) validateCertificateFromLDAP's 3280 Root CA certificate path verify error");
      }

      // With three CAs (0 the issuer, 2 the root), i = 2 checks element 1 under element 2 with
      // index 2, and i = 1 checks element 0 under element 1 with index 3; the user certificate
      // then gets index 4.
      for (int i = issuerCertList.size() - 1; i > 0; --i) {
        X509CertificateObject higherCert = (X509CertificateObject)issuerCertList.get(i - 1);
        X509CertificateObject lowerCert = (X509CertificateObject)issuerCertList.get(i);
        KCaseLogging.println("issuerCertList [" + i + "] : " + higherCert.getSubjectDN() + "," + lowerCert.getSubjectDN());

        if (!(verifyCertificate3280_wizsign(higherCert, lowerCert, validateUse, issuerCertList.size() - i + 1)))
        {
          throw new WizsignValidateException("(EldeLor) validateCertificateFromLDAP's 3280 CA certificate path verify error");
        }
      }
    }

    if ((haspathBuidling) && (!(verifyCertificate3280_wizsign(subjectCert, (X509CertificateObject)issuerCertList.firstElement(), validateUse, issuerCertList.size() + 1))))
    {
      throw new WizsignValidateException("(EldeLor) validateCertificateFromLDAP's 3280 User certificate path verify error");
    }

    return true;
  }

  /**
   * Runs the checks for one link in a fixed order: CRL, signature, validity, issuer match, name
   * constraints and policies, then the state updates later links depend on. Checking before
   * permittedAndExcludedReset and policyDataReset means each certificate is judged only by what
   * its issuers imposed. Any failure becomes a WizsignValidateException with 300032 unless a code
   * is already set.
   */
  private boolean verifyCertificate3280_wizsign(X509CertificateObject subjectCert, X509CertificateObject issuerCert, int validateUse, int index)
    throws WizsignValidateException
  {
    try
    {
      // subjectdn holds the certificate's issuer DN and issuerdn its subject DN; when they are
      // equal the certificate is a root and must assert cA (50016).
      String subjectdn = subjectCert.getIssuerDN().getName();
      String issuerdn = subjectCert.getSubjectDN().getName();

      KCaseLogging.println("verifyCertificate3280() : subjectDN :" + issuerdn);

      boolean isRoot = false;

      if (subjectdn.equals(issuerdn)) {
        isRoot = true;
        if (!(subjectCert.isBasicConstraintscA())) {
          JCEUtil.setErrorcode("50016");
          throw new WizsignValidateException("(EldeLor) 3280's Root CA Cert format Wrong");
        }
      }
      // A root certificate counts as a CA even without a path length constraint
      boolean isCA = isRoot;
      // A path length constraint is what marks a non-root certificate as a CA here. A certificate
      // without one, even with cA set, takes the end-entity branches of ValidateCRL, PolicyCheck
      // and keyUsageCheck.
      if (subjectCert.isBasicConstraintsPathLenghtConstraint()) {
        isCA = true;
        if (!(subjectCert.isBasicConstraintscA())) {
          JCEUtil.setErrorcode("50016");
          throw new WizsignValidateException("(EldeLor) 3280's CA Cert format Wrong");
        }
      }
      ValidateCRL(subjectCert, issuerCert, isCA, isRoot);

      if (this.m_bPathValidationOp) {
        subjectCert.verify(issuerCert.getPublicKey(), "Eldelor");
      }

      // Without an argument checkValidity tests against the current time and throws when the
      // certificate is expired or not yet valid.
      subjectCert.checkValidity();
      if ((this.m_bPathValidationOp) && (!(isRoot)) && (!(isCertIssuedbyIssuerCert_wizsign(subjectCert, issuerCert))))
      {
        JCEUtil.setErrorcode("50011");
        throw new WizsignValidateException("(EldeLor) verifyCertificate3280's : Subject 3280 Cert is not Issuer 3280 Cert Error!!! ");
      }

      permittedAndExcludedCheck(subjectCert, isRoot);

      PolicyCheck(subjectCert, isCA);

      permittedAndExcludedReset(subjectCert);

      policyDataReset(subjectCert, isRoot);

      // maxPathLenght drops by one per non-root certificate, never below zero, and a smaller path
      // length constraint replaces it; with n = 3 it reads 2 after the first CA, or 0 if that CA's
      // constraint is 0.
      if (!(isRoot)) {
        if (this.maxPathLenght > 0) {
          --this.maxPathLenght;
        }
        if ((subjectCert.isBasicConstraintsPathLenghtConstraint()) && (subjectCert.getBasicConstraintsPathLenghtConstraint() < this.maxPathLenght))
        {
          this.maxPathLenght = subjectCert.getBasicConstraintsPathLenghtConstraint();
        }
      }

      keyUsageCheck(subjectCert, validateUse, isCA, isRoot);

      if (!(isRoot)) {
        if (this.explicitPolicy != 0) {
          --this.explicitPolicy;
        }
      }
      // Applies to the root as well, because this test sits outside the isRoot block.
      if ((subjectCert.isPolicyConstraintsRep()) && (subjectCert.getPolicyConstraintsRep() < this.explicitPolicy))
        this.explicitPolicy = subjectCert.getPolicyConstraintsRep();

      return true;
    }
    catch (Exception e)
    {
      if (JCEUtil.getErrorcode() == 0) {
        JCEUtil.setErrorcode("300032");
      }
      throw new WizsignValidateException(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor) ValidateCert : verifyCertificate3280's process Error    ")));
    }
  }

  /**
   * Returns true when the list is empty or holds an element equal to DN by equals, so matching is
   * exact and case-sensitive. The callers have already returned on an empty list.
   */
  private boolean withinDNSubtree_wizsign(String DN, Vector excludedSubtrees)
  {
    boolean inside = excludedSubtrees.isEmpty();

    for (int i = excludedSubtrees.size() - 1; i >= 0; --i)
      if (excludedSubtrees.elementAt(i).equals(DN))
        inside = true;

    return inside;
  }

  /**
   * Returns true without looking at the certificate.
   */
  public boolean adjustNamingConstraint_wizsign(X509CertificateObject assigndCert)
  {
    return true;
  }

  /**
   * Returns false when the certificate has no policies; otherwise it matches against the initial
   * set with cp_any false.
   */
  public boolean assureCertPoliciesInInitialPolicySet_wizsign(X509CertificateObject assigndCert)
  {
    String[] policy = assigndCert.getPolicy();
    if (policy == null) {
      return false;
    }
    return assureCertPoliciesInPolicySet_wizsign(policy, false, this.m_initialPolicySet, this.m_bInitialPolicySet_any);
  }

  /**
   * Returns true when either any flag is set, or at the first certificate policy equal to a set
   * member. Without any flags, null arrays give false. For example, cp [1.2.3, 1.2.4] against the
   * set [1.2.4] matches on the second policy, after logging each comparison.
   */
  public boolean assureCertPoliciesInPolicySet_wizsign(String[] cp, boolean cp_any, Vector policySet, boolean policySet_any)
  {
    boolean assureResult = false;
    if ((cp_any) || (policySet_any))
      assureResult = true;
    else if ((cp != null) && (policySet != null)) {
      for (int i = 0; i < cp.length; ++i) {
        for (int j = 0; j < policySet.size(); ++j) {
          KCaseLogging.println(StringBuilderHelper.newBuilder("cert : ").append(cp[i]).toString());
          KCaseLogging.println("init : " + (String)policySet.get(j));

          if (cp[i].equals((String)policySet.get(j)))
          {
            return true;
          }
        }
      }
    }
    else assureResult = false;

    return assureResult;
  }

  /**
   * validateUse 1 requires keyUsage bit 2 (keyEncipherment) and 2 requires bit 0
   * (digitalSignature); every other value returns false.
   */
  public boolean checkCertUsage_wizsign(X509CertificateObject CertUsage, int validateUse)
  {
    if (validateUse == 1) {
      if ((checkKeyUsage_wizsign(CertUsage, 2)))
        return true;
    }
    else if ((validateUse == 2) && 
      (checkKeyUsage_wizsign(CertUsage, 0))) {
      return true;
    }

    return false;
  }

  /**
   * Returns the key usage bit at index validateUse. When the certificate has no key usage, only a
   * self-issued certificate, whose subject and issuer DNs are equal ignoring case, counts as
   * allowed.
   */
  public boolean checkKeyUsage_wizsign(X509CertificateObject CertUsage, int validateUse)
  {
    boolean inside = false;

    boolean[] usgaes = CertUsage.getKeyUsage();
    if (usgaes == null)
      inside = CertUsage.getSubjectDN().getName().equalsIgnoreCase(CertUsage.getIssuerDN().getName());
    else {
      inside = usgaes[validateUse];
    }
    return inside;
  }

  /**
   * Returns true when either any flag is set or at least one acceptable policy equals an initial
   * one; null sets without any flags give false. The break leaves only the inner loop, so scanning
   * continues after a hit without changing the result.
   */
  public boolean compatibleAPSwithIPS_wizsign(Vector AcceptablePolicySet, boolean AcceptablePolicySet_any, Vector initialPolicySet, boolean initialPolicySet_any)
  {
    boolean assureResult = false;
    if ((AcceptablePolicySet_any) || (initialPolicySet_any))
      assureResult = true;
    else if ((AcceptablePolicySet != null) && (initialPolicySet != null)) {
      for (int i = 0; i < AcceptablePolicySet.size(); ++i) {
        String cp = (String)AcceptablePolicySet.get(i);

        for (int j = 0; j < initialPolicySet.size(); ++j)
        {
          if (cp.equals((String)initialPolicySet.get(j))) {
            assureResult = true;
            break;
          }
        }
      }
    } else {
      assureResult = false;
    }
    return assureResult;
  }

  /**
   * Returns true only when every index in psi is set in usagesOfCert; an empty psi yields true.
   */
  public boolean extUsages_wizsign(boolean[] usagesOfCert, int[] psi)
  {
    boolean assureResult = false;

    for (int i = 0; i < psi.length; ++i)
      if (!(usagesOfCert[psi[i]]))
        return assureResult;

    assureResult = true;
    return assureResult;
  }

  /**
   * Loads certBase/ldapUrl/cert.crl. It returns null when the directory or file is missing,
   * parsing fails, or the CRL is not valid at the current time, so callers fall back to fetching.
   */
  public CRL getLocalCRL_wizsign(String certBase, String ldapUrl)
  {
    X509CRLObject x509CRL = null;
    try {
      File certBaseDirF = new File(certBase, ldapUrl);

      if (!(certBaseDirF.isDirectory())) {
        return null;
      }
      File crlF = new File(certBase + "/" + ldapUrl, "cert.crl");

      if (!(crlF.isFile())) {
        return null;
      }
      FileInputStream in = new FileInputStream(crlF);

      int availableSize = in.available();

      byte[] readData = new byte[availableSize];
      in.read(readData, 0, availableSize);
      in.close();

      CertificateFactory cf = CertificateFactory.getInstance("X509", "Eldelor");

      x509CRL = (X509CRLObject)cf.generateCRL(new ByteArrayInputStream(readData));

      if (!(x509CRL.checkValidity(new Date())))
        return null;
    }
    catch (Exception localException) {
      return null;
    }
    return x509CRL;
  }

  /**
   * Works like the two-argument form but reads cert.arl instead of cert.crl when isARL is set.
   */
  public CRL getLocalCRL_wizsign(String certBase, String ldapUrl, boolean isARL)
  {
    X509CRLObject x509CRL = null;
    try {
      String crlStr = "cert.crl";
      File certBaseDirF = new File(certBase, ldapUrl);

      if (!(certBaseDirF.isDirectory())) {
        return null;
      }

      if (isARL) {
        crlStr = "cert.arl";
      }
      File crlF = new File(certBase + "/" + ldapUrl, crlStr);

      if (!(crlF.isFile())) {
        return null;
      }
      FileInputStream in = new FileInputStream(crlF);

      int availableSize = in.available();

      byte[] readData = new byte[availableSize];
      in.read(readData, 0, availableSize);
      in.close();

      CertificateFactory cf = CertificateFactory.getInstance("X509", "Eldelor");

      x509CRL = (X509CRLObject)cf.generateCRL(new ByteArrayInputStream(readData));

      if (!(x509CRL.checkValidity(new Date())))
        return null;
    }
    catch (Exception localException) {
      return null;
    }
    return x509CRL;
  }

  /**
   * Loads certBase/ldapUrl/cert.der and returns it only if it parses and is within its validity
   * period; a null certBase or any failure gives null. obtainHigherCert_wizsign passes an issuer
   * DN as ldapUrl, so each CA is cached in a directory named after its DN.
   */
  public Certificate getLocalCert_wizsign(String certBase, String ldapUrl)
  {
    X509CertificateObject cert = null;

    if (certBase == null) {
      return null;
    }
    try {
      File certBaseDirF = new File(certBase, ldapUrl);

      if (!(certBaseDirF.isDirectory())) {
        return null;
      }
      File certF = new File(certBase + "/" + ldapUrl, "cert.der");

      if (!(certF.isFile())) {
        return null;
      }
      FileInputStream in = new FileInputStream(certF);

      int availableSize = in.available();

      byte[] readData = new byte[availableSize];
      in.read(readData, 0, availableSize);
      in.close();
      CertificateFactory cf = CertificateFactory.getInstance("X509", "Eldelor");

      cert = (X509CertificateObject)cf.generateCertificate(new ByteArrayInputStream(readData));

      // A failed validity check throws, and the catch below turns it into a null result.
      cert.checkValidity(new Date());
    }
    catch (Exception localException) {
      return null;
    }
    return cert;
  }

  /**
   * Changes AcceptablePolicySet in place and always returns true. With the any flag, its contents
   * are replaced by cp. Otherwise it keeps, in set order, each certificate policy equal to an
   * entry, so [p1, p2] with cp [p2, p3] becomes [p2]. A null set or null cp leaves everything
   * unchanged.
   */
  public boolean intersectionAPSwithCP_wizsign(Vector AcceptablePolicySet, boolean AcceptablePolicySet_any, String[] cp, boolean cp_any)
  {
    Vector newAPS = new Vector();

    boolean assureResult = false;

    if ((AcceptablePolicySet == null) || (cp == null)) {
      return true;
    }
    if (AcceptablePolicySet_any) {
      int i;
      AcceptablePolicySet.removeAllElements();
      for (i = 0; i < cp.length; ++i) {
        AcceptablePolicySet.addElement(cp[i]);
      }

      assureResult = true;
    } else {
      for (int i = 0; i < AcceptablePolicySet.size(); ++i) {
        String ldapPolicyData = (String)AcceptablePolicySet.get(i);

        for (int j = 0; j < cp.length; ++j) {
          if (ldapPolicyData.equals(cp[j])) {
            newAPS.addElement(cp[j]);
          }
        }
      }

      AcceptablePolicySet.removeAllElements();
      AcceptablePolicySet.addAll(newAPS);
    }
    assureResult = true;
    return assureResult;
  }

  /**
   * Compares only the DNs, exactly and case-sensitively.
   */
  public boolean isIssueCert_wizsign(X509CertificateObject assigndCert, X509CertificateObject rootCert)
  {
    boolean dncheak = assigndCert.getIssuerDN().getName().equals(rootCert.getSubjectDN().getName());

    return dncheak;
  }

  /**
   * Returns true when certBase/ldapUrl is a directory holding cert.crl; the CRL's validity is left
   * to getLocalCRL_wizsign, and any exception yields false.
   */
  public boolean isLocalCRL_wizsign(String certBase, String ldapUrl) {
    try {
      File certBaseDirF = new File(certBase, ldapUrl);

      if (!(certBaseDirF.isDirectory())) {
        return false;
      }

      File crlF = new File(certBase + "/" + ldapUrl, "cert.crl");

      if (!(crlF.isFile()))
        return false;
    }
    catch (Exception localException)
    {
      return false;
    }
    return true;
  }

  /**
   * Works like the two-argument form but looks for cert.arl when isARL is set.
   */
  public boolean isLocalCRL_wizsign(String certBase, String ldapUrl, boolean isARL) {
    try {
      String crlStr = "cert.crl";
      File certBaseDirF = new File(certBase, ldapUrl);

      if (!(certBaseDirF.isDirectory())) {
        return false;
      }

      if (isARL) {
        crlStr = "cert.arl";
      }
      File crlF = new File(certBase + "/" + ldapUrl, crlStr);

      if (!(crlF.isFile())) {
        return false;
      }
    }
    catch (Exception localException)
    {
      return false;
    }
    return true;
  }

  /**
   * A null certBase yields false, so instances without a cache go straight to the network for
   * issuers.
   */
  public boolean isLocalCert_wizsign(String certBase, String ldapUrl)
  {
    if (certBase == null) {
      return false;
    }

    try
    {
      File certBaseDirF = new File(certBase, ldapUrl);

      if (!(certBaseDirF.isDirectory())) {
        return false;
      }
      File certF = new File(certBase + "/" + ldapUrl, "cert.der");

      if (!(certF.isFile()))
        return false;
    }
    catch (Exception localException)
    {
      return false;
    }
    return true;
  }

  public void isLocalSaveCRL_wizsign(boolean isLocalsaveCRL)
  {
    this.isLocalSaveCRL = isLocalsaveCRL;
  }

  /**
   * Takes the issuer's location from the authority information access extension, or from the CRL
   * distribution point when that is absent. HTTP locations are downloaded and parsed directly.
   * Other locations first try the file cache keyed by the issuer DN and fall back to an LDAP
   * search at urlList[0] when the cache misses or holds an expired certificate.
   */
  public X509Certificate obtainHigherCert_wizsign(X509Certificate assigndCert)
    throws Exception
  {
    X509Certificate higerCert = null;
    KCaseLogging.println(StringBuilderHelper.newBuilder("obtainHigherCert : assigndCert : ").append(assigndCert.getIssuerDN().getName()).toString());

    X509CertificateObject assigndCertObj = (X509CertificateObject)assigndCert;

    String urlAddress = null;
    if (assigndCertObj.isAuthorityInfoAccess())
      urlAddress = assigndCertObj.getAuthorityInfoAccess();
    else {
      urlAddress = assigndCertObj.getDistributionPoint();
      urlAddress = assigndCertObj.getDistributionPoint();
    }

    String[] urlList = WizsignLDAPUtil.divisionFromLDAPUrl_wizsign(urlAddress);

    String issuerdn = assigndCert.getIssuerDN().getName();
    String subdn = assigndCert.getSubjectDN().getName();

    // A missing location is an error (50006) unless the certificate is self-issued.
    if ((urlList == null) && (!(issuerdn.equalsIgnoreCase(subdn)))) {
      JCEUtil.setErrorcode("50006");
      throw new Exception("(EldeLor) setCertListFromLdap3280' ldapurl generate error");
    }

    KCaseLogging.println(StringBuilderHelper.newBuilder("<<EldeLor>> Connect url: ").append(urlList[0]).toString());

    // The address passes through ServerSetting.url before it is opened, and the stream is closed
    // even if parsing fails.
    if (urlList[0].startsWith("http")) {
      URL url = new URL(app.config.ServerSetting.url(urlList[0]));
      KCaseLogging.println(StringBuilderHelper.newBuilder("cert url is : ").append(urlList[0]).toString());
      InputStream in = url.openStream();
      try {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");

        higerCert = (X509Certificate)cf.generateCertificate(in);
      } finally {
        in.close();
      }
    }
    else {
      String strldapUrl = null;
      // getLocalCert_wizsign can still return null, for example for an expired cached certificate,
      // and then the LDAP search below runs.
      if (isLocalCert_wizsign(this.baseDir, issuerdn)) {
        higerCert = (X509Certificate)getLocalCert_wizsign(this.baseDir, issuerdn);

        if (higerCert != null)
          return higerCert;
        strldapUrl = urlList[0];
      }
      else {
        strldapUrl = urlList[0];
      }
      higerCert = queryCertfromLDAP_wizsign(assigndCert, strldapUrl);
    }

    return higerCert;
  }

  /**
   * Opens a fresh connection with the configured bind DN and password, searches by the
   * certificate's issuer DN and returns the first non-null result; no result raises 40015. The
   * finally block closes the connection whether or not the search succeeds.
   */
  public X509Certificate queryCertfromLDAP_wizsign(X509Certificate assigndCert, String strldapUrl)
  {
    X509Certificate higerCert;
    LDAPConnection ldapCtx = null;
    try {
      ldapCtx = new LDAPConnection();

      KCaseLogging.println("find DirContext :: url = " + strldapUrl);
      KCaseLogging.println(">>Dana ldapUrl : " + strldapUrl);

      WizsignLDAPUtil.createLDAP_wizsign(ldapCtx, strldapUrl, this.userLdapDN, this.password);

      X509Certificate[] certlist = WizsignLDAPUtil.findCertificatesFromLDAP_wizsign(ldapCtx, ((X509CertificateObject)assigndCert).getIssuerDN2().getName());

      higerCert = null;
      for (int j = 0; j < certlist.length; ++j) {
        if (certlist[j] != null) {
          higerCert = certlist[j];
          break;
        }
      }
      if (higerCert == null)
      {
        JCEUtil.setErrorcode("40015");
        throw new WizsignValidateException("(EldeLor) setCertListFromLdap3280's Certificate's path building Error");
      }

      KCaseLogging.println("assigndCertDN:" + assigndCert.getSubjectDN());
      KCaseLogging.println("higerCert" + higerCert.getSubjectDN());
    }
    catch (Exception e) {
      throw sneakyThrow(e);
    }
    finally {
      disconnectLDAP_wizsign(ldapCtx);
    }
    return higerCert;
  }

  /**
   * Credentials used by every LDAP connection this class opens; both stay null until set.
   */
  public void setADLdapInfo_wizsign(String ldapDN, String pwd)
  {
    this.userLdapDN = ldapDN;
    this.password = pwd;
  }

  /**
   * Replaces the initial policy set with the '|'-separated tokens of initial, so "1.2.3|1.2.4"
   * gives two entries. StringTokenizer skips empty tokens between adjacent bars. It always returns
   * true.
   */
  public boolean setInitialPolicy_wizsign(String initial, boolean initial_any)
  {
    this.m_initialPolicySet = null;
    this.m_bInitialPolicySet_any = initial_any;
    this.m_initialPolicySet = new Vector();
    StringTokenizer st = new StringTokenizer(initial, "|");
    while (st.hasMoreTokens()) {
      this.m_initialPolicySet.addElement(st.nextToken());
    }
    return true;
  }

  /**
   * Writes the CRL's DER encoding to path/cert.crl. A single mkdir creates path when it is not a
   * directory, so its parent must already exist. A null path or CRL sets 20007 and a failed mkdir
   * 20005.
   */
  public boolean setLocalCRL_wizsign(String path, CRL c)
  {
    try {
      if (path == null) {
        JCEUtil.setErrorcode("20007");
        throw new WizsignValidateException("(EldeLor) setLocalCRL's crl path is null");
      }
      if (c == null) {
        JCEUtil.setErrorcode("20007");
        throw new WizsignValidateException("(EldeLor) setLocalCRL's crl value is null");
      }
      boolean dirchk = false;
      File certF = new File(path);

      dirchk = certF.isDirectory();
      if (!(dirchk)) {
        dirchk = certF.mkdir();

        if (!(dirchk)) {
          JCEUtil.setErrorcode("20005");
          throw new WizsignValidateException("(EldeLor) setLocalCRL's directory generate error");
        }
      }

      byte[] derCrl = ((X509CRLObject)c).getEncoded();
      FileOutputStream fout = new FileOutputStream(path + "/cert.crl");

      fout.write(derCrl, 0, derCrl.length);
      fout.close();
      return true;
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is caught ahead of IOException, its superclass, so a file that
      // cannot be opened gets 20004 rather than 300028.
      JCEUtil.setErrorcode("20004");
      throw sneakyThrow(new WizsignValidateException(StringBuilderHelper.newBuilder("(EldeLor) ValidateCert : setLocalCRL's CRL file generate error    ").append(e.toString()).toString()));
    }
    catch (IOException e)
    {
      JCEUtil.setErrorcode("300028");
      throw sneakyThrow(new WizsignValidateException(StringBuilderHelper.newBuilder("(EldeLor) ValidateCert : setLocalCRL's CRL store error    ").append(e.toString()).toString()));
    }
    catch (Exception e)
    {
      if (JCEUtil.getErrorcode() == 0) {
        JCEUtil.setErrorcode("300028");
      }
      throw sneakyThrow(new WizsignValidateException(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor)  ValidateCert : setLocalCRL process Error    "))));
    }
  }

  /**
   * Works like the two-argument form, writing cert.arl when isARL is set and declaring its checked
   * exception instead of rethrowing unchecked.
   */
  public boolean setLocalCRL_wizsign(String path, CRL c, boolean isARL) throws WizsignValidateException {
    try {
      if (path == null) {
        JCEUtil.setErrorcode("20007");
        throw new WizsignValidateException("(EldeLor) setLocalCRL's crl path is null");
      }
      if (c == null) {
        JCEUtil.setErrorcode("20007");
        throw new WizsignValidateException("(EldeLor) setLocalCRL's crl value is null");
      }
      String crlStr = "/cert.crl";
      boolean dirchk = false;
      File certF = new File(path);

      dirchk = certF.isDirectory();
      if (!(dirchk)) {
        dirchk = certF.mkdir();

        if (!(dirchk)) {
          JCEUtil.setErrorcode("20005");
          throw new WizsignValidateException("(EldeLor) setLocalCRL's directory generate error");
        }
      }

      byte[] derCrl = ((X509CRLObject)c).getEncoded();
      if (isARL) {
        crlStr = "/cert.arl";
      }
      FileOutputStream fout = new FileOutputStream(path + crlStr);

      fout.write(derCrl, 0, derCrl.length);
      fout.close();
      return true;
    }
    catch (FileNotFoundException e)
    {
      JCEUtil.setErrorcode("20004");
      throw new WizsignValidateException(StringBuilderHelper.newBuilder("(EldeLor) ValidateCert : setLocalCRL's CRL file generate error    ").append(e.toString()).toString());
    }
    catch (IOException e)
    {
      JCEUtil.setErrorcode("300028");
      throw new WizsignValidateException(StringBuilderHelper.newBuilder("(EldeLor) ValidateCert : setLocalCRL's CRL store error    ").append(e.toString()).toString());
    }
    catch (Exception e)
    {
      if (JCEUtil.getErrorcode() == 0) {
        JCEUtil.setErrorcode("300028");
      }
      throw new WizsignValidateException(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor)  ValidateCert : setLocalCRL process Error    ")));
    }
  }

  /**
   * Takes effect on the next validation call; a run already in progress reads the fields as it
   * goes.
   */
  public void setValidateOption_wizsign(boolean pathValidationOption, int crlCheckOption)
  {
    this.m_bPathValidationOp = pathValidationOption;
    this.m_nCrlCheckOption = crlCheckOption;
  }

  /**
   * Only cert[0] is validated; the rest of the array is ignored and the chain is rebuilt from the
   * network or cache. The stack trace is printed and the failure is rethrown as a plain Exception
   * that holds only the original's text.
   */
  public boolean validateCertificateFromLDAP_wizsign(Certificate[] cert, int validateUse)
  {
    KCaseLogging.println("<<EldeLor>> validateCertificateFromLDAP Start");

    try
    {
      if (cert == null) {
        JCEUtil.setErrorcode("20007");
        throw new WizsignValidateException("(EldeLor) validateCertificateFromLDAP's input cert value is null");
      }

      X509CertificateObject assigndCert = (X509CertificateObject)cert[0];

      KCaseLogging.println("<<EldeLor>> Input Cert's Subject DN : " + assigndCert.getSubjectDN().getName());

      Vector cetificateList = constructCertificatChain_3280_wizsign(assigndCert, this.m_bPathValidationOp);

      return validateCertificateChain_3280_wizsign(assigndCert, cetificateList, this.m_bPathValidationOp, validateUse, true);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw sneakyThrow(new Exception(e.toString()));
    }
  }

  /**
   * chkLevel 1 checks only cert[0]'s validity period against the current time; every other level
   * builds and validates the whole chain. Failures get 300032 unless a code is already set and are
   * wrapped in WizsignValidateException.
   */
  public boolean validateCertificateFromLDAP_wizsign(Certificate[] cert, int validateUse, int chkLevel)
    throws WizsignValidateException
  {
    boolean result = false;
    KCaseLogging.println("<<EldeLor>> validateCertificateFromLDAP Start");

    try
    {
      if (cert == null) {
        JCEUtil.setErrorcode("20007");
        throw new WizsignValidateException("(EldeLor) validateCertificateFromLDAP's input cert value is null");
      }

      X509CertificateObject assigndCert = (X509CertificateObject)cert[0];

      KCaseLogging.println("<<EldeLor>> Input Cert's Subject DN : " + assigndCert.getSubjectDN().getName());

      switch (chkLevel) {
      case 1:
        try {
          assigndCert.checkValidity();
          result = true;
        } catch (Exception e) {
          throw e;
        }
        break;

      default:
        Vector cetificateList = constructCertificatChain_3280_wizsign(assigndCert, this.m_bPathValidationOp);

        result = validateCertificateChain_3280_wizsign(assigndCert, cetificateList, this.m_bPathValidationOp, validateUse, true);
      }

    }
    catch (Exception e)
    {
      if (JCEUtil.getErrorcode() == 0) {
        JCEUtil.setErrorcode("300032");
      }
      throw new WizsignValidateException(SdkHelpers.appendException(e, StringBuilderHelper.newBuilder("(EldeLor) ValidateCert : validateCertificateFromLDAP's process Error    ")));
    }

    return result;
  }

  /**
   * Disconnects only a connected context and ignores errors from disconnect, so it can run in
   * finally blocks without replacing the exception already propagating.
   */
  private static void disconnectLDAP_wizsign(LDAPConnection ldapCtx) {
    try {
      if ((ldapCtx != null) && (ldapCtx.isConnected()))
        ldapCtx.disconnect();
    } catch (Exception localException) {
    }
  }

  // Rethrows a checked exception from a method that does not declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates unchanged; callers write throw
    // sneakyThrow(e) so the compiler sees the statement end in a throw.
    throw (T) thrown;
  }
}
