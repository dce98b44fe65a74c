package eldelor.jce.provider.pkcs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

import app.config.ServerSetting;
import com.eldelor.cmp.CMP;
import eldelor.jce.util.JCEUtil;
import standin.ca.StandInCA;

/**
 * VID: a certificate issued over CMP carries the VID made from R; R comes back out of the saved key file and
 * identifies the holder's resident number, not another one.
 */
public class VIDTest
{
    @Test
    public void randomFromKeyFileMatchesOnlyTheRightResidentNumber() throws Exception
    {
        JCEUtil.initProvider();
        StandInCA ca = new StandInCA("RSA", 1024);
        ca.register("2001", "AUTH-2001", "CN=Lee Younghee,OU=Test,O=Test,C=KR", "8001011234567");
        int port = ca.start();
        // Set before the CMP client runs and cleared in finally, so the setting never leaks into
        // other tests even if issuing fails.
        System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + port);
        byte[] signKey;
        X509Certificate issued;
        try
        {
            CMP cmp = new CMP();
            cmp.bind("cmp.ca.invalid:" + port);
            cmp.setParameter("2001", "AUTH-2001");
            assertTrue(cmp.statusString(), cmp.issue());
            // sendConf confirms the issue after issue() has reported success.
            cmp.sendConf();
            issued = (X509Certificate)cmp.getHotCertificate(CMP.CertType.sign);
            signKey = cmp.getHotPrivateKeyBytes(CMP.CertType.sign); // PrivateKeyInfo with the R attribute
        }
        finally
        {
            System.clearProperty(ServerSetting.PROPERTY);
            ca.close();
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The key is stored like a real key file, so getRFromPrivateKey has to decrypt it with the
        // password before it reads R.
        PKCS5.PKCS5S1Encode(PKCS5.SEEDV1, "key-pass".toCharArray(), new byte[8], 2048, signKey, file);
        byte[] r = VID.getRFromPrivateKey(new ByteArrayInputStream(file.toByteArray()), "key-pass".toCharArray());

        X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509", "Eldelor")
            .generateCertificate(new ByteArrayInputStream(issued.getEncoded()));
        assertTrue(VID.validCertVID(cert, r, "8001011234567".toCharArray()));
        // Only the last digit differs, so R must not match another resident number.
        assertFalse(VID.validCertVID(cert, r, "8001011234568".toCharArray()));
        // A single flipped bit of R must also break the match.
        r[0] ^= 1;
        assertFalse(VID.validCertVID(cert, r, "8001011234567".toCharArray()));

        try
        {
            // issued is the certificate as the CMP client returned it, not re-parsed by the
            // toolkit, so the call must throw.
            VID.validCertVID(issued, r, "8001011234567".toCharArray());
            fail("only the toolkit's certificate objects carry the VID reader");
        }
        catch (Exception expected)
        {
            // a JDK certificate is refused
        }
    }
}
