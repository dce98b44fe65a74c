/*
 * Posts an enveloped payload to a server and turns the encrypted reply into a two-entry map. The
 * constructor stores the key, IV, two URLs and payload; QrImportJobreturn runs the
 * QrcertimportCall callable through SingleTask on SchedulerPool.io and blocks for its map. The
 * callable envelopes data using serCertUrl and posts it as encdata to serUrl. It then
 * SEED/CBC-decrypts the Base64 reply with m_key and m_iv and splits it into ampersand-separated
 * key=value parts. The outcome comes back through the map's Data and Error keys and, for a
 * non-success code, through the resmsg_value field, so callers read both.
 */
package com.eldelor.wizsign.others.task;

import reactive.SingleTask;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.sdk.SignManager;

import java.util.HashMap;
import java.util.concurrent.Callable;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import scheduling.SchedulerPool;

public class QrCertimportTaskRx
{
    public byte[] m_key;

    public byte[] m_iv;

    public String data;

   public String errMsg = null;

   public HashMap< String, String > result = null;

   public String resmsg_value = null;

   public String serCertUrl = null;

   public String serUrl = null;

    /**
     * Blocks the calling thread until the callable finishes; any exception from that chain is
     * swallowed and null is returned, so a null here differs from a map whose Error entry is set.
     */
    public HashMap<String,String> QrImportJobreturn()
    {
        try {
            return SingleTask.fromCallable(QrcertimportCall).subscribeOn(SchedulerPool.io).blockingGet();
        }catch (Exception e)
        {

        }
        return null;

    }

    public QrCertimportTaskRx( final byte[] m_key, final byte[] m_iv, final String serCertUrl, final String serUrl, final String data )
    {
        this.m_key = m_key;
        this.m_iv = m_iv;
        this.serCertUrl = serCertUrl;
        this.serUrl = serUrl;
        this.data = data;

    }

    private Callable< HashMap< String, String > > QrcertimportCall = new Callable< HashMap< String, String > >()
    {

        public HashMap< String, String > call()
        {
            String sRetData = null;
            try
            {
             // A fresh map is made first inside the try so the finally block can write both keys
             // on every path; the same map is also left in the public result field.
             result = new HashMap< String, String >();
              com.eldelor.wizsign.others.Connection conn = new com.eldelor.wizsign.others.Connection();
             // If either URL or data is null, nothing is sent and the map comes back with both
             // Data and Error null.
             if( serCertUrl != null && serUrl != null )
                {
                 if( data != null )
                    {
                     String r_serverCert = data;

                     String encRetData = null;

                    String param = null;

                        try
                            {
                                // Any failure while enveloping or posting is reported only as the
                                // generic connection code, and the original message is dropped.
                                encRetData = SignManager.NewdoEnvelopeData( serCertUrl, r_serverCert, true );
                                param = "encdata=" + encRetData;

                                encRetData = conn.communicateGeneralHttpPost( serUrl, param );
                            }
                            catch ( Exception e )
                            {
                                throw new Exception( "_ERR_getCertFromServer_CONNECTION_ERROR" );
                            }

                        if( encRetData == null || encRetData.length() < 1 )
                            {
                                throw new Exception( "_ERR_getCertFromServer_CONNECTION_ERROR" );
                            }

                        try
                            {
                                LogM.d( "[SEED]","[QrCertimportTaskRx] call() 1" );
                                SecretKeySpec key = new SecretKeySpec( m_key, "SEED" );

                            LogM.d( "[SEED]","[QrCertimportTaskRx] call() 1" );
                                Cipher decCipher = Cipher.getInstance( "SEED/CBC/PKCS5Padding", "Eldelor" );
                                IvParameterSpec iv = new IvParameterSpec( m_iv );
                                decCipher.init( 2, key, iv );

                               byte[] text72 = decCipher.doFinal( eldelor.jce.util.Base64.decode( encRetData ) );

                                String decStrRetData = new String( text72 );

                                // The expected text is rescode=00&resmsg=...&payload; for example
                                // 'rescode=00&resmsg=OK&ABC' splits into three parts and Data
                                // becomes 'ABC'. Only the third part is kept, so a payload
                                // containing '&' loses everything after it, and too few parts
                                // throw an index exception that is caught below.
                                String[] strRetData = decStrRetData.split( "&" );
                                String[] resultCode = strRetData[ 0 ].split( "=" );
                                String[] resultMsg = strRetData[ 1 ].split( "=" );

                                if( resultCode[ 0 ].equalsIgnoreCase( "rescode" ) )
                                    {
                                        if( resultCode[ 1 ] == null || resultCode[ 1 ].length() < 1 )
                                            {
                                                throw new Exception( "_ERR_getCertFromServer_GET_CODE_ERROR" );
                                            }
                                        else
                                            {
                                                // Only code 00 fills Data; any other code leaves
                                                // Data and Error null and puts the server's message
                                                // in resmsg_value instead.
                                                if( resultCode[ 1 ].equalsIgnoreCase( "00" ) )
                                                {
                                                    sRetData = strRetData[ 2 ];
                                                }
                                                else
                                                    {
                                                        if( resultMsg[ 0 ].equalsIgnoreCase( "resmsg" ) && resultMsg[ 1 ] != null )
                                                            {
                                                               resmsg_value = resultMsg[ 1 ];
                                                            }
                                                    }
                                            }
                                    }
                                else
                                    {
                                        throw new Exception( "_ERR_getCertFromServer_DECRYPTION_FAIL" );
                                    }
                            }
                            catch ( Exception e )
                            {
                                // Rewraps the exception so that only its message string reaches
                                // errMsg through the outer catch.
                                throw new Exception(e.getMessage());
                            }
                    }
                }
            }
            catch ( Exception e )
            {
                errMsg = e.getMessage();
            }
            finally
            {


                // Runs on success and failure alike, so both keys are always present; Data is
                // non-null only on the 00 path.
                result.put("Data", sRetData);
                result.put( "Error", errMsg );
            }

            return result;
        }
    };
    }
