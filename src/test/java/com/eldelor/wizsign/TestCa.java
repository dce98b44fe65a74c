/*
 * Builds a small RSA certificate authority for tests out of ASN.1 parts. Each certificate and CRL
 * is assembled as a to-be-signed structure and passed to signed(), which signs its DER with the
 * CA's private key and wraps it with the algorithm and the signature. The authority key identifier
 * put into issued certificates and the CRL carries the same key hash, issuer name and serial 1 as
 * caCertificate(), so a validator can link each of them to the CA certificate. Every instance
 * makes its own key pair.
 */
package com.eldelor.wizsign;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.DERObjectIdentifier;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.AuthorityInformationAccess;
import com.eldelor.asn1.x509.AuthorityKeyIdentifier;
import com.eldelor.asn1.x509.BasicConstraints;
import com.eldelor.asn1.x509.CRLDistPoint;
import com.eldelor.asn1.x509.DistributionPoint;
import com.eldelor.asn1.x509.DistributionPointName;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.GeneralNames;
import com.eldelor.asn1.x509.KeyUsage;
import com.eldelor.asn1.x509.PolicyInformation;
import com.eldelor.asn1.x509.SubjectKeyIdentifier;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x509.Time;
import com.eldelor.asn1.x509.V2TBSCertListGenerator;
import com.eldelor.asn1.x509.V3TBSCertificateGenerator;
import com.eldelor.asn1.x509.X509Extensions;
import com.eldelor.asn1.x509.X509ExtensionsGenerator;
import com.eldelor.asn1.x509.X509ObjectIdentifiers;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Date;

/**
 * Test helper: a CA (SHA256withRSA) issuing what chain and CRL validation read: its own certificate, end-entity
 * certificates naming the CA certificate (AIA) and the CRL (distribution point), and a CRL revoking one serial.
 */
public final class TestCa {
    /**
     * SHA256withRSA with an explicit NULL parameter; it fills both the inner signature field and
     * the outer algorithm field, which have to agree.
     */
    static final AlgorithmIdentifier ALG = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
    final X500Name name;
    /**
     * Runs before the constructor body, so each TestCa gets a fresh key pair.
     */
    final KeyPair keys = newKeys();

    public TestCa(String dn) throws Exception {
        name = new X500Name(dn);
    }

    /**
     * 1024-bit RSA; checked failures become IllegalStateException, so callers such as field
     * initialisers need no throws clause.
     */
    public static KeyPair newKeys() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(1024);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static SubjectPublicKeyInfo spki(KeyPair kp) throws Exception {
        // Parses the provider's X.509 encoding of the public key back into an ASN.1
        // SubjectPublicKeyInfo that the generators accept.
        return new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(kp.getPublic().getEncoded()).readObject());
    }

    static byte[] keyId(KeyPair kp) throws Exception {
        // SHA-1 over the bare public key bits, without the algorithm wrapper; subject and
        // authority key identifiers both come from here, so they match for the same key.
        return MessageDigest.getInstance("SHA-1").digest(spki(kp).getPublicKeyData().getBytes());
    }

    byte[] signed(ASN1Encodable tbs) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(keys.getPrivate());
        // The signature covers exactly the DER of tbs; the result is SEQUENCE { tbs, ALG, BIT
        // STRING signature }, the outer shape that certificates and CRLs share.
        s.update(tbs.getDEREncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(ALG);
        v.add(new DERBitString(s.sign()));
        return new DERSequence(v).getEncoded();
    }

    public byte[] cert(long serial, X500Name subject, KeyPair key, X509ExtensionsGenerator ext) throws Exception {
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new DERInteger(BigInteger.valueOf(serial)));
        gen.setSignature(ALG);
        gen.setIssuer(name);
        gen.setSubject(subject);
        // Starts one minute in the past so a certificate checked right away is already valid, and
        // ends 365 days later (86400000 ms times 365).
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L * 365)));
        gen.setSubjectPublicKeyInfo(spki(key));
        gen.setExtensions(ext.generate());
        return signed(gen.generateTBSCertificate());
    }

    AuthorityKeyIdentifier aki() throws Exception {
        // Key id, issuer name and serial 1 together point at the certificate caCertificate()
        // makes.
        return new AuthorityKeyIdentifier(keyId(keys), new GeneralNames(new GeneralName(name)), BigInteger.ONE);
    }

    /** The CA's own certificate: serial 1, a CA, signing certificates and CRLs. */
    public byte[] caCertificate() throws Exception {
        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        ext.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
        ext.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        ext.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId(keys)));
        // Subject equals the issuer name and the key is the CA's own, so this certificate is
        // self-signed.
        return cert(1, name, keys, ext);
    }

    /** A CRL, valid for a day, revoking the certificate with serial revoked. */
    public byte[] crl(long revoked) throws Exception {
        V2TBSCertListGenerator crl = new V2TBSCertListGenerator();
        crl.setSignature(ALG);
        crl.setIssuer(name);
        // This update a minute back, next update a day ahead; the entry's revocation time, 30
        // seconds ago, falls between them.
        crl.setThisUpdate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        crl.setNextUpdate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        crl.addCRLEntry(new DERInteger(BigInteger.valueOf(revoked)), new Time(new Date(System.currentTimeMillis() - 30000L)), 0);
        X509ExtensionsGenerator crlExt = new X509ExtensionsGenerator();
        // The authority key identifier lets the CRL be matched to the CA's key and certificate.
        crlExt.addExtension(X509Extensions.AuthorityKeyIdentifier, false, aki());
        crl.setExtensions(crlExt.generate());
        return signed(crl.generateTBSCertList());
    }

    /** An end-entity certificate of dn for key, with critical key usage and the policy, naming crlUrl and caUrl. */
    public byte[] certify(long serial, String dn, KeyPair key, int keyUsage, String policy, String crlUrl, String caUrl) throws Exception {
        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        ext.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(keyUsage));
        ext.addExtension(X509Extensions.AuthorityKeyIdentifier, false, aki());
        ext.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId(key)));
        // policy is a dotted OID string; the extension holds a one-element sequence of
        // PolicyInformation.
        ext.addExtension(X509Extensions.CertificatePolicies, false, new DERSequence(new PolicyInformation(new DERObjectIdentifier(policy))));
        // crlUrl becomes the full name of a single distribution point with no reasons or CRL
        // issuer; caUrl goes into AIA as the place to fetch the CA certificate.
        GeneralNames crl = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
        ext.addExtension(X509Extensions.CRLDistributionPoints, false,
            new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(crl), null, null)}));
        ext.addExtension(X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(X509ObjectIdentifiers.id_ad_caIssuers,
            new GeneralName(GeneralName.uniformResourceIdentifier, caUrl)));
        return cert(serial, new X500Name(dn), key, ext);
    }
}
