/*
 * Plain public-field holder for one certificate's details, with no behaviour or validation; unset
 * fields default to null, or 0 for version and pubKeyLength. SignatureDialog reads only subjectCN,
 * issuerName and notAfter from the entries in BaseWebviewActivity's lists.
 */
package com.eldelor.wizsign.sdk;

import java.util.Date;

public class CertificateInfo {
    public String priPath;
    public String certPath;
    public String subjectDN;
    public String issuerDN;
    public String serialNum;
    public String subjectAltName;
    public Date notBefore;
    public Date notAfter;
    public int pubKeyLength;
    public String pubKeyAlgo;
    public String pubkey;
    public String signAlgo;
    public String signature;
    public String policy;
    public String oidDivision;
    public String dp;
    public String oidIssuerOrg;

    public int version;
    public String AuthorityKeyId;
    public String SubjectKeyId;
    public String AuthorityInfoAccessOCSP;
    public String KeyUsage;
    public String authorityCertSerialNumber;
    public String issuerName;
    public String subjectCN;
    public String issuerOrg;
    public String kmCertPath;
    public String kmPriPath;
}
