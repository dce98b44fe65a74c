package com.eldelor.wizsign.others.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.eldelor.wizsign.sdk.SignManager;
import com.eldelor.wizsign.others.WizsignException;
import com.yagins.hiraportal.R;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.util.JCEUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Date;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServers;

/**
 * W2: the details screen shows the certificate and its CRL status, checked along the chain the certificate names
 * (CA certificate by AIA, CRL by distribution point, both served by the HTTP stand-in from files); a revoked
 * certificate fails the check and cannot sign with the CRL check on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertDetailsCrlTest {

    static final X500Name CA = new X500Name("CN=CRL Test CA,O=Test,C=KR");
    static final String POLICY = "1.2.410.200004.5.2.1.2";
    static final AlgorithmIdentifier ALG = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
    KeyPair caKeys;
    KeyPair userKeys;
    String previousRoot;
    Context ctx;

    static SubjectPublicKeyInfo spki(KeyPair kp) throws Exception {
        return new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(kp.getPublic().getEncoded()).readObject());
    }

    static byte[] keyId(KeyPair kp) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(spki(kp).getPublicKeyData().getBytes());
    }

    byte[] signed(ASN1Encodable tbs) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(caKeys.getPrivate());
        s.update(tbs.getDEREncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(ALG);
        v.add(new DERBitString(s.sign()));
        return new DERSequence(v).getEncoded();
    }

    byte[] cert(long serial, X500Name subject, KeyPair key, X509ExtensionsGenerator ext) throws Exception {
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new DERInteger(BigInteger.valueOf(serial)));
        gen.setSignature(ALG);
        gen.setIssuer(CA);
        gen.setSubject(subject);
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L * 365)));
        gen.setSubjectPublicKeyInfo(spki(key));
        gen.setExtensions(ext.generate());
        return signed(gen.generateTBSCertificate());
    }

    AuthorityKeyIdentifier aki() throws Exception {
        return new AuthorityKeyIdentifier(keyId(caKeys), new GeneralNames(new GeneralName(CA)), BigInteger.ONE);
    }

    /** A user certificate naming its CA (AIA) and CRL (distribution point), with its key, in the internal store. */
    void user(long serial, String dn, String base) throws Exception {
        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        ext.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        ext.addExtension(X509Extensions.AuthorityKeyIdentifier, false, aki());
        ext.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId(userKeys)));
        ext.addExtension(X509Extensions.CertificatePolicies, false, new DERSequence(new PolicyInformation(new DERObjectIdentifier(POLICY))));
        GeneralNames crl = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, base + "/ca.crl"));
        ext.addExtension(X509Extensions.CRLDistributionPoints, false,
            new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(crl), null, null)}));
        ext.addExtension(X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(X509ObjectIdentifiers.id_ad_caIssuers,
            new GeneralName(GeneralName.uniformResourceIdentifier, base + "/ca.der")));
        File dir = new File(ctx.getDataDir(), "ELDELOR/USER/" + dn);
        dir.mkdirs();
        Files.write(new File(dir, "signCert.der").toPath(), cert(serial, new X500Name(dn), userKeys, ext));
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        PKCS5.PKCS5S1Encode(PKCS5.SEEDV1, "ab12".toCharArray(), new byte[8], 1024, userKeys.getPrivate().getEncoded(), key);
        Files.write(new File(dir, "signPri.key").toPath(), key.toByteArray());
    }

    @Before
    public void publishChainAndCrl() throws Exception {
        JCEUtil.initProvider();
        ctx = RuntimeEnvironment.getApplication();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        caKeys = kpg.generateKeyPair();
        userKeys = kpg.generateKeyPair();
        File www = Files.createTempDirectory("wzscreens-www").toFile();
        previousRoot = System.setProperty("standin.www", www.getPath());
        String base = "http://" + StandInServers.start();

        X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
        ext.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
        ext.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        ext.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId(caKeys)));
        Files.write(new File(www, "ca.der").toPath(), cert(1, CA, caKeys, ext));

        V2TBSCertListGenerator crl = new V2TBSCertListGenerator();
        crl.setSignature(ALG);
        crl.setIssuer(CA);
        crl.setThisUpdate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        crl.setNextUpdate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        crl.addCRLEntry(new DERInteger(3), new Time(new Date(System.currentTimeMillis() - 30000L)), 0);
        X509ExtensionsGenerator crlExt = new X509ExtensionsGenerator();
        crlExt.addExtension(X509Extensions.AuthorityKeyIdentifier, false, aki());
        crl.setExtensions(crlExt.generate());
        Files.write(new File(www, "ca.crl").toPath(), signed(crl.generateTBSCertList()));

        user(2, "CN=Good User()0044,OU=Test,O=Test,C=KR", base);
        user(3, "CN=Revoked User()0055,OU=Test,O=Test,C=KR", base);
        BaseWebviewActivity.inCertificates = CertManager.getCertificates(ctx, "inCert");
        BaseWebviewActivity.initialized = true;
    }

    @After
    public void restoreRoot() {
        if (previousRoot == null) {
            System.clearProperty("standin.www");
        } else {
            System.setProperty("standin.www", previousRoot);
        }
    }

    int index(String cn) {
        for (int i = 0; i < BaseWebviewActivity.inCertificates.size(); i++) {
            if (BaseWebviewActivity.inCertificates.get(i).subjectCN.startsWith(cn)) {
                return i + 1;
            }
        }
        throw new AssertionError(cn);
    }

    /** Opens the details of the certificate and waits for its CRL status line. */
    String details(String cn) throws Exception {
        CertDetailsActivity act = Robolectric.buildActivity(CertDetailsActivity.class, new Intent(ctx, CertDetailsActivity.class)
            .putExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", index(cn)).putExtra("type", "inCert")).setup().get();
        assertTrue(((TextView) act.findViewById(R.id.certinfo)).getText().toString().contains(cn));
        TextView state = act.findViewById(act.getResources().getIdentifier("text_cert_state", "id", act.getPackageName()));
        for (int i = 0; i < 1000 && state.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return state.getText().toString();
    }

    @Test
    public void w2DetailsShowCrlStatusAndARevokedCertificateFails() throws Exception {
        assertTrue(details("Good User").contains("인증서 상태 검증 성공"));

        assertTrue(details("Revoked User").contains("인증서 상태 검증 실패"));
        CertificateInfo revoked = BaseWebviewActivity.inCertificates.get(index("Revoked User") - 1);
        StringBuffer why = new StringBuffer();
        assertTrue(!CertManager.doValidateCert(revoked, why) && why.toString().contains("revoked"));
        try {
            SignManager.doSignature(ctx, revoked, "ab12", "data", true);
            throw new AssertionError("signed with a revoked certificate");
        } catch (WizsignException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("CERT_VALIDATE_FAIL"));
        }
    }
}
