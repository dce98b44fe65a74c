/*
 * Renews a signing certificate and a km certificate. It loads the old certificates and private
 * keys from files, hands them to the shared EldeLorCMP.cmp and calls update. RxRenew runs the
 * renewal Callable on TaskSchedulers.io and takes its Boolean. Only on true does it build an
 * EldeLorManager from the four new byte arrays the Callable left in fields, and save them. The
 * JSON string it returns reports the outcome under Error (message text, present even on success)
 * and Status (boolean). certsetting and keysetting are static helpers that load one certificate or
 * key and return null instead of throwing.
 */
package com.eldelor.wizsign.sdk.EldelorCmpTask;

import android.content.Context;

import reactive.TaskRunner;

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
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.util.Base64;

import org.json.JSONObject;

import scheduling.TaskSchedulers;

/**
 * Renews both the sign and km certificates through the shared EldeLorCMP.cmp, using the old
 * certificate and key files. It then saves the new pair through EldeLorManager. RxRenew reports the
 * outcome as a JSON string.
 */
public class CertReNewTaskRx {
    public Context mcontext = null;
    public String old_certPath = null;
    public String old_priPath = null;
    public String old_kmcertPath = null;
    public String old_kmpriPath = null;
    public String bind = null;
    /**
     * Set only by the Callable's catch blocks, to the message of whatever was thrown; RxRenew
     * never copies it into its JSON.
     */
    public String errMsg = null;
    /**
     * The four byte arrays are written by ReNewCall only after update returns true, and RxRenew
     * reads them for saving, so they hold data only after a true result.
     */
    public byte[] signCert;
    public byte[] signKey;
    public byte[] kmCert;
    public byte[] kmKey;
    private EldeLorManager eldelorFm;

    /**
     * Only stores the bind value and the four paths; no file is opened until RxRenew runs the
     * Callable.
     */
    public CertReNewTaskRx(String bind, String signCertPath, String signKeyPath, String encCertPath, String encKeyPath, Context context){
        this.mcontext = context;
        this.bind = bind;
        this.old_certPath = signCertPath;
        this.old_priPath = signKeyPath;
        this.old_kmcertPath = encCertPath;
        this.old_kmpriPath = encKeyPath;
    }

    /**
     * Runs on TaskSchedulers.io. Any Exception leaves its message in errMsg, and the method
     * returns false.
     */
    private Callable<Boolean> ReNewCall = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            boolean status = false;
            try {
                //서명용 비밀키 세팅
                FileInputStream fis= null;
                fis = new FileInputStream(old_priPath);
                // The buffer is sized from available(), and the loop reads until it is full or
                // read returns -1. For example, a 1,500-byte file read as 1,024 then 476 bytes
                // ends with off at 1,500.
                byte[] priKey = new byte[fis.available()];
                int read = 0;
                int off = 0;
                while (off < priKey.length && (read = fis.read(priKey, off, priKey.length - off)) != -1){
                    off += read;
                }
                fis.close();
                // The bytes are Base64-encoded and decoded again, and the decoded array is what
                // PKCS5 parses with the password in EldeLorCMP.pw.
                String encPriKey = Base64.encode2(priKey);
                byte[] decPriKey = Base64.decode(encPriKey);
                PrivateKey privateKey = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(decPriKey), EldeLorCMP.pw.toCharArray());

