package eldelor.jce.provider.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.Test;

import eldelor.jce.provider.keystore.PKCS12KeyStore;
import eldelor.jce.provider.signer.spec.EPKIKCDSA2048Spec;
import eldelor.jce.util.JCEUtil;
import standin.ca.StandInCA;

/**
 * PKCS#12: export with storePKCS12, import with PKCS12, both directions interoperable with the JDK's PKCS12
 * key store; a wrong PIN yields no key.
 */
public class PKCS12Test
{
    @Test
    public void exportImportAndJdkInterop() throws Exception
    {
        JCEUtil.initProvider();
        StandInCA ca = new StandInCA("RSA", 1024);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Eldelor");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate cert = ca.certify("CN=PFX Holder,O=Test,C=KR", kp.getPublic());
        // Leaf first, then the CA certificate, which is the order a key entry's chain takes.
        Certificate[] chain = {cert, ca.caCertificate()};
        char[] pin = "pfx-pin".toCharArray();

        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        PKCS12.storePKCS12("holder", chain, kp.getPrivate(), pin, pfx);

        // The reader decrypts with the same PIN that protected the export; the checks below
        // compare encoded forms because the key objects may be of different classes.
        PKCS12 in = new PKCS12(new ByteArrayInputStream(pfx.toByteArray()), pin);
        assertArrayEquals(kp.getPrivate().getEncoded(), in.getPrivateKey().getEncoded());
        assertArrayEquals(cert.getEncoded(), in.getCertificate().getEncoded());

        KeyStore jdk = KeyStore.getInstance("PKCS12");
        // Loading the pfx into the JDK store with the same PIN shows the file is readable outside
        // the toolkit.
        jdk.load(new ByteArrayInputStream(pfx.toByteArray()), pin);
        // Only one entry was exported, so the first alias names the exported key.
        String alias = jdk.aliases().nextElement();
        assertArrayEquals(kp.getPrivate().getEncoded(), jdk.getKey(alias, pin).getEncoded());
        // Certificate equality compares encoded forms, so the JDK's parsed certificate must match
        // byte for byte.
        assertEquals(cert, jdk.getCertificate(alias));

        // two key entries set without a key password are both written
        PKCS12KeyStore two = new PKCS12KeyStore();
        // A null stream and password start an empty store before the entries are added.
        two.engineLoad(null, null);
        two.engineSetKeyEntry("first", kp.getPrivate(), null, chain);
        two.engineSetKeyEntry("second", kp.getPrivate(), null, chain);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        two.engineStore(both, pin);
        // Loading replaces the earlier contents of jdk, so the size counts only the entries of
        // both.
        jdk.load(new ByteArrayInputStream(both.toByteArray()), pin);
        assertEquals(2, jdk.size());

        // a .pfx made by the JDK imports too
        KeyStore out = KeyStore.getInstance("PKCS12");
        out.load(null, null);
        // The JDK entry uses the PIN as its key password too, and the PKCS12 reader is given only
        // that one password.
        out.setKeyEntry("other", kp.getPrivate(), pin, chain);
        ByteArrayOutputStream jdkPfx = new ByteArrayOutputStream();
        out.store(jdkPfx, pin);
        PrivateKey imported = new PKCS12(new ByteArrayInputStream(jdkPfx.toByteArray()), pin).getPrivateKey();
        assertArrayEquals(kp.getPrivate().getEncoded(), imported.getEncoded());

        // A wrong PIN gives a null key rather than an exception, so callers must check the result.
        assertNull(new PKCS12(new ByteArrayInputStream(pfx.toByteArray()), "wrong".toCharArray()).getPrivateKey());
    }

    @Test
    public void kcdsaKeyRoundTrips() throws Exception
    {
        JCEUtil.initProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", "Eldelor");
        kpg.initialize(new EPKIKCDSA2048Spec(), new SecureRandom());
        KeyPair kp = kpg.generateKeyPair();
        // The CA also signs with KCDSA at 2048, so the stored certificate carries a KCDSA
        // signature.
        X509Certificate cert = new StandInCA("KCDSA", 2048).certify("CN=KCDSA Holder,O=Test,C=KR", kp.getPublic());
        char[] pin = "pfx-pin".toCharArray();
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        // Here the chain holds only the leaf, and the reader must still return it as the
        // certificate.
        PKCS12.storePKCS12("holder", new Certificate[] {cert}, kp.getPrivate(), pin, pfx);

        PKCS12 in = new PKCS12(new ByteArrayInputStream(pfx.toByteArray()), pin);
        assertArrayEquals(kp.getPrivate().getEncoded(), in.getPrivateKey().getEncoded());
        assertArrayEquals(cert.getEncoded(), in.getCertificate().getEncoded());
    }
}
