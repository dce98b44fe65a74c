package com.eldelor.wizsign.sdk.EldelorCmpTask;

import android.content.Context;
import android.os.AsyncTask;

import com.eldelor.cmp.CMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.util.Base64;

//AsyncTask를 상속받는 클래스 생성
//첫번째 파라미터는 doInBackground()의 매개변수 타입
//두번째 파라미터는 onProgressUpdate()의 매개변수 타입
//세번째 파라미터는 AsyncTask 종료 시 호출되는 onPostExecute()의 매개변수 타입
public class CertReNewTask extends AsyncTask<String, String, Boolean>{
    /**
     * Application Context
     */
    private Context context;

    public String errMsg = null;

    public String userID = null;

    public boolean tastconf = false;

    public boolean confResult = false;

    public byte[] signCert, signKey, kmCert, kmKey;

    public CertReNewTask(Context c) {
        context = c;
    }

    /**
     * Reads a certificate file and parses it as an X.509 certificate.
     * @param path : certificate file path
     * @return the certificate, or null on failure
     */
    public static X509Certificate certsetting(String path){
        // The bytes are parsed by the X.509 factory of the "Eldelor" provider. Any failure,
        // including a missing file or provider, is printed and null is returned.
        String U_B64 = "";
        X509Certificate U_C = null;
        try{
            FileInputStream fis = new FileInputStream(path);
            byte [] readBuffer = readAll(fis);
            fis.close();
            U_B64 = eldelor.jce.util.Base64.encode2(readBuffer);

            U_C = (X509Certificate)CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(eldelor.jce.util.Base64.decode(U_B64)));



        }catch (Exception e){
            e.printStackTrace();
        }

        return U_C;
    }

    /**
     * Decrypts a PKCS#5-encoded private key file with the password in EldeLorCMP.pw. Any failure,
     * including a null EldeLorCMP.pw, is printed and null is returned.
     */
    public static java.security.PrivateKey keysetting(String path){
        PrivateKey prikey = null;
        try{
            FileInputStream fis = new FileInputStream(path);
            byte [] readBuffer = readAll(fis);
            fis.close();
            byte[] d = eldelor.jce.util.Base64.decode(eldelor.jce.util.Base64.encode2(readBuffer));

            prikey = eldelor.jce.provider.pkcs.PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(d), EldeLorCMP.pw.toCharArray());

        }catch (Exception e){
            e.printStackTrace();
        }

        return prikey;
    }

    private static byte[] readAll(FileInputStream fis) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = fis.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }


    @Override
    public Boolean doInBackground(String... arg0) {
        boolean ret = false;

        // Five positional arguments: bind location, sign certificate path, sign key path, KM
        // certificate path and KM key path. Missing arguments throw before the try.
        String location = arg0[0];
        String signCertPath = arg0[1];
        String signKeyPath = arg0[2];
        String kmCertPath = arg0[3];
        String kmKeyPath = arg0[4];

        try {

            // The sign pair is decoded inline, so its failures reach the catches below and set
            // errMsg. The KM pair goes through the helpers, which swallow errors and return null.
            FileInputStream fis = new FileInputStream(signKeyPath);
            byte [] readBuffer = readAll(fis);
            fis.close();
            byte[] d = Base64.decode(Base64.encode2(readBuffer));

            PrivateKey signPrivateKey = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(d), EldeLorCMP.pw.toCharArray());

            FileInputStream fis1 = new FileInputStream(signCertPath);
            readBuffer = readAll(fis1);
            fis1.close();

            String B64 = Base64.encode2(readBuffer);

            X509Certificate oldSignCert = (X509Certificate)CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(Base64.decode(B64)));

            // Renew using the existing certificates and keys
            EldeLorCMP.cmp.bind(location);

            // Both old pairs must be set on the session after bind and before update.
            EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.sign, oldSignCert, signPrivateKey);

            PrivateKey KMKEY = keysetting(kmKeyPath);
            X509Certificate KMCert = certsetting(kmCertPath);

            // KMKEY or KMCert is null here if a helper failed; the renewal then stops.
            if (KMKEY == null || KMCert == null) {
                throw new CertificateException("KM certificate or private key could not be read");
            }
            EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.km,KMCert,KMKEY);


            boolean updated = EldeLorCMP.cmp.update(true);

            if (updated) {
                {
                    SecureRandom RNG = new SecureRandom();

                    byte[] rand = new byte[8];

                    RNG.nextBytes(rand);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // Read only after update returned true. The renewed pairs replace the shared
                    // EldeLorCMP.eldelorFm; no confirmation or save is sent here.
                    signCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.sign).getEncoded();
                    signKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.sign);
                    baos.reset();

                    kmCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.km).getEncoded();
                    kmKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.km);

                    baos.close();

                    EldeLorCMP.eldelorFm = new EldeLorManager(context, signCert, signKey, kmCert, kmKey, true);
                    ret = true;

                }

            }
        } catch (UnknownHostException e) {
            // Every exception only records its message. ret is set only after the shared manager
            // is replaced, so any throw returns false.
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

    @Override
    public void onPostExecute(Boolean rst) {
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }


}