                //서명용 증명서 세팅
                fis = new FileInputStream(old_certPath);
                byte[] fileArray =  new byte[fis.available()];
                off = 0;
                while (off < fileArray.length && (read = fis.read(fileArray, off, fileArray.length - off)) != -1){
                    off += read;
                }
                fis.close();
                String encbase64 = Base64.encode2(fileArray);
                byte[] byteBase64 = Base64.decode(encbase64);
                // Parsing uses the provider registered as Eldelor; if it is absent, getInstance
                // throws NoSuchProviderException, which is caught below.
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
                X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byteBase64));
                // bind and both old certificate/key pairs are set on the shared EldeLorCMP.cmp
                // before update is called. The sign pair is set first, then km.
                EldeLorCMP.cmp.bind(bind);
                EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.sign, certificate, privateKey);

                //암호용 비밀키 세팅
                PrivateKey privateKey_km = keysetting(old_kmpriPath);

                //암호용 증명서 세팅
                X509Certificate certificate_km = certsetting(old_kmcertPath);
                EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.km, certificate_km, privateKey_km);

                // Only a true result leads to reading the new hot certificates and keys; false
                // leaves status false and errMsg untouched.
                boolean updated = EldeLorCMP.cmp.update(true);
                if(updated){
                    byte[] random = new byte[8];
                    SecureRandom sr = new SecureRandom();
                    sr.nextBytes(random);
                    ByteArrayOutputStream decOut = new ByteArrayOutputStream();
                    // getEncoded gives the certificate's encoded bytes, and the key bytes come
                    // straight from the CMP object, so what gets saved is whatever update left as
                    // hot.
                    signCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.sign).getEncoded();
                    signKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.sign);
                    decOut.reset();
                    kmCert = EldeLorCMP.cmp.getHotCertificate(CMP.CertType.km).getEncoded();
                    kmKey = EldeLorCMP.cmp.getHotPrivateKeyBytes(CMP.CertType.km);
                    decOut.close();
                    status = true;
                }

            }catch (UnknownHostException e){
                // Every catch, down to the final Exception one, only records the message, so no
                // Exception escapes call and any failure reads as false.
                errMsg = e.getMessage();
            }catch (NoSuchProviderException e){
                errMsg = e.getMessage();
            }catch (CertificateEncodingException e){
                errMsg = e.getMessage();
            }catch (NoSuchPaddingException e){
                errMsg = e.getMessage();
            }catch (IOException e){
                errMsg = e.getMessage();
            }catch (CertificateException e){
                errMsg = e.getMessage();
            }catch (InvalidKeySpecException e){
                errMsg = e.getMessage();
            }catch (InvalidKeyException e){
                errMsg = e.getMessage();
            }catch (NoSuchAlgorithmException e){
                errMsg = e.getMessage();
            }catch (InvalidAlgorithmParameterException e){
                errMsg = e.getMessage();
            }catch (SignatureException e){
                errMsg= e.getMessage();
            }catch (BadPaddingException e){
                errMsg = e.getMessage();
            }catch (IllegalBlockSizeException e){
                errMsg = e.getMessage();
            }catch (Exception e){
                errMsg = e.getMessage();
            }

            return status;
        }
    };

    /**
     * Returns a JSON string with Error and Status, or null only when putting those keys into the
     * error JSON itself throws. Status is true only when both renewal and saving succeed.
     */
    public String RxRenew(){
        boolean result = false;
        JSONObject obj = new JSONObject();
        try {
            TaskRunner<Boolean> callerMaybe;
            // The Boolean comes from blockingGet on a TaskRunner built from ReNewCall with
            // subscribeOn(TaskSchedulers.io).
            callerMaybe = TaskRunner.fromCallable(ReNewCall)
                    .subscribeOn(TaskSchedulers.io);
            result = callerMaybe.blockingGet();
        } catch (Exception e) {
            try {
                // An Exception from building or waiting on the runner is reported with its message
                // appended to the error text.
                obj.put("Error", "인증서 갱신 에러 : " + e.getMessage());
                obj.put("Status", false);
                return obj.toString();
            } catch (Exception eobj) {
                eobj.getStackTrace();
            }
            return null;
        }

        if (result) {
            //여기서 캐시된 정보로 인증서 저장 처리
            eldelorFm = new EldeLorManager(this.mcontext, this.signCert, this.signKey, this.kmCert, this.kmKey, true);
            // A renewal that succeeds but fails to save still reports Status false, with a message
            // saying renewal completed and saving failed.
            boolean Savcert = eldelorFm.saveCertificate2();
            try {
                if (Savcert) {
                    obj.put("Error", "인증서 갱신 완료, 인증서 저장 완료");
                    obj.put("Status", true);
                } else {
                    obj.put("Error", "인증서 갱신 완료, 인증서 저장 실패");
                    obj.put("Status", false);
                }
            }catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            try {
                // The detailed cause stays in errMsg; the JSON only says renewal failed.
                obj.put("Error", "인증서 갱신 실패");
                obj.put("Status", false);
            }catch (Exception e) {
                e.getStackTrace();
            }
        }

        return obj.toString();
    }


    /**
     * Parses an X.509 certificate file with the "Eldelor" provider. Any failure prints the stack
     * trace and returns null.
     */
    public static X509Certificate certsetting(String filepath){
        FileInputStream fis= null;
        byte[] fileArray;
        X509Certificate cert = null;
        try {
            fis = new FileInputStream(filepath);
            fileArray =  new byte[fis.available()];
            int read = 0;
            int off = 0;
            while (off < fileArray.length && (read = fis.read(fileArray, off, fileArray.length - off)) != -1){
                off += read;
            }
            String encbase64 = Base64.encode2(fileArray);
            byte[] byteBase64 = Base64.decode(encbase64);
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
            cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byteBase64));
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // fis stays null if the FileInputStream constructor threw, so close is attempted only
            // for a stream that was opened.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cert;
    }

    /**
     * Decodes a key file with PKCS5.PKCS5DecodeForPrivateKey and EldeLorCMP.pw. Any failure,
     * including a missing file, prints the stack trace and returns null.
     */
    public static PrivateKey keysetting(String filepath){
        PrivateKey pri = null;
        try{
            FileInputStream fislh= null;
            fislh = new FileInputStream(filepath);
            byte[] priKey = new byte[fislh.available()];
            int read = 0;
            int off = 0;
            while (off < priKey.length && (read = fislh.read(priKey, off, priKey.length - off)) != -1){
                off += read;
            }
            fislh.close();
            String encPriKey = Base64.encode2(priKey);
            byte[] decPriKey = Base64.decode(encPriKey);
            pri = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(decPriKey), EldeLorCMP.pw.toCharArray());
        }catch(Exception e ){
            e.printStackTrace();
        }
        return pri;
    }


}
