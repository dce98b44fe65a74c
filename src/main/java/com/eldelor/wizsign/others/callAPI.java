/*
 * An Activity subclass used as a holder for per-flow values such as dn, auth and k, kept in public
 * fields. It also turns an incoming Intent into the text to sign. getInstance lazily creates and
 * then returns one shared static instance. The constructor initialises the JCE provider and prints
 * any failure instead of throwing. processData reads query values from whatever URIHandler it is
 * given, such as the one parsingData returns after feeding it the Intent's data.
 */
package com.eldelor.wizsign.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eldelor.wizsign.app.callAPI_app;
import com.eldelor.wizsign.app.uri.URIHandler;

import java.security.cert.X509Certificate;

import eldelor.jce.util.JCEUtil;

public class callAPI extends Activity {
    
    public Context      	m_context = null;
    public String       	m_path = null;
    public String 		dn;
    public String 		auth;
    public byte[]       	k;
    public byte[]         	enc_newPw;
    public X509Certificate      X509cert;
    public final static int  PASSWORD_RESULT_CODE = 100;
    
    /* singleton 패턴으로 객체를 반환한다.*/
    public static callAPI instance;
    
    public static callAPI getInstance(){
    	if(instance == null)
            instance = new callAPI();
        return instance;
    }

    public callAPI(){
            try {
    			JCEUtil.initProvider();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            ;
    }
    
    /**
     * Returns true only when security_option equals "on", ignoring case; any other value, or any
     * exception during the lookup, gives false.
     */
    public  boolean isSecurityOptionOn(URIHandler handler){
        try{
            String security_option = null;
            
            security_option = handler.getQueryValue(
                    "security_option");
            
            if ("on".equalsIgnoreCase(security_option)) {
                return true;
            }
        
        }catch(Exception e){
        }
        return false;
    }
    
    
    public void setAuth(String auth){
    	this.auth = auth;
    }
    
    public String getAuth() {
        return this.auth;
    }
    
    
    public void setDN(String dn) {
    	this.dn = dn;
    }

    public String getDN() {
        return this.dn;
    }
    
    public void setK(byte[] k) {
    	this.k = k;
    }
    
    public byte[] getK() {
        return this.k;
    }
    

    /**
     * Intent 데이터 파싱에 따른 처리 
    */
   public URIHandler parsingData(Intent intent, Activity activity) {
       URIHandler uriHandler = URIHandler.getInstance();
       
       // When no handler is available, parsing is skipped and null is returned.
       if(uriHandler != null) {
           Uri data = intent.getData();
           uriHandler.handle(data);
       }
       
       return uriHandler;
   }

    /**
     * 서명할 원문데이터 파싱후 메시지 추출 (보안 옵션이 켜진 경우 보안채널 복호화)
     * @param uriHandler -URIHandler Uri 관련 데이터를 갖는 클래스.
     * @param ctx - Context 객체.
     */
    public String processData(URIHandler uriHandler, Context ctx) {
        String result = null;
		
        String string_to_sign = uriHandler
                .getQueryValue("string_to_sign");
        // With the security option on, the result comes from callAPI_app.decodeSecureChannel;
        // otherwise the string_to_sign query value is returned unchanged.
        if(this.isSecurityOptionOn(uriHandler)){
            result = new callAPI_app().decodeSecureChannel(ctx, uriHandler);
        }
        else{
            result = string_to_sign;
        }
        return result;
    }
}
