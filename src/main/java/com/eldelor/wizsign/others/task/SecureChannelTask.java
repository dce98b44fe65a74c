/*
 * Runs one step of a secure-channel exchange on an AsyncTask background thread, choosing the step
 * from the bytes in params[0]. "AC" posts a server certificate request to initURL. "start" runs a
 * hello, key-exchange and verification handshake through the WSTCPClient, posting each message and
 * sending the cookie captured after the first reply with the second request. Any other value is
 * treated as payload, encrypted by the client, posted, and the reply decrypted. Each step stores
 * its outcome in a map under Data and Error; onPostExecute sets the client to null, so a caller
 * that needs it afterwards must read it with getWSTCP first.
 */
package com.eldelor.wizsign.others.task;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.CookieManager;
import com.eldelor.wizsign.others.E2E_Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.smartchannel.client.WSTCPClient;

import java.net.URLEncoder;
import java.util.HashMap;

public class SecureChannelTask extends AsyncTask< byte[], HashMap< String, String >, HashMap< String, String > >
{
    /**
     * Passed with DN to the client's hello during start; only the five-argument constructor sets
     * it, so otherwise it stays false.
     */
    public boolean IsCertVerify = false;
    private String param = null;
    /**
     * Static, so the value from the most recent five-argument constructor is shared by every
     * instance, and onCancelled on any instance clears it for all of them.
     */
    private static String scAddr;      //즉 ChannelURL 이다!!!!!!!!
    private WSTCPClient m_wstcpclient;
    /**
     * When true, the send step encrypts the payload but neither posts it nor decrypts a reply, and
     * Data becomes an empty string.
     */
    public boolean flag = false;
    public String initURL = null;
    public String DN = null;
    public String errMsg = null;
    public HashMap< String, String > result = null;
    public SecureChannelTask( final WSTCPClient m_wstcpclient, final String initURL,final boolean flag )
    {

        LogM.d("[Channel]","[SecureChannelTask] SecureChannelTask() initURL : " + initURL);
        LogM.d("[Channel]","[SecureChannelTask] SecureChannelTask() flag : " + flag);
        this.m_wstcpclient = m_wstcpclient;

        this.initURL = initURL;
        this.flag = flag;
    }
      /**
       * Leaves the client null, so setWSTCP must be called before execute for any step except AC;
       * otherwise start and send end with their step's error code.
       */
      public  SecureChannelTask(String initURL)
      {
         this.initURL = initURL;
      }

    public SecureChannelTask( final boolean IsCertVerify,final WSTCPClient m_wstcpclient, final String initURL,final String channelURL,final String certDN )
    {
        LogM.d("[Channel]","[SecureChannelTask] SecureChannelTask() CertVerify : " + IsCertVerify);
        LogM.d("[Channel]","[SecureChannelTask] SecureChannelTask() initURL : " + initURL);
        LogM.d("[Channel]","[SecureChannelTask] SecureChannelTask() channelURL : " + channelURL);
        LogM.d("[Channel]","[SecureChannelTask] SecureChannelTask() certDN : " + certDN);

        this.IsCertVerify = IsCertVerify;
        this.m_wstcpclient = m_wstcpclient;
        this.initURL = initURL;
        this.scAddr = channelURL;
        this.DN = certDN;

    }

