/*
 * Revokes a pair of old certificates, a sign pair and a KM pair, through the shared static
 * EldeLorCMP.cmp client, and reports the outcome as a JSON string. RxRevoke runs the ReVokeCall
 * callable on ProviderRegistry.service and blocks until it returns a Boolean. The callable reads
 * the sign key and certificate from the paths given to the constructor, loads the KM pair through
 * keysetting and certsetting, binds, sets both pairs and calls revoke. On success it deletes the
 * folder that held the sign certificate with removeDir. Failures inside the callable are caught,
 * their message is stored in errMsg and the result is false.
 */
package com.eldelor.wizsign.sdk.EldelorCmpTask;

import android.content.Context;

import rx.RxTask;

import com.eldelor.cmp.CMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;
import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorManager;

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
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.util.Base64;

import org.json.JSONObject;

import app.services.ProviderRegistry;

public class CertRevokeTaskRx {
	private EldeLorManager eldelorFm;
	
	/**
	 * Set by the constructor and read only when ReVokeCall runs, so the files they name must exist
	 * at that time rather than when the object is built.
	 */
	public String bind = null;
	public String old_certPath = null;
	public String old_priPath = null;
	public String old_kmcertPath = null;
	public String old_kmpriPath = null;
	
	public byte[] kmCert;
	public byte[] kmKey;
	public byte[] signCert;
	public byte[] signKey;
	public Context mcontext = null;
	
	/**
	 * Holds the message of an exception caught inside ReVokeCall; it is left unchanged when revoke
	 * simply returns false without throwing.
	 */
	public String errMsg = null;
	
