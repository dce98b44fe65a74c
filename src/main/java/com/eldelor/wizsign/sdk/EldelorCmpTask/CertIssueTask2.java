package com.eldelor.wizsign.sdk.EldelorCmpTask;

import android.content.Context;
import android.os.AsyncTask;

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

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//AsyncTask를 상속받는 클래스 생성
//첫번째 파라미터는 doInBackground()의 매개변수 타입
//두번째 파라미터는 onProgressUpdate()의 매개변수 타입
//세번째 파라미터는 AsyncTask 종료 시 호출되는 onPostExecute()의 매개변수 타입
public class CertIssueTask2 extends AsyncTask<String, String, Boolean> {
    /**
     * Application Context
     */
    private Context context;

    public String errMsg = null;
    public byte[] signCert, signKey, kmCert, kmKey;

    /**
     * The context is passed on to the EldeLorManager built after a successful issue.
     */
    public CertIssueTask2(Context c) {
        context = c;
    }

    @Override
    public Boolean doInBackground(String... arg0) {
        boolean ret = false;

        // Arguments are positional: reference code, authorization code, then the bind value. Fewer
        // than three throws ArrayIndexOutOfBoundsException before the try, so errMsg is not set.
        String refCode = arg0[0];
        String authCode = arg0[1];
        String bind = arg0[2];


        try {
            // Bind first, then setParameter, then issue; all three act on the one shared
            // EldeLorCMP.cmp session.
            EldeLorCMP.cmp.bind(bind);
            EldeLorCMP.cmp.setParameter(refCode, authCode);
            boolean issued = EldeLorCMP.cmp.issue();

            if (issued) {
                // Each CA certificate is logged as a 1-based label and its DER bytes in hex, for
                // example "#1 v3cert" followed by the hex dump. Entries that are not v3
                // certificates are read as attribute certificates.
                CMPCertificate[] certs = EldeLorCMP.cmp.getCaPubs();

                for (int i = 0; i < certs.length; i++) {

                    String certHex = certs[i].isX509v3PKCert() ? "#" + (i + 1) + " v3cert\n" + CMP.byteArrayToHex(certs[i].getX509v3PKCert().getEncoded()) : "#" + (i + 1) + " v2cert\n" + CMP.byteArrayToHex(certs[i].getX509v2AttrCert().getEncoded());

                    KCaseLogging.print(certHex);

                }

                SecureRandom RNG = new SecureRandom();

                byte[] rand = new byte[8];

                RNG.nextBytes(rand);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Read only after issue returned true: the encoded certificate and the private key
                // bytes, for the sign pair and then the key-management pair.
                signCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.sign).getEncoded();
                signKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.sign);


                baos.reset();

                kmCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.km).getEncoded();
                kmKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.km);

                baos.close();

                // Replaces the shared EldeLorCMP.eldelorFm with the new pairs; nothing is confirmed or
                // saved here.
                EldeLorCMP.eldelorFm = new EldeLorManager(context, signCert, signKey, kmCert, kmKey, true);

            }

            ret = issued;

        } catch (UnknownHostException e) {
            // Every exception only records its message, which may be null. ret is set only once
            // the whole block completes, so any throw yields false.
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

    /**
     * The result is not acted on here; callers read ret, errMsg and the public byte fields.
     */
    @Override
    public void onPostExecute(Boolean rst) {

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

}