    @Override
    public HashMap< String, String > doInBackground( final byte[]... params )
    {


        // Stays null on every failure path, because each step assigns it only as its last action,
        // so Data is null whenever Error is set.
        String secChannelResult = null;
        try
        {
            result = new HashMap< String, String >();

            E2E_Connection e2e_conn = new E2E_Connection();


            LogM.d("[Channel]","[SecureChannelTask] doInBackground() params[0] : " + ( params[ 0 ] == null ? "null" : "****" ) );



            // The selector is decoded with the platform default charset, so a payload whose bytes
            // read exactly "AC" or "start" is taken as that command and is not sent. A null
            // params[0] throws here and ends in the outer catch.
            if( new String( params[ 0 ] ).equals( "AC" ) )
            {
                //AC
                param = "serverCertRequest";
                byte[] sspdBytes = null;
                try
                {
                    // The first request carries an empty cookie; this branch has no catch-all of
                    // its own, so failures here reach the outer catch.
                    sspdBytes = e2e_conn.request( initURL, param, "" );
                    String cookie = CookieManager.getInstance().getCookie();
                }
                catch ( Exception e )
                {
                    throw new Exception( e.toString() + "\n" + e.getMessage() );
                }
                if( sspdBytes == null || sspdBytes.length < 1 )
                {
                    throw new Exception( "_ERR_AC_GET_SERVERCERT_FAIL" );
                }
                // On success Data holds the raw reply text.
                secChannelResult = new String( sspdBytes );
            }
            else
            {

                if( new String( params[ 0 ] ).equals( "start" ) )
                {

                    //start
                    try
                    {
                        try
                        {
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() IsCertVerify : " + IsCertVerify);
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() DN : " + DN);
                            // Any failure in building the hello, including a null client, is
                            // reported as the fixed server-cert error code.
                            String hello_val = m_wstcpclient.hello(IsCertVerify,DN);
                            // URLEncoder form-encodes a space as '+' and a literal plus as %2B, so
                            // the replace only touches spaces; for example 'a b+c' becomes
                            // 'a+b%2Bc' and then 'a%20b%2Bc'.
                            param = "data=" + URLEncoder.encode( hello_val, "UTF-8" ).replaceAll( "\\+", "%20" );
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() param : " + param);
                        }
                        catch ( Exception e )
                        {

                            e.printStackTrace();
                            throw new Exception( "_ERR_openSession_GET_SERVERCERT_FAIL" );
                        }

                        byte[] sspdBytes = null;
                        String sCookie = null;
                        try{
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() initURL : " + initURL);
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() param : " + param);
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() sCookie : ");

                            // The first handshake post has no cookie; the cookie the manager holds
                            // afterwards is captured and sent with the key-exchange post below.
                            sspdBytes = e2e_conn.request( initURL, param, "" );
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() sspdBytes : " + ( sspdBytes == null ? "null" : new String(sspdBytes) ));

                            sCookie = CookieManager.getInstance().getCookie();
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() sCookie : " + ( sCookie == null ? "null" : "****" ));

                        }
                        catch (Exception e){
                            throw new Exception( e.toString() + "\n" + e.getMessage() );
                        }


                        if( sspdBytes == null || sspdBytes.length < 1 )
                        {
                            throw new Exception( "_ERR_openSession_CONNECTION_ERROR" );
                        }
                        try
                        {

                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() sspdBytes : " + new String( sspdBytes ));
                            // The client builds its key-exchange message from the server's hello
                            // reply, so this must follow the hello post.
                            param = "data=" + URLEncoder.encode( m_wstcpclient.makeKeyExchange( new String( sspdBytes ) ),"UTF-8" ).replaceAll( "\\+", "%20" );
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() param : " + param);
                        }
                        catch ( Exception e )
                        {
                            throw new Exception( e.toString() + "\n_ERR_openSession_KEY_EXCHANGE_FAIL" );
                        }


                        LogM.d("[Channel]","[SecureChannelTask] doInBackground() initURL : " + initURL);
                        LogM.d("[Channel]","[SecureChannelTask] doInBackground() param : " + param);
                        LogM.d("[Channel]","[SecureChannelTask] doInBackground() sCookie : " + ( sCookie == null ? "null" : "****" ));

                        // Not wrapped in its own try, so an exception here reaches the start
                        // branch's catch with its own message.
                        sspdBytes = e2e_conn.request( initURL, param, sCookie );
                        LogM.d("[Channel]","[SecureChannelTask] doInBackground() sspdBytes : " + ( sspdBytes == null ? "null" : new String(sspdBytes) ));

                        if( sspdBytes == null || sspdBytes.length < 1 )
                        {
                            throw new Exception( "_ERR_openSession_CONNECTION_ERROR" );
                        }
                        try
                        {

                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() new String(sspdBytes) : " + new String( sspdBytes ));
                            // Data becomes the string "true" or "false"; a false result is not
                            // turned into an Error, so callers must check Data as well.
                            boolean exchangeResult = m_wstcpclient.verifyKeyExchange( new String( sspdBytes ) );
                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() exchangeResult : " + exchangeResult);

                            secChannelResult = String.valueOf(exchangeResult);



                        }
                        catch ( Exception e )
                        {
                            throw new Exception( e.toString() + "\n_ERR_openSession_KEY_VERIFY_FAIL" );
                        }
                    }
                    catch ( Exception e )
                    {
                        // Catches every failure in the start step so Error holds that step's
                        // message; the outer catch is not reached from here.
                        errMsg = e.getMessage();
                    }
                }
                else
                {
                    //send
                    try
                    {
                        byte[] sspdBytes = null;
                        try
                        {
                            String encData = null;
                            String initUrl=initURL;

                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() params[0] : " + ( params[0] == null ? "null" : "****" ));

                            // In this branch params[0] is the plaintext payload itself, not a
                            // command.
                            encData = m_wstcpclient.doEncrypt( params[ 0 ] );


                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() encData : " + encData);

                            param = "data=" + URLEncoder.encode( encData, "UTF-8" ).replaceAll( "\\+", "%20" );


                            LogM.d("[Channel]","[SecureChannelTask] doInBackground() param : " + param);

                            if( flag )
                            {
                            }
                            else
                            {
                                // Reuses whatever cookie the manager currently holds, such as the
                                // one set during start.
                                String sCookie = CookieManager.getInstance().getCookie();

                                LogM.d("[Channel]","[SecureChannelTask] doInBackground() url : " + initUrl);
                                LogM.d("[Channel]","[SecureChannelTask] doInBackground() param : " + param);

                                LogM.d("[Channel]","[SecureChannelTask] doInBackground() sCookie : " + ( sCookie == null ? "null" : "****" ));
                                sspdBytes = e2e_conn.request( initUrl, param, sCookie );

                                // A null reply makes this log line throw, and the catch below
                                // reports it as the encryption error code.
                                LogM.d("[Channel]","[SecureChannelTask] doInBackground() sspdBytes : " + new String(sspdBytes));

                            }
                        }
                        catch ( Exception e )
                        {
                            // Every failure in encrypting, encoding or posting collapses to this
                            // one code, and the original exception is dropped.
                            throw new Exception( "_ERR_secureSend_ENCRYPTION_FAIL" );
                        }
                        try
                        {
                            if( flag )
                            {
                                // no request was sent, so there is no response to decrypt
                                secChannelResult = "";
                            }
                            else
                            {

                                LogM.d("[Channel]","[SecureChannelTask] doInBackground() sspdBytes : " + new String( sspdBytes ));
                                // Data holds the decrypted reply text.
                                secChannelResult = m_wstcpclient.doDecrypt(new String(sspdBytes));
                                LogM.d("[Channel]","[SecureChannelTask] doInBackground() decData : " + ( secChannelResult == null ? "null" : "****" ));
                            }
                        }
                        catch ( Exception e )
                        {
                            throw new Exception( "_ERR_secureSend_DECRYPTION_FAIL" );
                        }
                    }
                    catch ( Exception e )
                    {
                        errMsg = e.getMessage();
                    }
                }
            }
        }
        catch ( Exception e )
        {
            // Reached from the AC step and from the selector check; start and send record their
            // own errors before this.
            errMsg = e.getMessage();
        }
        finally
        {

                LogM.d("[Channel]","[SecureChannelTask] doInBackground() secChannelResult : " + ( secChannelResult == null ? "null" : "****" ));

                // Runs on every path, so the map always has both keys; result is created as the
                // first statement of the try.
                result.put( "Data", secChannelResult );

                LogM.d("[Channel]","[SecureChannelTask] doInBackground() errMsg : " + errMsg);

                result.put( "Error", errMsg );
        }

        LogM.d("[Channel]","[SecureChannelTask] doInBackground() result : " + ( result == null ? "null" : result.keySet() ));

        return result;
    }

    /**
     * Returns null once onPostExecute has run, because that clears the field.
     */
    public WSTCPClient getWSTCP()
    {
        return m_wstcpclient;
    }


    /**
     * Also clears the static channel address that all instances share.
     */
    @Override
    public void onCancelled()
    {
        super.onCancelled();
        param = null;
        scAddr = null;
    }


    @Override
    public void onPostExecute( final HashMap< String, String > result )
    {
        super.onPostExecute( result );
        // Drops this task's reference to the client once results are delivered.
        m_wstcpclient = null;
    }




    /**
     * Needed before execute when the one-argument constructor was used, because every step except
     * AC calls into the client.
     */
    public void setWSTCP( final WSTCPClient m_wstcpclient )
    {
        this.m_wstcpclient = m_wstcpclient;
    }
}
