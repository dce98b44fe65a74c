/*
 * Stores certificate and encrypted private-key pairs on the device's file system and lists them
 * again. A caller first loads DER certificate and raw key bytes into an instance through a
 * constructor or EldelorManagerSetting. saveCertificate2 or saveFidoCert then encrypts each
 * private key with the password in EldeLorCMP.pw, and saveSdcard writes the files into a
 * per-subject folder under ELDELOR/USER, after which the in-memory arrays are zeroed.
 * getFidoCertificate later walks that same USER folder, parses each file whose name contains
 * signcert and fills the static CertStorage list with CertificateInfo records. The base directory
 * is the app data directory on API 30 or later when the app also targets 30 or higher, and
 * external storage otherwise.
 */
package com.eldelor.wizsign.sdk.ksigncmpmanager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.eldelor.wizsign.others.CertFileFilter;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.KeyGenerator;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.Base64;
import eldelor.jce.util.HexPrint;
import eldelor.jce.util.JCEUtil;

public class EldeLorManager {

    /**
     * Replaced by a new list on every getFidoCertificate call, so a list handed out earlier is not
     * updated by later scans; shared by all instances.
     */
    public static ArrayList<CertificateInfo> CertStorage;
    /**
     * Holds "NO_data" until saveCertificate2 writes "true" or "false" from the most recent save.
     */
    public static String cmpconf = "NO_data";
    /**
     * Scratch record for getFidoCertificate; each signcert file gets a fresh instance here before
     * it is added to CertStorage.
     */
    private static CertificateInfo certInfo;
    /**
     * Evaluated once when the class loads and used as the USER scan base below API 30 or for older
     * target SDKs.
     */
    public static final String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set to the app data directory only on the API 30 branch of getFidoCertificate and
     * NewGetCertParentPath, and null before either runs.
     */
    public static String NewRootPath=null;
    /**
     * Signing certificate and key bytes are held by reference, so the zeroing at the end of
     * saveFidoCert clears the caller's own arrays.
     */
    private byte[] cert=null;
    private byte[] key=null;
    public Context context = null;
    /**
     * Optional second certificate and key pair; it is saved only when kmCert is non-null and kmKey
     * encrypts successfully.
     */
    private byte[] kmCert=null;
    private byte[] kmKey=null;
    public String ELDELOR_KEY_VERSION2 = null;
    private KeyGenerator keyGenerator = null;
    private  KeyStore keyStore;
    private String servlet;
    private String sessionId;

    public boolean saveResult=false;
    public static final int FINGERPRINTHANDLER_ISSUE_SUCCESS=1000;
    public static final int FINGERPRINTHANDLER_RENEW_SUCCESS=1001;
    public static final int FINGERPRINTHANDLER_REVOKE_SUCCESS=1002;


    public EldeLorManager(){ }

    public EldeLorManager(Context context){ this.context = context; }

    /**
     * Arrays are stored as given, not copied, so after a save the caller's buffers are zeroed too.
     */
    public EldeLorManager(Context context, byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey, boolean result) {
        this.context = context;
        this.cert= cert;
        this.key=key;
        this.kmCert=kmCert;
        this.kmKey=kmKey;
    }

    public EldeLorManager(Context context, String sessionId, String servlet) {
        this.context = context;
        this.sessionId = sessionId;
        this.servlet = servlet;
    }

    /**
     * Only drops the references; the arrays keep their contents because nothing is overwritten
     * here.
     */
    public void EldelorManagerInit(){
        this.context = null;
        cert=null;
        key=null;
        kmCert=null;
        kmKey=null;
    }

    public void EldelorManagerSetting(Context context, byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey ){
        this.context = context;
        this.cert=cert;
        this.key=key;
        this.kmCert=kmCert;
        this.kmKey=kmKey;
    }



