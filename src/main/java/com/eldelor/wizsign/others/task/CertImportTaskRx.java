/*
 * Posts request data to a server and returns a map with a "Data" entry and an "Error" entry,
 * running the work through TaskChain. The constructor stores the key, IV, URLs and payload, and
 * CertImportReturn runs the certimportJob callable. Without serCertUrl, the reply is only
 * Base64-decoded and its code checked. With it, the payload is enveloped before posting, and a
 * reply field is decrypted with SEED in CBC mode using the stored key and IV.
 */
package com.eldelor.wizsign.others.task;

import reactive.TaskChain;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.sdk.SignManager;

import java.util.HashMap;
import java.util.concurrent.Callable;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

import app.services.ProviderRegistry;

public class CertImportTaskRx {

    public String errMsg = null;
    public HashMap<String, String> result = null;
    public String resmsg_value = null;
    public String serCertUrl = null;
    public String serUrl = null;
    public String data = null;
    private byte[] m_key;
    private byte[] m_iv;
    /**
     * Each run puts a fresh map in the public result field and clears errMsg, so nothing from an
     * earlier run carries over.
     */
    private Callable<HashMap<String, String>> certimportJob = new Callable<HashMap<String, String>>() {
        @Override
        public HashMap<String, String> call() {
            String str = null;
            errMsg = null;
            try {
                result = new HashMap<String, String>();
                Connection connection = new Connection();
                if (serCertUrl == null) {
                    // The reply is Base64 text of "&"-joined key=value pairs. For example, decoded
                    // "rescode=00&resmsg=OK" gives returnCode ["rescode","00"].
                    byte[] decodeBase64Data = Base64.decode(connection.communicateGeneralHttpPost(serUrl, data));
                    // str is set before the code is checked, so "Data" holds the whole decoded
                    // reply even when errMsg is set.
                    str = new String(decodeBase64Data);
                    String[] responseData = str.split("&");
                    String[] returnCode = responseData[0].split("=");
                    // a response without a second field is treated as an error
                    responseData[1].split("=");

                    // If the first key is not rescode, no check runs and no error is recorded.
                    if (returnCode[0].equalsIgnoreCase("rescode")) {
                        if (returnCode[1] == null || returnCode[1].length() < 1)
                            throw new Exception("_ERR_getCertFromServer_GET_CODE_ERROR");

                        // This records the error without throwing, so the finally block still
                        // stores the decoded reply.
                        if (!returnCode[1].equalsIgnoreCase("00")) {
                            errMsg = "AuthCode already exists.";
                        }
                    }
                } else {
                    // With serCertUrl set but serUrl or data null, nothing is sent and both map
                    // entries are null.
                    if (serCertUrl != null && serUrl != null && data != null) {
                        String response;
                        try {
                            String postData = "encdata="
                                    + SignManager.NewdoEnvelopeData(serCertUrl, data, false);
                            response = connection.communicateGeneralHttpPost(serUrl, postData);
                        } catch (Exception e) {
                            throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");
                        }
                        if (response == null || response.length() < 1)
                            throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");

                        try {
                            LogM.d("[SEED]","[CertImportTaskRx] call() 1");
                            SecretKeySpec key_spec = new SecretKeySpec(m_key, "SEED");
                            LogM.d("[SEED]","[CertImportTaskRx] call() 1");
                            Cipher cipher	= Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
                            cipher.init(2, key_spec, new IvParameterSpec(m_iv));

                            byte[] encryptedData = Base64.decode(response);
                            String returnData = new String(encryptedData);
                            String[] responseData = returnData.split("&");
                            String[] returnCode = responseData[0].split("=");
                            // In this branch the second field must exist, since it is read for the
                            // resmsg lookup below.
                            String[] returnCodeName = responseData[1].split("=");
                            if (!returnCode[0].equalsIgnoreCase("rescode"))
                                throw new Exception("_ERR_getCertFromServer_DECRYPTION_FAIL");

                            if (returnCode[1] == null || returnCode[1].length() < 1)
                                throw new Exception("_ERR_getCertFromServer_GET_CODE_ERROR");

                            if (returnCode[1].equalsIgnoreCase("00")) {
                                // The first eight characters of the third field are dropped before
                                // Base64 decoding, and the decrypted text becomes "Data".
                                String decodeMessage = responseData[2];
                                if (decodeMessage != null && decodeMessage.length() > 0) {
                                    byte[] decodeBase64Data = Base64.decode(decodeMessage.substring(8));
                                    if (decodeBase64Data == null)
                                        throw new Exception("_ERR_getCertFromServer_GET_CERT_ERROR");
                                    byte[] decryptedData = cipher.doFinal(decodeBase64Data);
                                    str = new String(decryptedData);
                                }
                            } else if (returnCodeName[0].equalsIgnoreCase("resmsg")) {
                                if (returnCodeName[1] != null) resmsg_value = returnCodeName[1];
                            }
                        } catch (Exception ex) {
                            // Only the message survives the rethrow, and the outer catch copies it
                            // into errMsg.
                            throw new Exception(ex.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                errMsg = e.getMessage();
            } finally {
                // This runs on every path, so both keys are present, with null where nothing was
                // set.
                result.put("Data", str);
                result.put("Error", errMsg);
            }
            return result;
        }
    };

    public HashMap<String, String> CertImportReturn() {
        HashMap<String, String> result = null;
        try {
            // If running or awaiting the job throws, the exception is dropped and null is
            // returned, so callers must check for null.
            result = TaskChain.fromCallable(certimportJob).runOn(ProviderRegistry.service).await();
        } catch (Exception e) {
        }
        return result;
    }

    public CertImportTaskRx(byte[] key, byte[] iv, String serCertUrl, String serUrl,
                            String data) {
        this.serCertUrl = serCertUrl;
        this.serUrl = serUrl;
        this.data = data;
        this.m_key = key;
        this.m_iv = iv;
    }
}
