package com.eldelor.wizsign.others;

public interface IntentSet {
	/**
	 *  메인 Activity용 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_MAIN = "android.intent.action.MAIN";
	
	/**
	 *  CMP 인증서관리 Activity용 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_CMP_MANAGE = "com.eldelor.wizsign.CMP_MANAGE";
	
        /**
         *  WIZSIGN Info Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String      INTENT_ACTION_WIZSIGN_INFO = "com.eldelor.wizsign.WIZSIGN_INFO";
        
        /**
         *  CHANGE_CERT_PIN Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String      INTENT_ACTION_CHANGE_CERT_PIN = "com.eldelor.wizsign.CHANGE_CERT_PIN";
        
        /**
         *  IMPORT_CERT Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String      INTENT_ACTION_IMPORT_CERT = "com.eldelor.wizsign.IMPORT_CERT";
        
        /**
         *  EXPORT_CERT Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String      INTENT_ACTION_EXPORT_CERT = "com.eldelor.wizsign.EXPORT_CERT";
        
        /**
         *  EXPORT_AUTH Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String      INTENT_ACTION_EXPORT_AUTH = "com.eldelor.wizsign.EXPORT_AUTH";
        
        /**
         *  MANAGE_CERT Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String      INTENT_ACTION_MANAGE_CERT = "com.eldelor.wizsign.MANAGE_CERT";
        
	/**
	 *  서명/암호화 Activity용 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_SIGN = "com.eldelor.wizsign.Sign";
        
        /**
         *  SIGNING_CONTENT Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String 	INTENT_ACTION_SIGNING_CONTENT = "com.eldelor.wizsign.SIGNING_CONTENT";
	
        /**
         *  ALERT_DIALOG Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String 	INTENT_ACTION_ALERT_DIALOG = "com.eldelor.wizsign.ALERT_DIALOG";
        
        /**
         *  ENTER_SHARED_KEY Activity용 인텐트 액션을 만드는데 사용되는 값
         */
        public static final String 	INTENT_ACTION_ENTER_SHARED_KEY = "com.eldelor.wizsign.ENTER_SHARED_KEY";
        
        /**
	 *  ENC 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_ENC = "com.eldelor.wizsign.ENCRYPT";        
	
        /**
	 *  DEC 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_DEC = "com.eldelor.wizsign.DECRYPT";      
        
        /**
	 *  SIGNATURE 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_SIGNATURE = "com.eldelor.wizsign.SIGNATURE";       
        
        /**
	 *  VIEW_CERT_DETAILS 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_VIEW_CERT_DETAILS = "com.eldelor.wizsign.VIEW_CERT_DETAILS";
        
        /**
	 *  SECCHANNEL 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_SECCHANNEL = "com.eldelor.wizsign.SECCHANNEL";
        
        /**
	 *  QRCODE_CAPTURE 인텐트 액션을 만드는데 사용되는 값
	 */
	public static final String 	INTENT_ACTION_QRCODE_CAPTURE = "com.eldelor.wizsign.QRCODE_CAPTURE";
}