	//인증서 폐지 신청......................
				private Callable<Boolean> ReVokeCall = new Callable<Boolean>() {
					@Override
					public Boolean call() {
						// Stays false unless revoke returns true, so any exception thrown before
						// or during revoke yields false.
						boolean Result = false;
						try {
							FileInputStream fis;
							fis = new FileInputStream(old_priPath);
							byte[] EncodedKeyBuf;
							try {
								// The buffer is sized from available() and filled by reading until
								// end of stream; an empty file gives a zero-length array and skips
								// the loop.
								EncodedKeyBuf = new byte[fis.available()];

								while (EncodedKeyBuf.length > 0 && fis.read(EncodedKeyBuf) != -1) {
								}
							} finally {
								fis.close();
							}
							EncodedKeyBuf = Base64.decode(Base64.encode2(EncodedKeyBuf));

							// The key file is decrypted with the password held in EldeLorCMP.pw.
							PrivateKey prikey = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(EncodedKeyBuf), EldeLorCMP.pw.toCharArray());

							fis = new FileInputStream(old_certPath);
							byte[] EncodedCertBuf;
							try {
								EncodedCertBuf = new byte[fis.available()];
								while (EncodedCertBuf.length > 0 && fis.read(EncodedCertBuf) != -1) {
								}
							} finally {
								fis.close();
							}
							String pubBase64 = Base64.encode2(EncodedCertBuf);
							// Needs the "Eldelor" security provider to be registered. Without it
							// this throws NoSuchProviderException.
							X509Certificate pubkey = (X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(Base64.decode(pubBase64)));
							// Both old certificate and key pairs, sign first and then KM, are set
							// on the static EldeLorCMP.cmp after bind and before revoke.
							EldeLorCMP.cmp.bind(bind);
							EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.sign, pubkey, prikey);
							// KM
							prikey = keysetting(old_kmpriPath);
							pubkey = certsetting(old_kmcertPath);
							EldeLorCMP.cmp.setOldCertWithPriKey(CMP.CertType.km, pubkey, prikey);
							Result = EldeLorCMP.cmp.revoke();
							
							//-----------------폐지 성공시 해당 인증서 삭제...........
							if( Result == true ) {
								try {
									String[] array = old_certPath.split("/");
									for( int i=0; i < array.length; i++ ) {
									}
									// Stripping the file name gives the folder to delete, for
									// example a/b/signCert.der becomes a/b; any exception here is
									// only printed and Result stays true.
									removeDir(old_certPath.replace("/signCert.der", ""));
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (UnknownHostException e) {
							// Each branch records only the message; the specific branches and the
							// final Exception branch all behave the same way.
							errMsg = e.getMessage();
						} catch (NoSuchProviderException e) {
							errMsg = e.getMessage();
						} catch (CertificateEncodingException e) {
							errMsg = e.getMessage();
						} catch (IOException e) {
							errMsg = e.getMessage();
						} catch (CertificateException e) {
							errMsg = e.getMessage();
						} catch (InvalidKeyException e) {
							errMsg = e.getMessage();
						} catch (NoSuchAlgorithmException e) {
							errMsg = e.getMessage();
						} catch (SignatureException e) {
							errMsg = e.getMessage();
						} catch (Exception e) {
							errMsg = e.getMessage();
						}
						return Result;
					}

				};

				public String RxRevoke() {
					JSONObject json = new JSONObject();
					boolean check = false;
					try {
						// Blocks the calling thread until the callable finishes on the
						// ProviderRegistry.service scheduler.
						check = RxTask.fromCallable(ReVokeCall).subscribeOn(ProviderRegistry.service).blockingGet();
						
					} catch (Exception e) {
						try {
							// An exception from the blocking call returns early with Status false
							// and the exception message appended to the error text.
							json.put("Error", "인증서 폐지 에러 : " + e.getMessage());
	                        json.put("Status", false);
	                        return json.toString();
						} catch (Exception e1) {
							e1.getStackTrace();
						}
					}
					try {
						// The Error key carries a message in both outcomes, so callers must read
						// Status to tell success from failure.
						if( check ) {
							json.put("Error", "인증서 폐지 완료");
							json.put("Status", true);
						}else {
							json.put("Error", "인증서 폐지 실패 ");
							json.put("Status", false);
						}
					} catch (Exception e) {
						e.getStackTrace();
					}
					return json.toString();
				}
	
	
	//생성자 ............
	public CertRevokeTaskRx(String bind, String old_certPath, String old_priPath, String old_kmcertPath, String old_kmpriPath, Context context) {
		// Only stores the arguments; nothing is opened or checked until RxRevoke runs the
		// callable.
		this.mcontext = context;
		this.bind = bind;
		this.old_certPath = old_certPath;
		this.old_priPath = old_priPath;
		this.old_kmcertPath = old_kmcertPath;
		this.old_kmpriPath = old_kmpriPath;
	}
	
	/**
	 * Reads a DER certificate file and parses it with the named X.509 provider; returns null after
	 * printing the stack trace if reading or parsing fails.
	 */
	public static X509Certificate certsetting(String certpath) {
		X509Certificate certobj = null;
		try {
			FileInputStream fis = new FileInputStream(certpath);
			byte[] derCert;
			try {
				derCert = new byte[fis.available()];
				while (derCert.length > 0 && fis.read(derCert) != -1) {
				}
			} finally {
				fis.close();
			}
			String pubBase64 = Base64.encode2(derCert);
			certobj = (X509Certificate) CertificateFactory.getInstance("X.509", "Eldelor").generateCertificate(new ByteArrayInputStream(Base64.decode(pubBase64)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return certobj;
	}

	/**
	 * Decrypts a key file with the password in EldeLorCMP.pw, so that value must be set before
	 * this runs; returns null after printing the stack trace on any failure.
	 */
	public static java.security.PrivateKey keysetting(String keypath) {
		java.security.PrivateKey PriKey = null;
		try {
			FileInputStream fis;
			fis = new FileInputStream(keypath);
			byte[] EncodedKeyBuf;
			try {
				EncodedKeyBuf = new byte[fis.available()];
				while (EncodedKeyBuf.length > 0 && fis.read(EncodedKeyBuf) != -1) {
				}
			} finally {
				fis.close();
			}
		
			EncodedKeyBuf = Base64.decode(Base64.encode2(EncodedKeyBuf));
			PriKey = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(EncodedKeyBuf), EldeLorCMP.pw.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PriKey;
	}

	/**
	 * Deletes depth-first, so each folder is emptied before its own delete. The path must name an
	 * existing directory: listFiles returns null otherwise and the loop throws
	 * NullPointerException.
	 */
	public static void removeDir(String path) {  
	       File f =new File(path);  //디렉토리 객체 생성
	       File[]fileList= f.listFiles();      //파일리스트 얻어오기   
	       for(File file : fileList){
	       if(file.isDirectory()) {             //서브디렉토리가 존재하면 재귀적 호출
	       removeDir(file.getAbsolutePath());  //서브폴더 호출(재귀함수)
	       }else { 
	       file.delete();         //파일 삭제
	              }
	       }   
	       f.delete();  //폴더 삭제
		}

}
