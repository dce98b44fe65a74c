// Stands in for the toolkit vendor's com.eldelor.asn1.kisa.KISAObjectIdentifiers (BouncyCastle 1.46's interface plus the Korean OIDs the toolkit uses); replaces the relocated 1.46 class.
package com.eldelor.asn1.kisa;

import com.eldelor.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers of the Korea Internet and Security Agency arc 1.2.410.200004 (SEED, KCDSA,
 * NPKI subject identification) and of ARIA (1.2.410.200046, RFC 5794).
 */
public interface KISAObjectIdentifiers
{
    /** SEED in CBC mode. */
    public static final ASN1ObjectIdentifier id_seedCBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");

    /** SEED key wrap for CMS. */
    public static final ASN1ObjectIdentifier id_npki_app_cmsSeed_wrap = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");

    /** SEED in CBC mode (same OID as id_seedCBC). */
    public static final ASN1ObjectIdentifier seedCBC = id_seedCBC;

    /** pbeWithSHA1AndSEED-CBC: NPKI private key encryption. */
    public static final ASN1ObjectIdentifier seedCBCWithSHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");

    /** ARIA-128 in CBC mode. */
    public static final ASN1ObjectIdentifier ariaCBC = new ASN1ObjectIdentifier("1.2.410.200046.1.1.2");

    /** KCDSA public key. */
    public static final ASN1ObjectIdentifier kcdsa = new ASN1ObjectIdentifier("1.2.410.200004.1.1");

    /** KCDSA1 public key and signature (hash named beside it). */
    public static final ASN1ObjectIdentifier kcdsa1 = new ASN1ObjectIdentifier("1.2.410.200004.1.21");

    /** KCDSA with HAS-160. */
    public static final ASN1ObjectIdentifier kcdsaWithHAS160 = new ASN1ObjectIdentifier("1.2.410.200004.1.8");

    /** KCDSA with SHA-256 (the OID the CMP client sends for SHA256WithKCDSA). */
    public static final ASN1ObjectIdentifier kcdsaWithSHA256 = new ASN1ObjectIdentifier("1.2.410.200004.1.38");

    /** KCDSA with SHA-256: the same algorithm as kcdsaWithSHA256. */
    public static final ASN1ObjectIdentifier kcdsa256 = kcdsaWithSHA256;

    /** NPKI subject identification data (VID) in subjectAltName otherName. */
    public static final ASN1ObjectIdentifier id_kisa_identifyData = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

    /** VID: hash of the subject's identity number and the random number. */
    public static final ASN1ObjectIdentifier id_VID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1");

    /** Encrypted VID (sent to the CA). */
    public static final ASN1ObjectIdentifier id_EncryptedVID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.2");

    /** Random number attribute kept with the private key. */
    public static final ASN1ObjectIdentifier id_randomNum = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
}
