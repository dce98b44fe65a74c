/*
 * Parses a colon-separated QR payload of the form SCHEME:key:value:key:value into an
 * insertion-ordered map, accepting only SMARTCHANNEL or SC as scheme in any letter case. Values
 * are URL-decoded as UTF-8 after splitting, keys are stored as written, and get matches them
 * ignoring case. The accepted scheme goes into a static field, so the last parsed payload sets it
 * for all instances.
 */
package com.eldelor.wizsign.others.qrcode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EldelorQrReaderProtocol implements Serializable{
    private static final long serialVersionUID = -2481148400671298362L;

    public final String DateFormat = "yyyyMMddHHmmss";
    
    public static final String SCHEME1 = "SMARTCHANNEL";
    public static final String SCHEME2 = "SC";
    public static String SCHEME; 
    
    public Map<String, String> dict = new LinkedHashMap<String, String>();
    
    
    public EldelorQrReaderProtocol(String urlString) {
      load(urlString);
    }
    
    public String escape(String str){
        
        String target = ":";
        String value = str;
        
        if( value.indexOf(target) != -1 ){
            // Every ':' becomes &#58;; the check before it only skips the replace when there is
            // none.
            value = value.replace(":", "&#58;");
        }
        
        return value;
    }
    
    public String get(String key){
        
        // Linear scan in insertion order, so among keys differing only in case the first inserted
        // wins.
        Iterator iterator = dict.keySet().iterator();
        while (iterator.hasNext()) {
            String findKey = (String)iterator.next();
            if( findKey.equalsIgnoreCase(key) == true ){
                return dict.get(findKey);
            }
        }            
        return null;
    }
    
    public void put(String key, String value){
        dict.put(key, value);
    }
    
    public void load(String urlString){
        try {
            String[] parts;

            
            parts = urlString.split(":");
            if( parts[0].equalsIgnoreCase(SCHEME1) == true || parts[0].equalsIgnoreCase(SCHEME2) == true ){
                SCHEME = parts[0];                
                // Fields are read in key/value pairs; for "SC:op:import:k:v" the map gets only
                // op=import, because an operation or OP key with value import stops the loop once
                // it is stored.
                for(int i = 1; i < parts.length; i += 2){
                    // split drops trailing empty strings, so "SC:k:" yields just ["SC","k"] and
                    // parts[i+1] is out of range; that exception, like the unsupported-scheme one,
                    // is rethrown as IllegalArgumentException.
                    String value = unescape( parts[i+1] );
                    String key = (String)parts[i];
                    // A repeated key overwrites the value but keeps its first position in the
                    // LinkedHashMap.
                    dict.put(key, value);
		
                   if( ("operation".equalsIgnoreCase(key) == true || "OP".equalsIgnoreCase(key) == true)
                        && "import".equalsIgnoreCase(value) == true ){
                       break;
                   }
                }

            }else{
                throw new Exception("Unsupported scheme");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String unescape(String str){
        String encode = "utf-8";
        try {
            // Decoding after the split lets %3A stand for ':' inside a value; '+' becomes a space,
            // and a bad % sequence throws IllegalArgumentException, which load wraps.
            return URLDecoder.decode( str, encode );
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }
    
    @Override
    public String toString(){
        ArrayList<String> list = new ArrayList<String>();
        
        list.add(SCHEME);
        for(String key : dict.keySet()){
            list.add(key);
            list.add(escape(dict.get(key)));
        }
        return "";
        
    }
    
}
