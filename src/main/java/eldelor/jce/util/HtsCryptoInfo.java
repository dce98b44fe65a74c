/*
 * Holds the public key taken from an X.509 certificate supplied as bytes. setPublicKey must
 * succeed before getPublicKey returns anything but null.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class HtsCryptoInfo {

    public PublicKey   publicKey   = null;
    
    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * On a parse failure the error is logged and rethrown as IllegalArgumentException, leaving any
     * earlier publicKey in place.
     */
    public void setPublicKey(byte[] certificate) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "Eldelor");
            Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(certificate));
            this.publicKey = cert.getPublicKey();
        } catch (Exception e) {
            KCaseLogging.println("Create Cert error : " + e.toString());
            throw new IllegalArgumentException("Create Cert error", e);
        }
    }
    
}
