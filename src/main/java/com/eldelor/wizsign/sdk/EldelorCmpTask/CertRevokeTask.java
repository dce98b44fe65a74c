/*
 * Revokes a sign certificate and a km certificate. doInBackground loads the old certificates and
 * private keys named in its arguments, sets them on the shared EldeLorCMP.cmp and calls revoke.
 * When revoke returns true, it derives the certificate directory from the sign certificate path
 * and deletes it recursively with removeDir. certsetting and keysetting load one certificate or
 * key and return null on failure, which doInBackground checks before setting the km pair.
 */
package com.eldelor.wizsign.sdk.EldelorCmpTask;

import android.content.Context;
import android.os.AsyncTask;

import com.eldelor.cmp.CMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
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

/**
 * Revokes the certificates at the given paths through the shared EldeLorCMP.cmp. On success it
 * deletes the directory that holds them. onPostExecute does nothing, so callers read the outcome
 * from get() and errMsg.
 */
public class CertRevokeTask extends AsyncTask<String, String, Boolean> {
    /**
     * Holds the message of the last failure; a successful run leaves it as it was.
     */
    public String errMsg = null;
    private Context context ;
    public String userID = null;
    public byte[] signCert;
    public byte[] signKey;
    public byte[] kmCert;
    public byte[] kmKey;


    public CertRevokeTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute(){
        super.onPreExecute();
    }


    @Override
    public void onPostExecute(Boolean result){

    }

    @Override
    public Boolean doInBackground(String... strings) {
        // Expects at least five arguments in the order bind, sign certificate path, sign key path,
        // km certificate path, km key path. These reads sit outside the try, so a shorter array
        // throws out of the method instead of setting errMsg.
        String bind = strings[0];
        String signCertPath = strings[1];
        String signKeyPath = strings[2];
        String encCertPath = strings[3];
        String encKeyPath = strings[4] ;
        boolean result = false;

        try{
            FileInputStream fis= null;
            fis = new FileInputStream(signKeyPath);
            byte[] priKey = new byte[fis.available()];
            int read = 0;
            while ((read = fis.read(priKey)) > 0){
            }
            fis.close();
            // The key bytes are Base64-encoded and decoded again before PKCS5 parses them with the
            // password in EldeLorCMP.pw.
            String encPriKey = Base64.encode2(priKey);
            byte[] decPriKey = Base64.decode(encPriKey);
            PrivateKey privateKey = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(decPriKey), EldeLorCMP.pw.toCharArray());

            //서명용 증명서 세팅
            fis = new FileInputStream(signCertPath);
            byte[] fileArray =  new byte[fis.available()];
            read = 0;
            while ((read = fis.read(fileArray)) > 0){
            }
            fis.close();
            String encbase64 = Base64.encode2(fileArray);
            byte[] byteBase64 = Base64.decode(encbase64);
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
            X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byteBase64));
            // bind and both old certificate/key pairs must be set on EldeLorCMP.cmp before revoke is
            // called. The sign pair goes first, then km.
            EldeLorCMP.cmp.bind(bind) ;
            EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.sign, certificate, privateKey);

            //암호용 비밀키 세팅
            PrivateKey privateKey_km = keysetting(encKeyPath);

            //암호용 증명서 세팅
            X509Certificate certificate_km = certsetting(encCertPath);
            // Both helpers return null rather than throw, so this check keeps revoke from running
            // without a km pair. The sign pair already set on the shared cmp stays set.
            if (privateKey_km == null || certificate_km == null) {
                errMsg = "Failed to load km certificate or private key";
                return false;
            }
            EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.km, certificate_km, privateKey_km);

            // Only a true result leads to deletion; false returns with errMsg unchanged.
            result = EldeLorCMP.cmp.revoke() ;
            if(result) {

                String[] removeDir = signCertPath.split("/");
                for(int i = 0; i < removeDir.length; i++){
                }

                // remove dir
                try{
                    // Dropping the file name gives the directory, e.g. /a/b/signCert.der becomes
                    // /a/b; a path without that name stays unchanged. Exceptions here are only
                    // printed and leave result true.
                    String certStoreDirectory = signCertPath.replace("/signCert.der","");
                    removeDir(certStoreDirectory);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }catch (UnknownHostException e){
            // Each catch records only the message; result is still false at that point, so the
            // task returns false with errMsg set.
            errMsg = e.getMessage();
        }catch (NoSuchProviderException e){
            errMsg = e.getMessage();
        }catch (CertificateEncodingException e){
            errMsg = e.getMessage();
        }catch (IOException e){
            errMsg = e.getMessage();
        }catch (CertificateException e){
            errMsg = e.getMessage();
        }catch (InvalidKeyException e){
            errMsg = e.getMessage();
        }catch (NoSuchAlgorithmException e){
            errMsg = e.getMessage();
        }catch (SignatureException e){
            errMsg= e.getMessage();
        }catch (Exception e){
            errMsg = e.getMessage();
        }
        return result;
    }

    /**
     * Any failure prints the stack trace and returns null. fis is closed in finally when the
     * constructor succeeded.
     */
    public static X509Certificate certsetting(String filepath){
        FileInputStream fis= null;
        byte[] fileArray;
        X509Certificate cert = null;
        try {
            fis = new FileInputStream(filepath);
            fileArray =  new byte[fis.available()];
            int read = 0;
            while ((read = fis.read(fileArray)) > 0){
            }
            String encbase64 = Base64.encode2(fileArray);
            byte[] byteBase64 = Base64.decode(encbase64);
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
            cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byteBase64));
        }catch (Exception e){
            e.printStackTrace();
        }finally {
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
     * Decodes the key file with EldeLorCMP.pw. Any failure, including a missing file, prints the
     * stack trace and returns null.
     */
    public static PrivateKey keysetting(String filepath){
        PrivateKey pri = null;
        try{
            FileInputStream fislh= null;
            fislh = new FileInputStream(filepath);
            byte[] priKey = new byte[fislh.available()];
            int read = 0;
            while ((read = fislh.read(priKey)) > 0){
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

    /**
     * Deletes depth first: it recurses into subdirectories and deletes files, then deletes the
     * directory itself. Return values of delete are ignored, so a file that cannot be removed
     * leaves its directory in place without any error.
     */
    public static void removeDir(String path){
        File targetPath = new File(path);
        File[] files = targetPath.listFiles();
        for(File file : files){
            if(file.isDirectory()){
                removeDir(file.getAbsolutePath());
            }else{
                file.delete();
            }
        }
        targetPath.delete();
    }
}
