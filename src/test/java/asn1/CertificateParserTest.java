/*
 * Checks the integrity check's own certificate parser against certificates built here with Bouncy
 * Castle. certificate signs a TBS body with the key pair's private key and wraps it as an X.509
 * certificate, and CertificateParser must then give the subject and issuer names as UTF-8 bytes
 * and the public key bytes. Those bytes go to RsaKeyParser, and words turns its little-endian int
 * arrays back into BigIntegers to compare with the JCE key. The last test feeds inputs that must
 * each end in CertificateParseException: an EC key, a truncated DER, an unusable start time and
 * malformed key bytes.
 */
package asn1;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.security.Signature;

import standin.ca.StandInCA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** P14: the integrity check's own X.509 and RSA key parsing, and its refusal of what it cannot read. */
public class CertificateParserTest {

    /**
     * Words are stored least significant first, so the loop starts at the last word and shifts
     * left by 32 before each OR; {1, 2} gives 2·2^32 + 1. The mask keeps a word like -1 as
     * 4294967295 instead of sign-extending it.
     */
    static BigInteger words(int[] w) {
        BigInteger v = BigInteger.ZERO;
        for (int i = w.length - 1; i >= 0; i--) {
            v = v.shiftLeft(32).or(BigInteger.valueOf(w[i] & 0xffffffffL));
        }
        return v;
    }

    /**
     * A certificate whose times have two digits in every field also after the parser's +9 hour shift: a one-digit
     * field is padded with the parser's hidden (blank) string, so such times shift what follows and are refused.
     */
    static byte[] certificate(KeyPair kp, String notBefore, Extension... extensions) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        // The same sha256WithRSA identifier goes in the body and in the outer sequence, as X.509
        // requires the two to agree.
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        tbs.setSerialNumber(new ASN1Integer(1001));
        tbs.setSignature(alg);
        tbs.setIssuer(new X500Name("CN=Integrity CA,O=Test,C=KR"));
        tbs.setStartDate(new Time(new ASN1UTCTime(notBefore)));
        // Only the start time varies between tests; the end time is fixed.
        tbs.setEndDate(new Time(new ASN1UTCTime("301015121510Z")));
        tbs.setSubject(new X500Name("CN=Integrity Signer,OU=Apps,O=Test,C=KR"));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        if (extensions.length > 0) {
            tbs.setExtensions(new Extensions(extensions));
        }
        // The signature covers the DER of the body alone, and the outer sequence is the three
        // parts of a certificate: body, algorithm and signature bits.
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(kp.getPrivate());
        signer.update(body.getEncoded());
        return new DERSequence(new ASN1Encodable[] {body, alg, new DERBitString(signer.sign())}).getEncoded();
    }

    @Test
    public void readsNamesAndRsaKeyOfACertificate() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus is 1024 / 32 = 32 words, the count asserted at the end of this test.
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();

        CertificateParser parsed = new CertificateParser(certificate(kp, "201015121510Z"));
        assertArrayEquals("Integrity Signer".getBytes(StandardCharsets.UTF_8), parsed.subject.commonNameValue);
        // The subject is built as CN, OU, O, C, so the first non-CN value kept is the OU, "Apps".
        assertArrayEquals("Apps".getBytes(StandardCharsets.UTF_8), parsed.subject.otherValues[0]);
        assertArrayEquals("Integrity CA".getBytes(StandardCharsets.UTF_8), parsed.issuer.commonNameValue);
        RsaKeyParser key = new RsaKeyParser(parsed.publicKey);
        RSAPublicKey rsa = (RSAPublicKey) kp.getPublic();
        assertEquals(rsa.getModulus(), words(key.modulus));
        assertEquals(rsa.getPublicExponent(), words(key.exponent));
        assertEquals(32, key.modulusWordCount);
    }

    @Test
    public void readsCriticalExtensions() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        // Both extensions are marked critical, so this passes only if the parser reads past
        // critical subject-alternative-name and extended-key-usage entries.
        Extension san = new Extension(Extension.subjectAlternativeName, true,
                new GeneralNames(new GeneralName(GeneralName.dNSName, "signer.test")).getEncoded());
        Extension eku = new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_codeSigning).getEncoded());
        CertificateParser parsed = new CertificateParser(certificate(kpg.generateKeyPair(), "201015121510Z", san, eku));
        assertArrayEquals("Integrity Signer".getBytes(StandardCharsets.UTF_8), parsed.subject.commonNameValue);
    }

    @Test
    public void refusesWhatItCannotRead() throws Exception {
        eldelor.jce.util.JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(256);
        X509Certificate ec = new StandInCA("RSA", 1024).certify("CN=EC,C=KR", kpg.generateKeyPair().getPublic());
        kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        // The three certificates: one with an EC key, the first 40 bytes of that one, and an RSA
        // one whose day field is 05, the one-digit case the helper's comment describes.
        byte[][] bad = {ec.getEncoded(), Arrays.copyOf(ec.getEncoded(), 40), certificate(kpg.generateKeyPair(), "201005121510Z")};
        for (byte[] der : bad) {
            try {
                new CertificateParser(der);
                fail("not an RSA certificate");
            } catch (CertificateParseException expected) {
                // refused
            }
        }
        // Key inputs: null, a SEQUENCE that declares 5 bytes but holds only 2, and data that
        // starts with tag 0x04 (OCTET STRING) instead of SEQUENCE.
        for (byte[] key : new byte[][] {null, {0x30, 0x05, 0x02, 0x01}, {0x04, 0x02, 0x01, 0x01}}) {
            try {
                new RsaKeyParser(key);
                fail("not an RSA key");
            } catch (CertificateParseException expected) {
                // refused
            }
        }
    }
}