    /**
     * Returns the PKCS5 encoding of priKey under password, or null when encoding throws;
     * saveFidoCert treats null as failure.
     */
    public byte[] encPKCS5PriKey(byte[] priKey, String password) {

        SecureRandom sr = new SecureRandom();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // A fresh random 8-byte salt per call means encrypting the same key twice gives different
        // output.
        byte[] salt = new byte[8];
        sr.nextBytes(salt);
        try {
            // 1024 is the iteration count; the encoding goes into os, whose bytes become the
            // return value.
            PKCS5.PKCS5S1Encode(PKCS5.SEEDV1, password.toCharArray(), salt, 1024, priKey, os);

            return os.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Delegates to the static EldeLorCMP.issueConf and returns its result unchanged.
     */
    public boolean issueConfSet(boolean save) {

        return EldeLorCMP.issueConf();

    }


    /**
     * Deletes depth-first so each directory is empty when its own delete runs; path must be an
     * existing directory, since listFiles returns null otherwise and the loop throws.
     */
    public void removeDir(String path) {

        File delFolder = new File(path);

        File[] delFolderList = delFolder.listFiles();

        for (File file : delFolderList) {
            if (file.isDirectory()) {
                removeDir(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }

        delFolder.delete();
    }

    /**
     * Saves the pair held in the fields and records the outcome as text in the static cmpconf.
     */
    public boolean saveCertificate2() {

        boolean mSaveResult = saveFidoCert(cert, key);
        cmpconf = Boolean.toString(mSaveResult);

        return mSaveResult;
    }

    /**
     * Returns false early when the signing key cannot be encrypted, before anything is written or
     * zeroed.
     */
    public boolean saveFidoCert(byte[] cert, byte[] prikey) {

        Boolean bSaveFlag = false;

        try {

            // The same password protects both the signing key and the km key.
            String pwd = EldeLorCMP.pw;

            byte[] enc = encPKCS5PriKey(key, pwd);

            if (enc == null) {
                return bSaveFlag;

            }

            // A km certificate whose key fails to encrypt is dropped, and only the signing pair is
            // saved.
            if (kmCert != null) {

                byte[] encKm = encPKCS5PriKey(kmKey, pwd);

                if (encKm == null) {
                    bSaveFlag = saveSdcard(Base64.encode2(this.cert), Base64.encode2(enc), ELDELOR_KEY_VERSION2, pwd, null, null, context);
                } else {
                    bSaveFlag = saveSdcard(Base64.encode2(this.cert), Base64.encode2(enc), ELDELOR_KEY_VERSION2, pwd, Base64.encode2(this.kmCert), Base64.encode2(encKm), context);
                }

            } else {

                bSaveFlag = saveSdcard(Base64.encode2(this.cert), Base64.encode2(enc), ELDELOR_KEY_VERSION2, pwd, null, null, context);
            }

            // Wipe the key material from memory
            for (int i = 0; kmCert != null && i < kmCert.length; i++) {
                kmCert[i] = (byte) 0;
            }

            for (int i = 0; kmKey != null && i < kmKey.length; i++) {
                kmKey[i] = (byte) 0;
            }

            // Zeroing runs whether or not saveSdcard succeeded, so a failed save cannot be retried
            // on this instance without loading the arrays again.
            for (int i = 0; i < this.cert.length; i++) {
                this.cert[i] = (byte) 0;
            }

            for (int i = 0; i < this.key.length; i++) {
                this.key[i] = (byte) 0;
            }

        } catch (Exception e) {
            e.printStackTrace();

            bSaveFlag = false;
        }

        return bSaveFlag;

    }

    /**
     * Inputs arrive as Base64 text and are decoded before writing, so the files hold the raw
     * certificate bytes and the encrypted key bytes. Every failure, including its own
     * WizsignException checks, is caught and becomes a false result.
     */
    public boolean saveSdcard(String sSignCert, String sSignPri, String sKeyVersion, String sPIN, String sKMCert, String sKMPri, Context context) {

        boolean saveFlag = true;
        X509Certificate x509cert = null;

        try {

            String userCertificatePath = "";

            if (sSignCert == null || sSignPri == null) {
                throw new WizsignException("_ERR_importCertAndPriKey_INPUT_PARAM_ERROR");
            }

            if (sSignCert.length() < 1 || sSignPri.length() < 1) {
                throw new WizsignException("_ERR_importCertAndPriKey_INPUT_PARAM_ERROR");
            }

            // The certificate is parsed only to read its subject DN, which names the per-subject
            // folder; an unparsable certificate fails the whole save.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(sSignCert));
            x509cert = (X509Certificate) cf.generateCertificate(bais);

            String userDirectoryName = x509cert.getSubjectDN().getName();

            String npkiBasePath;

            // Below API 30 the && short-circuits before context is touched.
            if (Build.VERSION.SDK_INT >= 30 && context.getApplicationInfo().targetSdkVersion >= 30) {
                npkiBasePath = context.getDataDir().getAbsolutePath() + "/NPKI/eldelor";
            } else {
                npkiBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NPKI/eldelor";
            }
            // For example, subject DN "CN=Kim,OU=Dev" gives the folder npkiBasePath +
            // "/CN=Kim,OU=Dev".
            userCertificatePath = npkiBasePath + "/" + userDirectoryName;

            File dirFile = new File(userCertificatePath);

            // Rejects a DN whose canonical folder lands outside the base, for example one
            // containing "../" components.
            if (!isWithinDir(new File(npkiBasePath), dirFile)) {
                throw new WizsignException("_ERR_importCertAndPriKey_INPUT_PARAM_ERROR");
            }

            // Clears the NPKI folder for the same subject, while the ELDELOR/USER files written
            // below are overwritten in place instead.
            if (dirFile.exists()) {
                removeDir(userCertificatePath);
            }

            dirFile.exists();

            String strBaseData2;

            if (Build.VERSION.SDK_INT >= 30 && context.getApplicationInfo().targetSdkVersion >= 30) {
                strBaseData2 = context.getDataDir().getAbsolutePath();
            } else {
                strBaseData2 = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            // mkdir creates a single level, so ELDELOR and USER are made in order before the
            // subject folder; its false result, also returned when the folder already exists, is
            // not checked, and a real failure surfaces later as a write error.
            strBaseData2 += "/ELDELOR";
            new File(strBaseData2).mkdir();
            new File(strBaseData2).mkdir();
            strBaseData2 += "/USER";
            new File(strBaseData2).mkdir();
            File userBaseDir = new File(strBaseData2);
            strBaseData2 += "/" + userDirectoryName;
            // Same containment check as above, applied to the folder that actually receives the
            // files.
            if (!isWithinDir(userBaseDir, new File(strBaseData2))) {
                throw new WizsignException("_ERR_importCertAndPriKey_INPUT_PARAM_ERROR");
            }
            new File(strBaseData2).mkdir();

            File certDir = new File(strBaseData2);

            // FileOutputStream truncates an existing file, so a repeated save replaces
            // signCert.der and signPri.key.
            File userCert = new File(certDir, "signCert.der");
            try (FileOutputStream fos = new FileOutputStream(userCert)) {
                fos.write(Base64.decode(sSignCert));
                fos.flush();
                fos.close();
            }

            File userpri = new File(certDir, "signPri.key");
            try (FileOutputStream fos1 = new FileOutputStream(userpri)) {
                fos1.write(Base64.decode(sSignPri));
                fos1.flush();
                fos1.close();
            }



            // The km pair is written only when both strings are given; otherwise kmCert.der and
            // kmPri.key from an earlier save remain in the folder.
            if (sKMCert != null && sKMPri != null) {
                File kmcert = new File(certDir, "kmCert.der");
                try (FileOutputStream fos2 = new FileOutputStream(kmcert)) {
                    fos2.write(Base64.decode(sKMCert));
                    fos2.flush();
                    fos2.close();
                }

                File kmpri = new File(certDir, "kmPri.key");
                try (FileOutputStream fos3 = new FileOutputStream(kmpri)) {
                    fos3.write(Base64.decode(sKMPri));
                    fos3.flush();
                    fos3.close();
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            saveFlag = false;
        }

        return saveFlag;
    }

    /**
     * Expects the layout USER/<subject folder>/<files>: top-level plain files are skipped, and
     * entries inside each subfolder are matched by name. Any exception ends the scan and returns
     * the records gathered so far.
     */
    public static ArrayList<CertificateInfo> getFidoCertificate(Context context) {

        try {

            String userPath = "";

            if (!(Build.VERSION.SDK_INT >= 30 && context.getApplicationInfo().targetSdkVersion >= 30)) {
                userPath = rootPath + "/ELDELOR/USER";
            } else {
                NewRootPath = context.getDataDir().getAbsolutePath();
                userPath = NewRootPath + "/ELDELOR/USER";
            }

            CertStorage = new ArrayList<CertificateInfo>();

            JCEUtil.initProvider();

            File initFile = new File(userPath);

            // Creating the folder on first use makes listFiles return an empty array instead of
            // null, so an empty store yields an empty list.
            if (!initFile.exists()) {
                initFile.mkdirs();
            }

            File parent = new File(userPath);
            File[] files = parent.listFiles();

            for (int i = 0; i < files.length; i++) {

                File file = files[i];

                if (!file.isDirectory()) continue;

                File file2 = files[i];

                File[] files2 = file2.listFiles();

                for (int j = 0; j < files2.length; j++) {

                    String currPath = files2[j].getAbsolutePath();

                    // Case-insensitive substring match, so names such as signCert.der or
                    // SignCert.cer both count.
                    if (currPath.toLowerCase().indexOf("signcert") != -1) {

                        certInfo = new CertificateInfo();
                        X509Certificate cert = loadCertificate(currPath);
                        // An unreadable or unparsable file is skipped and its record is discarded,
                        // rather than ending the scan.
                        if (cert == null) continue;

                        certInfo.certPath = currPath;

                        certInfo.version = cert.getVersion();
                        certInfo.serialNum = String.valueOf(HexPrint.prettyPrintHex(cert.getSerialNumber().toByteArray()));
                        certInfo.signAlgo = cert.getSigAlgName();

                        //irssuer Name
                        certInfo.issuerDN = cert.getIssuerDN().getName();
                        // Example: issuer "CN=Test CA,O=Org" splits to "Test CA,O=Org" and then to
                        // "Test CA"; a DN without "CN=" has no index 1 and throws, which ends the
                        // scan through the outer catch.
                        certInfo.issuerName = cert.getIssuerDN().getName().split("CN=", 2)[1].split(",")[0];

                        certInfo.notAfter = cert.getNotAfter();
                        certInfo.notBefore = cert.getNotBefore();

                        certInfo.subjectDN = cert.getSubjectDN().getName();
                        certInfo.subjectCN = certInfo.subjectDN.split("CN=", 2)[1].split(",")[0];

                        certInfo.pubkey = HexPrint.prettyPrintHex(cert.getPublicKey().getEncoded());
                        certInfo.pubKeyAlgo = cert.getPublicKey().getAlgorithm();
                        certInfo.pubKeyLength = CertManager.keyBits(cert.getPublicKey());

                        certInfo.signature = HexPrint.prettyPrintHex(cert.getSignature());

                        // Only the first element of the authority key id array and of the policy
                        // array is kept.
                        certInfo.AuthorityKeyId = ((X509CertificateObject) cert).getAuthorityKeyId()[0];
                        certInfo.SubjectKeyId = ((X509CertificateObject) cert).getSubjectKeyId();

                        certInfo.dp = ((X509CertificateObject) cert).getDistributionPoint();
                        certInfo.policy = ((X509CertificateObject) cert).getPolicy()[0];

                        if (certInfo.policy != null) {
                            HashMap<String, String> oidResult = new HashMap<String, String>();
                            certInfo.policy = ((X509CertificateObject) cert).getPolicy()[0];
                            oidResult = CertManager.oidParsing(certInfo.policy);
                            certInfo.oidDivision = oidResult.get("oidDivision");
                            certInfo.oidIssuerOrg = oidResult.get("oidIssuerOrg");

                        }

                        certInfo.AuthorityInfoAccessOCSP = ((X509CertificateObject) cert).getAuthorityInfoAccess();
                        certInfo.subjectAltName = ((X509CertificateObject) cert).getSubjectAltName();

                        // Indices follow the X.509 KeyUsage bit order from 0 (digitalSignature) to
                        // 7 (encipherOnly); bit 8 is not listed, and each name is followed by a
                        // space except the last.
                        boolean[] keyUseageArray = cert.getKeyUsage();

                        StringBuffer buffer = new StringBuffer();

                        if (keyUseageArray[0]) {
                            buffer.append("DigitalSignature ");
                        }
                        if (keyUseageArray[1]) {
                            buffer.append("NonRepudiation ");
                        }
                        if (keyUseageArray[2]) {
                            buffer.append("KeyEncipherment ");
                        }
                        if (keyUseageArray[3]) {
                            buffer.append("DataEncipherment ");
                        }
                        if (keyUseageArray[4]) {
                            buffer.append("KeyAgreement ");
                        }
                        if (keyUseageArray[5]) {
                            buffer.append("KeyCertSign ");
                        }
                        if (keyUseageArray[6]) {
                            buffer.append("CRLSign ");
                        }
                        if (keyUseageArray[7]) {
                            buffer.append("EncipherOnly");
                        }

                        certInfo.KeyUsage = buffer.toString();

                        // The key path is chosen from the same folder's files accepted by
                        // CertFileFilter("key") whose names contain signpri; when several match,
                        // the last one listed wins, and priPath stays unset when none does.
                        File pariPath = new File(currPath).getParentFile();

                        File[] pafiles = pariPath.listFiles(new CertFileFilter("key"));

                        for (int k = 0; k < pafiles.length; k++) {

                            if (pafiles[k].getName().toLowerCase().indexOf("signpri") != -1) {
                                certInfo.priPath = pafiles[k].getAbsolutePath();
                            }
                        }
                        CertStorage.add(certInfo);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return CertStorage;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator means
     * base "/x/USER" does not accept "/x/USER2/a", and a target equal to the base itself is
     * rejected.
     */
    private static boolean isWithinDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns null on any failure so the scan can skip the file; the stream is closed in every
     * case.
     */
    private static X509Certificate loadCertificate(String derCertPath) {


        FileInputStream in = null;
        X509Certificate cert = null;

        try {

            in = new FileInputStream(derCertPath);

            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");

            cert = (X509Certificate) cf.generateCertificate(in);

        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ignored) { }
            }
        }

        return cert;
    }


    private static ArrayList NewGetCertParentPath(Context context) {
        // 폴더 Array를 반환함
        ArrayList ret = new ArrayList();

        // Java or Android 구분
         String strJavaRuntimeName = System.getProperty("java.runtime.name");

        // NewRootPath changes only on this branch; otherwise the value left by an earlier call is
        // used.
        if (Build.VERSION.SDK_INT >= 30 && context.getApplicationInfo().targetSdkVersion >= 30) {
            NewRootPath = context.getDataDir().getAbsolutePath();

        }

        // Only existing directories are added, in the order NPKI, GPKI class1, GPKI class2, so the
        // list may be empty.
        if (strJavaRuntimeName.toLowerCase().indexOf("android") != -1) {
            // Android
            File fAndroidNPKIPath = new File(NewRootPath + File.separator + "NPKI");
            if (fAndroidNPKIPath.isDirectory())
                ret.add(fAndroidNPKIPath.getAbsolutePath());
            File fAndroidGPKIPath1 = new File(NewRootPath + "/GPKI/Certificate/class1");
            if (fAndroidGPKIPath1.isDirectory())
                ret.add(fAndroidGPKIPath1.getAbsolutePath());
            File fAndroidGPKIPath2 = new File(NewRootPath + "/GPKI/Certificate/class2");
            if (fAndroidGPKIPath2.isDirectory())
                ret.add(fAndroidGPKIPath2.getAbsolutePath());
        }

        return ret;
    }


    /**
     * Keeps the reference, so saveFidoCert later zeroes this same array.
     */
    public void setCert(byte[] cert) { this.cert= cert; }

    public void setKey(byte[] key) {
        this.key=key;
    }

    /**
     * Returns the subject DN of DER-encoded certificate bytes, or null when parsing fails or the
     * provider is not found; other runtime exceptions, such as a null argument, propagate.
     */
    public static String getDN(byte[] cert) {

        X509Certificate signCert = null;
        String publicDN = null;


        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");

            ByteArrayInputStream bais = new ByteArrayInputStream(cert);

            signCert = (X509Certificate) cf.generateCertificate(bais);

            publicDN = signCert.getSubjectDN().getName();

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        return publicDN;
    }

}
