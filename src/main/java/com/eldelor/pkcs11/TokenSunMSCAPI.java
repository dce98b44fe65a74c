package com.eldelor.pkcs11;

import com.eldelor.KCaseLogging;
import com.eldelor.util.encoders.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <pre>
 * Windows 인증서 저장소(SunMSCAPI, Windows-MY)를 이용한 Token 관련 처리
 * </pre>
 * @see PKCS11Exception
 */
public class TokenSunMSCAPI {
	private static final String split="^";
	private HashMap<String,Certificate> certList=null;

	public TokenSunMSCAPI() {
		certList=new HashMap<String,Certificate>();
	}

    /**
     * 나누지 않은 Alias 들 중에서 직접 가져오는 방법.
     * entry 리스트를 가져와서, 해당 alias명을 비교하여 일치하는것이 있으면 privateKey를 리턴.
     *
     */
    private PrivateKey _fixAliases(KeyStore keyStore, String id) {
    	String thisXMLTag=null;
        String classname=null;

        try {
            Field keyStoreSpiField = keyStore.getClass().getDeclaredField
                ("keyStoreSpi");
            keyStoreSpiField.setAccessible(true);
            KeyStoreSpi keyStoreSpi;
            Object entry;

            keyStoreSpi = (KeyStoreSpi)keyStoreSpiField.get(keyStore);

            classname=keyStoreSpi.getClass().getName();
            if ( "sun.security.mscapi.KeyStore$MY".equals(classname) ) {
            	Class t=keyStoreSpi.getClass().getEnclosingClass();
                Field entriesField=t.getDeclaredField("entries");
                entriesField.setAccessible(true);
                Collection e = (Collection)entriesField.get(keyStoreSpi); 
                for ( Iterator i=e.iterator(); i.hasNext(); ) {
                	entry=i.next();
                	// alias 에 사용할 변수(hash) 구하기
                	Field certChainField=entry.getClass().getDeclaredField("certChain");
                	certChainField.setAccessible(true);
                    X509Certificate[] certChain=(X509Certificate[])certChainField.get(entry);
                    thisXMLTag=Integer.toString(certChain[0].hashCode());

            		Field aliasField=entry.getClass().getDeclaredField("alias");
            		aliasField.setAccessible(true);
            		String alist=(String)aliasField.get(entry);
            		if(!id.equals(alist.concat(split).concat(thisXMLTag)))
            			continue;
                    
            		Field privateKeyField=entry.getClass().getDeclaredField("privateKey");
            		privateKeyField.setAccessible(true);
                    return (PrivateKey)privateKeyField.get(entry);
                }
            }
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return null;
    }
    
	/**
	 * <pre>
	 * SunMSCAPI에 저장된 인증서를 인증서 리스트에 넣는다.
	 * </pre>
	 * @param keyStore	Windows-MY 키스토어
	 */
	private void _fixAliases(KeyStore keyStore) {
    	String thisXMLTag=null;
        String classname=null;

        try {
            Field kss = keyStore.getClass().getDeclaredField
                ("keyStoreSpi");
            kss.setAccessible(true);
            KeyStoreSpi keyStoreSpi;
            Object entry;

            keyStoreSpi = (KeyStoreSpi)kss.get(keyStore);

            classname=keyStoreSpi.getClass().getName();
            if ( "sun.security.mscapi.KeyStore$MY".equals(classname) ) {
            	Class t=keyStoreSpi.getClass().getEnclosingClass();
                Field entries=t.getDeclaredField("entries");
                entries.setAccessible(true);
                Collection e = (Collection)entries.get(keyStoreSpi); 
                for ( Iterator i=e.iterator(); i.hasNext(); ) {
                	entry=i.next();
                	
                	// alias 에 사용할 변수(hash) 구하기
                	Field certChain=entry.getClass().getDeclaredField("certChain");
                	certChain.setAccessible(true);
                    X509Certificate[] cert=(X509Certificate[])certChain.get(entry);
                    thisXMLTag=Integer.toString(cert[0].hashCode());

            		Field aliasField=entry.getClass().getDeclaredField("alias");
            		aliasField.setAccessible(true);
            		String alist=(String)aliasField.get(entry);
            		
            		// 키 엔트리인 인증서만 리스트에 넣는다.
            		if(keyStore.isKeyEntry(alist))
            			certList.put(alist.concat(split).concat(thisXMLTag),cert[0]);
                }
            }
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }
	
	/**
	 * <pre>
	 * CAPI Provider를 이용하여 keyStore를 생성한다.
	 * </pre>
	 * @return	Windows-MY used by Windows
	 * @throws PKCS11Exception	keyStore관련된 정보들을 정상적으로 읽지 못한 경우
	 */
	private KeyStore getKeyStore() throws PKCS11Exception{
		// 초기화
		KeyStore keyStore=null;

		try {
			keyStore=KeyStore.getInstance("Windows-MY");
		} catch (KeyStoreException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3201);
		}
		
		try {
		    keyStore.load(null, null);
		} catch (NoSuchAlgorithmException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3202);
		} catch (CertificateException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3203);
		} catch (IOException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3204);
		}
		return keyStore;		
	}

	/**
	 * <pre>
	 * 현재 provider를 리턴한다.
	 * </pre>
	 * @return	현재 provider
	 * @throws PKCS11Exception	provider를 구할 수 없는 경우.
	 */
	private Provider getProvider() throws PKCS11Exception{
		Provider provider=getKeyStore().getProvider();
		return provider;
	}

	/**
	 * <pre>
	 * 인증서 리스트에 Windows 키스토어(Windows-MY)의 인증서를 load한다.
	 * </pre>
	 * @throws PKCS11Exception
	 */
	private void loadCertificate()	throws PKCS11Exception {
		certList.clear();
		_fixAliases(getKeyStore());
	}

	/**
	 * <pre>
	 * alias 대응하는 인증서를 리턴한다.
	 * </pre>
	 * @param alias	키스토어의 alias 파라미터
	 * @return		선택된 alias에 대응되는 인증서
	 * @throws PKCS11Exception
	 */
	public Certificate getCertificate(String alias) throws PKCS11Exception {
		loadCertificate();
		return certList.get(alias);
	}
	
	/**
	 * <pre>
	 * 가지고 있는 인증서 전부를 리턴한다
	 * </pre>
	 * @return				선택된 인증서 리스트
	 * @throws PKCS11Exception	사용자 인증서를 load 할 수 없는경우
	 */
	public HashMap<String,Certificate> getCertificate() throws PKCS11Exception  {
		loadCertificate();
		return this.certList;
	}
	
	/**
	 * <pre>
	 * alias에 대응하는 개인키를 가져온다. pin은 사용하지 않는다.
	 * </pre>
	 * @param alias	alias
	 * @param pin	pin
	 * @return		개인키
	 * @throws PKCS11Exception
	 */
	public PrivateKey getPrivateKey(String alias, char[] pin) throws PKCS11Exception {
		return _fixAliases(getKeyStore(),alias);
	}

	/**
	 * <pre>
	 * Base64로 인코딩된 문자열을 디코딩하여 전자서명을 한다.
	 * 키스토어의 Provider로 SHA1withRSA 서명을 수행한다.
	 * </pre>
	 * @param msg		문자열
	 * @param key		개인키
	 * @param charset	문자열의 인코딩 타입. Ex) UTF-8
	 * @return			문자열에 대한 전자서명값
	 * @throws PKCS11Exception
	 */
	public byte[] getSignature(String msg, PrivateKey key,String charset) throws PKCS11Exception {
		// 초기화
		byte[] b;
		try {
			b=msg.getBytes(charset);
			b = Base64.decode(b);  // 전달 데이터 base64 디코딩
		} catch (UnsupportedEncodingException e1) {
			KCaseLogging.print(e1);
			throw new PKCS11Exception(3210,charset);
		}
		// 서명값 리턴
		return getSignature(b,key);

	}

	/**
	 * <pre>
	 * binary type의 입력 데이터를 전자서명을 한다.
	 * 키스토어의 Provider로 SHA1withRSA 서명을 수행한다.
	 * </pre>
	 * @param data			평문의 서명 plain text
	 * @param key			key 개인키
	 * @return				서명값
	 * @throws PKCS11Exception
	 */
	public byte[] getSignature(byte[] data, PrivateKey key) throws PKCS11Exception {
		Signature signature;

		// provider를 구함.
		Provider provider=getProvider();
		
		try {
			// 관련된 signature algorithm을 지원하는 객체
			signature = Signature.getInstance("SHA1withRSA", provider);
		} catch (NoSuchAlgorithmException e1) {
			KCaseLogging.print(e1);
			throw new PKCS11Exception(3207);
		}

		try {
			// 결정된 개인키로 signature 서명 초기화
			signature.initSign(key);
			// 주어진 바이트값으로 서명을 갱신
	        signature.update(data);
	        // 서명값 리턴
	        return signature.sign();
		} catch (InvalidKeyException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3208);
		} catch (SignatureException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3209);
		} finally {
			try {
				KeyStore.getInstance("JKS");
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
	}
	  
	/**
	 * <pre>
	 * Base64로 인코딩된 전자서명값을 검증한다.
	 * </pre>
	 * @param cert			검증할 인증서
	 * @param msg			Base64로 인코딩된 원본
	 * @param signature		Base64로 인코딩된 msg의 전자서명값
	 * @param charset		문자열의 인코딩 타입
	 * @return				boolean	서명이 검증되면 true 검증되지 않으면 false
	 * @exception PKCS11Exception
	 */
	public boolean verify(Certificate cert, String msg, String signature,String charset) throws PKCS11Exception {
		byte[] tmpByte = null;
		byte[] tmpSig = null;

		// base 64 decode후의 데이터.
		try {
			tmpByte = Base64.decode(msg.getBytes(charset));
			tmpSig = Base64.decode(signature.getBytes(charset));
		} catch (UnsupportedEncodingException e1) {
			KCaseLogging.print(e1);
			throw new PKCS11Exception(3210,charset);
		}

		return verify(cert,tmpByte,tmpSig);
	}
	
	/**
	 * <pre>
	 * 전자서명값을 검증한다. - Base64 인코딩 없는 원본 바이트
	 * </pre>
	 * @param cert			검증할 인증서
	 * @param msg			원본
	 * @param signature		msg의 전자서명값
	 * @return				boolean	서명이 검증되면 true 검증되지 않으면 false
	 * @exception PKCS11Exception
	 */
	public boolean verify(Certificate cert, byte[] msg, byte[] signature) throws PKCS11Exception {
		Signature VfySignature;

		// provider를 구함.
		Provider provider=getProvider();

		try {
			// signatrue 생성
			VfySignature = Signature.getInstance("SHA1withRSA", provider);
		} catch (NoSuchAlgorithmException e1) {
			KCaseLogging.print(e1);
			throw new PKCS11Exception(3207);
		}

		try {
			// 알고리즘, 프로바이더를 이용해서 signature 초기화
			VfySignature.initVerify(cert);
		
			// 서명값 갱신
	    	VfySignature.update(msg);

		    // 서명값의 검증 (return type boolean)
		    // 서명이 검증되면 true 검증되지 않으면 false
			return VfySignature.verify(signature);
		} catch (SignatureException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3211);
		} catch (InvalidKeyException e) {
			KCaseLogging.print(e);
			throw new PKCS11Exception(3212);
		}
	  }
}
