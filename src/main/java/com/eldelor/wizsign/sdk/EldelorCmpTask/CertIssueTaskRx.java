/*
 * Issues a new sign and key-management (km) certificate pair over the shared EldeLorCMP.cmp
 * session and reports the outcome as a JSON string. RxIssue runs IssueCall through RxChain on
 * ProviderRegistry.INSTANCE. If IssueCall returns true, RxIssue builds the shared
 * EldeLorCMP.eldelorFm from the key arrays IssueCall filled, sends the confirmation through
 * CertIssueConfTaskRx and then saves the certificates. The instance fields are the only state
 * passed between IssueCall and RxIssue.
 */
package com.eldelor.wizsign.sdk.EldelorCmpTask;

import android.content.Context;

import rx.RxChain;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.cmp.CMPCertificate;
import com.eldelor.cmp.CMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import app.services.ProviderRegistry;

/**
 * One instance carries one request: IssueCall reads the code fields and writes errMsg and the four
 * key arrays, which RxIssue then reads.
 */
public class CertIssueTaskRx {
    /**
     * Application Context
     */
    public Context mcontext = null;

    /**
     * Holds the message of the last exception caught in IssueCall; it stays null when nothing
     * threw and can also be null when the exception had no message.
     */
    public String errMsg = null;
    public String referCode = null;
    public String authCode = null;
    public String bind = null;
    /**
     * Encoded sign and km certificates and the private-key bytes from getHotPrivateKeyBytes; each
     * stays null until IssueCall reads it after a successful issue.
     */
    public byte[] signCert, signKey, kmCert, kmKey;

    /**
     * Nothing is checked here, so a null bind, reference or authorization code reaches the CMP
     * calls unchanged.
     */
    public CertIssueTaskRx(Context c, String _referCode, String _authCode, String _bind) {
        mcontext = c;
        referCode = _referCode;
        authCode = _authCode;
        bind = _bind;
    }

    /**
     * Runs inside the chain started by RxIssue and reports through its Boolean result plus the
     * errMsg and key fields; a throw from bind, setParameter or issue leaves the result false.
     */
    private Callable<Boolean> IssueCall = new Callable<Boolean>(){
        @Override
        public Boolean call(){
            boolean ret = false;

            String refCode = referCode;
            String authcode = authCode;
            String bindas = bind;

            try {
                // Bind, setParameter and issue must run in this order on the shared EldeLorCMP.cmp
                // session.
                EldeLorCMP.cmp.bind(bindas);
                EldeLorCMP.cmp.setParameter(refCode, authcode);
                ret = EldeLorCMP.cmp.issue();

                if (ret) {
                    // Each CA certificate in the response is logged as hex under its 1-based
                    // position: the first v3 public-key certificate prints as "#1 v3cert" followed
                    // by its hex, and any other entry is read as a v2 attribute certificate.
                    CMPCertificate[] certs = EldeLorCMP.cmp.getCaPubs();

                    for (int i = 0; i < certs.length; i++) {

                        String certHex = certs[i].isX509v3PKCert() ? "#" + (i + 1) + " v3cert\n" + CMP.byteArrayToHex(certs[i].getX509v3PKCert().getEncoded()) : "#" + (i + 1) + " v2cert\n" + CMP.byteArrayToHex(certs[i].getX509v2AttrCert().getEncoded());

                        KCaseLogging.print(certHex);

                    }

                    SecureRandom RNG = new SecureRandom();

                    byte[] rand = new byte[8];

                    RNG.nextBytes(rand);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // The key fields are filled only on success; RxIssue hands them to
                    // EldeLorManager afterwards.
                    ret = false;
                    signCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.sign).getEncoded();
                    signKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.sign);
                    baos.reset();

                    kmCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.km).getEncoded();
                    kmKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.km);

                    baos.close();
                    ret = true;

                }

            } catch (UnknownHostException e) {
                // Exceptions only record their message. A throw while reading the issued key
                // material returns false, with errMsg set.
                errMsg = e.getMessage();
            } catch (NoSuchProviderException e) {
                errMsg = e.getMessage();
            } catch (CertificateEncodingException e) {
                errMsg = e.getMessage();
            } catch (NoSuchPaddingException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            } catch (CertificateException e) {
                errMsg = e.getMessage();
            } catch (InvalidKeySpecException e) {
                errMsg = e.getMessage();
            } catch (InvalidKeyException e) {
                errMsg = e.getMessage();
            } catch (NoSuchAlgorithmException e) {
                errMsg = e.getMessage();
            } catch (InvalidAlgorithmParameterException e) {
                errMsg = e.getMessage();
            } catch (SignatureException e) {
                errMsg = e.getMessage();
            } catch (BadPaddingException e) {
                errMsg = e.getMessage();
            } catch (IllegalBlockSizeException e) {
                errMsg = e.getMessage();
            } catch (Exception e) {
                errMsg = e.getMessage();
            }


            return ret;
        }
    };

    /**
     * Takes IssueCall's result from the chain's get(). Failures of issue or confirmation are
     * reported under the "Error" and "Status" keys, while the save outcome uses "data" and
     * "status".
     */
    public String RxIssue(){
        boolean Issues = false;
        JSONObject jObject = new JSONObject();

        try{
            Issues = RxChain.of(IssueCall)
                    .on(ProviderRegistry.INSTANCE)
                    .get();
        }catch (Exception e){
            // A failure of the chain itself returns at once with the exception message under
            // Error; if building that JSON throws, Issues stays false and control reaches the
            // issue-failure branch below.
            try{
                jObject.put("Error","인증서 발급 에러 : " + e.getMessage());
                jObject.put("Status",false);
                return jObject.toString();
            }catch (Exception e2){
                e2.getStackTrace();
                Issues = false;
            }
        }

        if(Issues) {
            // The manager must exist before confirmation and saving, because saveCertificate2 runs
            // on EldeLorCMP.eldelorFm.
            EldeLorCMP.eldelorFm = new EldeLorManager(mcontext, signCert, signKey, kmCert, kmKey, true);

            // CertIssueConfTaskRx calls sendConf, which closes the shared session; when it returns
            // false, eldelorFm has already been replaced but nothing is saved.
            boolean conf = new CertIssueConfTaskRx().RxIssueConf();

            if(conf){
                try{
                    // Saving runs only after a successful confirmation; status is true only when
                    // saveCertificate2 returns true, and a throw from it is reported the same way
                    // as a false result.
                    boolean Save = EldeLorCMP.eldelorFm.saveCertificate2();
                    if(Save){
                        jObject.put("data","인증서 발급 완료, 인증서 저장 완료");
                        jObject.put("status",true);
                    }else{
                        jObject.put("data","인증서 발급은 완료, 인증서 저장 실패");
                        jObject.put("status",false);
                    }
                }catch (Exception e){
                    try{
                        jObject.put("data","인증서 발급은 완료, 인증서 저장 실패");
                        jObject.put("status",false);
                    }catch (Exception e2){
                        e2.getStackTrace();
                    }
                }

            }else{
                try{
                    jObject.put("Error","인증서 CONF 실패 ");
                    jObject.put("Status",false);
                }catch (Exception e){
                    e.getStackTrace();
                }
            }
        }else{
            // Reached when IssueCall returned false, or when the error JSON for a failed chain
            // could not be built.
            try{
                jObject.put("Error","인증서 발급 실패 ");
                jObject.put("Status",false);
            }catch (Exception e){
                e.getStackTrace();
            }
        }

        return jObject.toString();
    }
}
