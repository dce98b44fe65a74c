/*
 * Computes digests with a new CuSHA256 on each call; the string forms encode the result with
 * CuBASE64.encode, and the two-argument hash ignores its second argument.
 */
package com.eldelor.wizsign.others.smartchannel.crypt;

import com.eldelor.wizsign.others.smartchannel.crypt.impl.CuBASE64;
import com.eldelor.wizsign.others.smartchannel.crypt.impl.CuSHA256;

/**
 * 
 * SHA-256 알고리즘
 * 
 */
public class SHA256 implements Hash {

    @Override
    public byte[] digest(byte[] plainText) {
    	try	{
    		CuSHA256 oSHA256 = new CuSHA256();
    		return oSHA256.hash(plainText);
    	} catch (Exception oExcep) {
    		// Any exception yields null, and hash passes that null straight on to CuBASE64.encode.
    		return null;
    	}
    }

    @Override
    public String hash(String plainTextString) {
    	// getBytes() uses the platform default charset.
    	byte[] digest = digest(plainTextString.getBytes());
    	byte[] digest_enc = CuBASE64.encode(digest);

        return (new String(digest_enc));
    }

    @Override
    public String hash(String plainTextString, byte[] plainTestRAND) {
    	return hash(plainTextString);
    }
}
