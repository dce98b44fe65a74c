/*
 * Client side of a framed TCP secure channel. A hello packet goes out, and the server's hello
 * reply carries a Base64 X.509 certificate that makeKeyExchange checks against an expected subject
 * DN, optionally after a revocation task. It then generates a random 32-byte secret and
 * RSA-encrypts that secret and its SHA1 checksum to the certificate. verifyKeyExchange accepts the
 * server's finish packet only when its SEED-decrypted key field equals the stored checksum; data
 * packets are then SEED-encrypted and decrypted with the shared key and IV. Streams, socket and
 * server address are static and shared by all instances, while key, IV and checksum belong to one
 * instance, so the handshake and the data calls must use the same object.
 */
package com.eldelor.wizsign.others.smartchannel.client;

import android.content.Context;
import android.os.Build;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.smartchannel.crypt.Algorithm;
import com.eldelor.wizsign.others.smartchannel.crypt.Crypto;
import com.eldelor.wizsign.others.smartchannel.crypt.WSCipherUtil;
import com.eldelor.wizsign.others.smartchannel.packet.WSSecPacket;
import com.eldelor.wizsign.others.smartchannel.packet.WSSecPacketDocument;
import com.eldelor.wizsign.others.task.SecurechannelCrlTask;
import com.eldelor.wizsign.others.task.SecurechannelCrlTaskRx;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javak.crypto.Cipher;
import javak.crypto.SecretKeyFactory;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

public class WSTCPClient {
	/**
	 * Set by getInstance on the first call and reused by main.
	 */
	public static WSTCPClient instance = null;
	
	public static SecurechannelCrlTask crl=null;
	/**
	 * Static, so every instance reads and writes through the same connection; main and
	 * requestCertificate assign these streams, and doServiceStop clears them.
	 */
	private static DataInputStream dis;
	private static DataOutputStream dos;
	private static String serverIP;
	private static int serverPort = 0;
	private static Socket socket;

	public String cookie;
	/**
	 * Filled by makeKeyExchange with the first 16 bytes of the random secret; the SEED calls below
	 * need it to be set first.
	 */
	private byte[] m_Key = null;
	/**
	 * The last 16 bytes of the same 32-byte secret, used as the CBC IV.
	 */
	private byte[] m_Iv = null;
	/**
	 * SHA1 checksum of the Base64 secret text, kept until verifyKeyExchange compares it with the
	 * server's answer.
	 */
	private String hash = null;

	public boolean certVerify=false;
	public String CertificateDN = null;
	public WSSecPacketDocument sspd = null;
	public Crypto crypto = null;
	public Algorithm seed = null;
	/**
	 * Holds the last packet serialized by hello or doEncrypt.
	 */
	private byte[] sspdBytes = null;
	public String SecureChannelInitURL = null;
	public String scAddr = null;

	private static String certDerPath;
	
	
	public WSTCPClient() {
		init();
	}
	public WSTCPClient(String ip, int port) {
		serverIP = ip;
		serverPort = port;
		init();
	}
	public WSTCPClient(String ip, int port, String certPath) {
		serverIP = ip;
		serverPort = port;
		certDerPath = certPath;
		init();
	}

	/**
	 * Only the first call constructs; later calls return the existing instance and do not apply
	 * the new ip or port. The lock keeps two threads from both creating one.
	 */
	public static synchronized WSTCPClient getInstance(String ip, int port) {
		if (instance == null) {
			instance = new WSTCPClient(ip, port);
		}
		
		return instance;
	}
	public static synchronized WSTCPClient getInstance(String ip, int port, String certPath) {
		if (instance == null) {
			instance = new WSTCPClient(ip, port, certPath);
		}
		
		return instance;
	}
	
	/**
	 * A failure here is only printed, so the object is still built and the failure surfaces later
	 * at the first Crypto call.
	 */
	private void init() {
		try {
			Crypto.initialize();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sample run of the whole handshake: arguments are "start", host, port and an optional
	 * certificate path; with no arguments it returns at once.
	 */
	public static void main(String args[]) {
		try {
			if (args.length < 1)
				return;

			String type = args[0].trim();
			if (type.equalsIgnoreCase("start")) {
				String ip = args[1];
				int port = Integer.parseInt(args[2]);
				
				if (args.length == 4) {
					instance = getInstance(ip, port, args[3]);
				}
				else {
					instance = getInstance(ip, port);
				}
				
				// Goes into the static socket and streams, so later instance calls such as
				// sendData use this connection.
				socket = new Socket(ip, port);

				dis = new DataInputStream(socket.getInputStream());
				dos = new DataOutputStream(socket.getOutputStream());

				//p1 hello
				String p1 = instance.hello(true, "cn=ExampleCorp,ou=SERVER,ou=KICA,ou=SERVER,ou=licensedCA,o=KICA,c=KR");
				//서버로 보낸 후
				dos.writeInt(p1.getBytes().length);
				// The length prefix is the byte count of the platform-default encoding, and the
				// same bytes are written, so prefix and body always agree.
				dos.write(p1.getBytes());
				dos.flush();
				
				//읽고
				int len = dis.readInt();
				// The reply frame's length sets the buffer size, and readData fills it exactly.
				byte[] sspdBytes = new byte[len];
				
				readData(dis, sspdBytes);

				LogM.d(TAG_SEED, "[WSTCPClient] main() new String(sspdBytes) : " + new String(sspdBytes));

				//p3 공유키 생성
				String p2 = instance.makeKeyExchange(new String(sspdBytes));
				
				LogM.d(TAG_SEED, "[WSTCPClient] main() p2 : " + p2);
				
				//서버로 보낸 후
				dos.writeInt(p2.getBytes().length);
				dos.write(p2.getBytes());
				dos.flush();

				//p5 공유키검증
				int len2 = dis.readInt();
				byte[] sspdBytes2 = new byte[len2];
				
				readData(dis, sspdBytes2);

				LogM.d(TAG_SEED, "[WSTCPClient] main() new String(sspdBytes) : " + new String(sspdBytes2));

				Boolean result = instance.verifyKeyExchange(new String(sspdBytes2));

				LogM.d(TAG_SEED, "[WSTCPClient] main() result : " + result);

				// Data is sent only when the server's checksum matched; a mismatch throws instead
				// of returning false.
				if(result == true) {

					String data = "abcd";

					LogM.d(TAG_SEED, "[WSTCPClient] main() data : " + data);
					
					String encData = instance.doEncrypt(data.getBytes());

					LogM.d(TAG_SEED, "[WSTCPClient] main() encData : " + encData);

					dos.writeInt(encData.getBytes().length);
					dos.write(encData.getBytes());
					dos.flush();

					//p7 암호화된 데이타 전송 및 복호화
					int len3 = dis.readInt();
					byte[] sspdBytes3 = new byte[len3];
					
					readData(dis, sspdBytes3);

					instance.doDecrypt(new String(sspdBytes3));
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loops until the buffer is full because one read may return fewer bytes; for a 10-byte
	 * buffer, a first read of 4 leaves temp at 6, so the next read starts at offset 4.
	 */
	public static void readData(DataInputStream dis, byte[] sspdBytes) {
		try {
			int len = 0;
			int temp = sspdBytes.length;
			while (temp > 0) {
				len = dis.read(sspdBytes, sspdBytes.length-temp, temp);
				if (len < 0) {
					throw new EOFException();
				}
				temp -= len;
			}
			
		} catch (Exception ex) {
			// Passes the EOFException or IOException to the caller without a throws clause.
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Performs a hello whose cert field asks for the server certificate and returns the decoded
	 * certificate; any failure is printed and null is returned. The passed streams replace the
	 * shared static ones.
	 */
	public Certificate requestCertificate(DataInputStream _dis, DataOutputStream _dos) {
		dis = _dis;
		dos = _dos;
		
		Certificate serverCert = null;
		
		try {
			WSSecPacket secp = new WSSecPacket();
			secp.phase = "hello";
			secp.cert = "get ServerCert!";
			
			byte[] phase1 = new WSSecPacketDocument().toSspd(secp);
			
			dos.writeInt(phase1.length);
			dos.write(phase1);
			dos.flush();
			
			int len = dis.readInt();
			byte[] sspdBytes = new byte[len];
			
			read(dis, sspdBytes);
			
			WSSecPacket secp2 = new WSSecPacketDocument().fromSspd(sspdBytes);
			
	        CertificateFactory certFactory;
			certFactory = CertificateFactory.getInstance("X.509", "Eldelor");
	        InputStream inputStream = new ByteArrayInputStream(eldelor.jce.util.Base64.decode(secp2.cert.getBytes()));
	        serverCert = certFactory.generateCertificate(inputStream);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return serverCert;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	/**
	 * Stores the verify flag and expected DN that makeKeyExchange uses later; the hello sent here
	 * carries an empty cert field.
	 */
	public String hello(Boolean _certVerify, String _CertificateDN) throws WizsignException {
		LogM.d("[Channel]","[WSTCPClient] hello() certVerify : " + _certVerify);
		LogM.d("[Channel]","[WSTCPClient] hello() CertificateDN : " + _CertificateDN);

		try {
			certVerify = _certVerify;
			CertificateDN = _CertificateDN;

			WSSecPacket secp = new WSSecPacket();
			secp.phase = "hello";

			LogM.d("[Channel]","[WSTCPClient] hello() packet.phase : " + secp.phase);

			secp.cert = "";

			sspdBytes = new WSSecPacketDocument().toSspd(secp);
		}
		catch (Exception e) {
			// Only the message survives, so callers see a plain WizsignException.
			throw new WizsignException(e.getMessage());
		}

		LogM.d("[Channel]","[WSTCPClient] hello() new String(sspdBytes) : " + new String(sspdBytes));
		
		return new String(sspdBytes);
	}

	/**
	 * Takes the server's hello reply, checks its certificate, creates the shared key and IV, and
	 * returns the keyexchange packet text to send.
	 */
	public String makeKeyExchange(String recData) throws Exception {
		LogM.d("[Channel]","[WSTCPClient] makeKeyExchange() recData : " + recData);

		WSSecPacket packet = new WSSecPacketDocument().fromSspd(recData.getBytes());

		X509Certificate cert = null;
		CertificateFactory certFactory;

		certFactory = CertificateFactory.getInstance("X.509", "Eldelor");
		// Certificate decoding runs before the try block, so bad Base64 or certificate errors
		// reach the caller with their original type.
		InputStream inputStream = new ByteArrayInputStream(eldelor.jce.util.Base64.decode(packet.cert.getBytes()));

		cert = (X509Certificate) certFactory.generateCertificate(inputStream);

		// stays null when the packet is not a hello
		byte[] sspdBytes = null;
		
		try {
			// Any phase other than hello, in any letter case, skips key creation.
			if (packet.phase.equalsIgnoreCase("hello")) {
				if (certVerify) {
					crl = new SecurechannelCrlTask();
					crl.execute(cert);
					// The revocation task's boolean result must be true before the DN is checked.
					if (!crl.get().booleanValue()) {
						throw new Exception("_ERR_makeKeyExchange_CERT_VALIDATE_FAIL");
					} else {

						// The certificate's subject name must equal the expected DN string
						// exactly, with only letter case ignored, so a change in DN spacing or
						// order makes this fail.
						if (!CertificateDN.equalsIgnoreCase(cert.getSubjectDN().getName())) {
							throw new Exception("_ERR_makeKeyExchange_DEFFERENT_CERT_DN");
						}

					}
				}
				else {
					if (!CertificateDN.equalsIgnoreCase(cert.getSubjectDN().getName())) {
						throw new Exception("_ERR_makeKeyExchange_DEFFERENT_CERT_DN");
					}
				}

				//공유키 생성 
				byte[] shareKey = WSCipherUtil.genRandomKey(32);
				// The 32 random bytes are split: bytes 0 to 15 become the key and bytes 16 to 31
				// the IV.
				m_Key = new byte[16];
				m_Iv = new byte[16];
				System.arraycopy(shareKey,0,m_Key,0,16);
				System.arraycopy(shareKey,16,m_Iv,0,16);
				// Base64 of 32 bytes is 44 characters, and this text, not the raw bytes, is what
				// gets hashed and sent.
				String str = WSCipherUtil.encodeBase64(shareKey);
				
				// 체크섬 생성
				hash = Crypto.getInstance().getHash("SHA1").hash(str);
				LogM.d("[Channel]","[WSTCPClient] makeKeyExchange() hash : " + hash);

				//공유키 생성 끝

				WSSecPacket secp = new WSSecPacket();
				secp.phase = "keyexchange";

				try {
					// The RSA payload is the Base64 secret, then the checksum, each followed by
					// ";", for example "<44 chars>;<hash>;".
					secp.key = WSCipherUtil.doEncryptEncodeRSA(str + ";" + hash + ";", cert);
					sspdBytes = new WSSecPacketDocument().toSspd(secp);
				} catch (Exception e) {
					throw new Exception("_ERR_makeKeyExchange_ENCRYPTION_FAIL");
				}
			}
		}
		catch (Exception e) {
			// Rewraps every failure as a plain Exception whose message is one of the _ERR_ codes
			// above or the original message.
			throw new Exception(e.getMessage());
		}

		LogM.d("[Channel]","[WSTCPClient] makeKeyExchange() sspdBytes : " + new String(sspdBytes));

		return new String(sspdBytes);
	}

	private static final String TAG_SEED = "[SEED]";
	/**
	 * Same handshake step as makeKeyExchange, except for how revocation is checked: the context is
	 * used only to read the app's target SDK.
	 */
	public String NewmakeKeyExchange(Context context, String recData) throws Exception {
		LogM.d(TAG_SEED,"[WSTCPClient] NewmakeKeyExchange() recData : " + recData);

		WSSecPacket packet = new WSSecPacketDocument().fromSspd(recData.getBytes());

		X509Certificate cert = null;
		CertificateFactory certFactory;

		certFactory = CertificateFactory.getInstance("X.509", "Eldelor");
		InputStream inputStream = new ByteArrayInputStream(eldelor.jce.util.Base64.decode(packet.cert.getBytes()));

		cert = (X509Certificate) certFactory.generateCertificate(inputStream);

		// stays null when the packet is not a hello
		byte[] sspdBytes = null;
		
		try {
			if (packet.phase.equalsIgnoreCase("hello")) {
				if (certVerify) {
					boolean crlFlag;
					// The Rx task is used only when the device runs API 30 or later and the app
					// targets 30 or later; otherwise the older task is run and its result read
					// with get().
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getApplicationInfo().targetSdkVersion >= 30) {
						SecurechannelCrlTaskRx sccrl = new SecurechannelCrlTaskRx(cert);
						crlFlag = sccrl.SccrlJobreturn();
					} else {
						crl = new SecurechannelCrlTask();
						crl.execute(cert);
						crlFlag = crl.get().booleanValue();
					}

					if (!crlFlag) {
						throw new Exception("_ERR_makeKeyExchange_CERT_VALIDATE_FAIL");
					} else {
						if (!CertificateDN.equalsIgnoreCase(cert.getSubjectDN().getName())) {
							throw new Exception("_ERR_makeKeyExchange_DEFFERENT_CERT_DN");
						}
					}
				}
				else {
					if (!CertificateDN.equalsIgnoreCase(cert.getSubjectDN().getName())) {
						throw new Exception("_ERR_makeKeyExchange_DEFFERENT_CERT_DN");
					}
				}

				//공유키 생성 
				byte[] shareKey = WSCipherUtil.genRandomKey(32);
				m_Key = new byte[16];
				m_Iv = new byte[16];
				System.arraycopy(shareKey,0,m_Key,0,16);
				System.arraycopy(shareKey,16,m_Iv,0,16);
				String str = WSCipherUtil.encodeBase64(shareKey);
				
				// 체크섬 생성
				hash = Crypto.getInstance().getHash("SHA1").hash(str);

				//공유키 생성 끝
				WSSecPacket secp = new WSSecPacket();
				secp.phase = "keyexchange";

				try {
					LogM.d("[SEED]","[WSTCPClient] NewmakeKeyExchange() " + (certVerify ? "453" : "495"));
					secp.key = WSCipherUtil.doEncryptEncodeRSA(str + ";" + hash + ";", cert);
					sspdBytes = new WSSecPacketDocument().toSspd(secp);
				} catch (Exception e) {
					throw new Exception("_ERR_makeKeyExchange_ENCRYPTION_FAIL");
				}
			}
		}
		catch (Exception e) {
			throw new Exception(e.getMessage());
		}

		LogM.d("[SEED]","[WSTCPClient] NewmakeKeyExchange() new String(sspdBytes) : " + new String(sspdBytes));

		return new String(sspdBytes);
	}

	/**
	 * Returns true only for a finish packet whose decrypted key matches the stored checksum,
	 * returns false for any other phase, and throws on decryption failure or mismatch.
	 */
	public boolean verifyKeyExchange(String recData) throws Exception {
		LogM.d("[Channel]","[WSTCPClient] verifyKeyExchange() recData : " + recData);

		boolean valResult = false;
		
		WSSecPacketDocument document = new WSSecPacketDocument();

		crypto = Crypto.getInstance();
		WSSecPacket packet = document.fromSspd(recData.getBytes());

		try {
			if (packet.phase.equalsIgnoreCase("finish")) {
				
				byte[] recvKey = null;
				
				Algorithm seed = crypto.getAlgorithm("SEED");
				
				try {
					// Uses the key and IV set by makeKeyExchange on this same instance, so calling
					// this on a different instance cannot match.
					recvKey = seed.decrypt_b64eIn(packet.key.getBytes(), m_Key, m_Iv);
					
				} catch (Exception e) {
					throw new Exception("_ERR_verifyKeyExchange_DECRYPTION_FAIL");
				}

				LogM.d("[Channel]","[WSTCPClient] verifyKeyExchange() recvKey : " + new String(recvKey));
				LogM.d("[Channel]","[WSTCPClient] verifyKeyExchange() hash : " + hash);
				
				// The comparison ignores letter case, so a checksum sent in upper or lower case is
				// accepted alike.
				if (hash.compareToIgnoreCase(new String(recvKey)) != 0) {
	 				throw new Exception("_ERR_verifyKeyExchange_KEY_VERIFY_FAIL");
				}

				valResult = true;
			}
		}
		catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		
		LogM.d("[Channel]","[WSTCPClient] verifyKeyExchange() flag : " + valResult);
		
		return valResult;
	}

	/**
	 * Encrypts with SEED in CBC mode and PKCS5 padding through the JCE provider named below,
	 * Base64-encodes the result and wraps it in a data packet.
	 */
	public String doEncrypt(byte[] spd) throws Exception {
		String encSpd = "";
		Cipher seedCipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
		try {
			SecretKeySpec seedSks = new SecretKeySpec(m_Key, "SEED");
			IvParameterSpec seedIvSpec = new IvParameterSpec(m_Iv);

			SecretKeyFactory seedSkf = SecretKeyFactory.getInstance("SEED", "Eldelor");

			// mode 1 = encrypt
			seedCipher.init(1, seedSkf.generateSecret(seedSks), seedIvSpec);
			
			LogM.d("[SEED]","[WSTCPClient] doEncrypt() spd length : " + spd.length);
			
			// The packet's spd field holds the Base64 text of the ciphertext, not raw bytes.
			encSpd = new String(eldelor.jce.util.Base64.encode(seedCipher.doFinal(spd)));
			
			LogM.d("[SEED]","[WSTCPClient] doEncrypt() new String(encryptedSpd) : " + encSpd);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception("_ERR_doEncrypt_ENCRYPTION_FAIL");
		}

		try {
			WSSecPacket secp = new WSSecPacket();
			secp.phase = "data";
			secp.spd = encSpd;
			
			sspd = new WSSecPacketDocument();
			sspdBytes = sspd.toSspd(secp);
		}
		catch (Exception e) {
			throw new Exception("_ERR_doEncrypt_MAKE_PACKET_FAIL");
		}

		LogM.d("[SEED]","[WSTCPClient] doEncrypt() new String(sspdBytes) : " + new String(sspdBytes));

		return new String(sspdBytes);
	}

	/**
	 * Encrypts with the Crypto library's SEED algorithm and returns its output as text without
	 * wrapping it in a packet; it pairs with decrypt.
	 */
	public String encrypt(byte[] spd) throws Exception {
		String encSpd = "";
		
		crypto = Crypto.getInstance();
		LogM.d("[SEED]","[WSTCPClient] encrypt() 1");
		seed = crypto.getAlgorithm("SEED");

		try {
			encSpd = new String(seed.encrypt_b64eOut(spd, m_Key, m_Iv));
		}
		catch (Exception e) {
			throw new Exception("_ERR_doEncrypt_ENCRYPTION_FAIL");
		}
		
		return encSpd;
	}

	/**
	 * Reverses encrypt: takes the bare encrypted text, not a packet, and decrypts it with the
	 * shared key and IV.
	 */
	public String decrypt(String spd) throws Exception {
		String plainSpd = "";
		
		crypto = Crypto.getInstance();
		LogM.d("[SEED]","[WSTCPClient] decrypt() 1");
		seed = crypto.getAlgorithm("SEED");
		
		try {
			plainSpd = new String(seed.decrypt_b64eIn(spd.getBytes(), m_Key, m_Iv));
		}
		catch (Exception e) {
			throw new Exception("_ERR_doDecrypt_DECRYPTION_FAIL");
		}
		
		return plainSpd;
	}

	/**
	 * Takes a whole packet as text, parses it, and decrypts only its spd field; parse and
	 * decryption failures both become the same error code.
	 */
	public String doDecrypt(String spd) throws Exception {
		LogM.d("[Channel]","[WSTCPClient] doDecrypt() encData : " + spd);

		String plainSpd = "";
		sspd = new WSSecPacketDocument();
		crypto = Crypto.getInstance();
		seed = crypto.getAlgorithm("SEED");
		
		try {
			WSSecPacket encSecPacket = sspd.fromSspd(spd.getBytes());
			plainSpd = new String(seed.decrypt_b64eIn(encSecPacket.spd.getBytes(), m_Key, m_Iv));
			
		} catch (Exception e) {
			throw new Exception("_ERR_doDecrypt_DECRYPTION_FAIL");
		}

		LogM.d("[Channel]","[WSTCPClient] doDecrypt() plainSpd length : " + plainSpd.length());

		return plainSpd;
	}

	/**
	 * Closes and clears the shared streams and socket, so main or requestCertificate must set them
	 * again before any further transfer.
	 */
	public void doServiceStop() throws IOException {
		dis.close();
		dis = null;
		
		dos.close();
		dos = null;
		
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * Reads one framed packet from the shared stream and returns its decrypted spd field as text.
	 */
	public String readData() {
		try {
			byte[] sspdBytes = new byte[dis.readInt()];
			
			read(dis, sspdBytes);
			
			WSSecPacket secp = new WSSecPacketDocument().fromSspd(sspdBytes);
			Crypto c = Crypto.getInstance();
			LogM.d("[SEED]","[WSTCPClient] readData() 1");
			Algorithm seed = c.getAlgorithm("SEED");
			byte[] decBytes = seed.decrypt_b64eIn(secp.spd.getBytes(), m_Key, m_Iv);
			
			return new String(decBytes);
		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Same fill-the-buffer loop as the static readData, for instance callers.
	 */
	public void read(DataInputStream dis, byte[] sspdBytes) {
		try {
			int len = 0;
			int temp = sspdBytes.length;
			while (temp > 0) {
				len = dis.read(sspdBytes, sspdBytes.length-temp, temp);
				if (len < 0) {
					throw new EOFException();
				}
				temp -= len;
			}
			
		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Sends one encrypted data packet, then blocks until one reply frame arrives and returns its
	 * decrypted spd field; the reply must use the same key and IV.
	 */
	public String sendData(String data) {
		try {
			byte[] encBytes = data.getBytes();
			
			Crypto c = Crypto.getInstance();
			LogM.d("[SEED]","[WSTCPClient] sendData() 1");
			Algorithm seed = c.getAlgorithm("SEED");
			byte[] encData = seed.encrypt_b64eOut(encBytes, m_Key, m_Iv);
			
			WSSecPacket secp = new WSSecPacket();
			secp.phase = "data";
			secp.spd = new String(encData);
			
			byte[] sspdBytes = new WSSecPacketDocument().toSspd(secp);
			dos.writeInt(sspdBytes.length);
			dos.write(sspdBytes);
			dos.flush();

			// Blocks until the server's length prefix arrives.
			byte[] recvBytes = new byte[dis.readInt()];
			
			read(dis, recvBytes);
			
			WSSecPacket recvSecp = new WSSecPacketDocument().fromSspd(recvBytes);
			Crypto recvCrypto = Crypto.getInstance();
			LogM.d("[WSTCPClient]","sendData() SEED 2");
			byte[] decBytes = recvCrypto.getAlgorithm("SEED").decrypt_b64eIn(recvSecp.spd.getBytes(), m_Key, m_Iv);
			
			return new String(decBytes);
		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Like sendData, but writes only and leaves any reply for readData.
	 */
	public void writeData(String data) {
		try {
			byte[] encBytes = data.getBytes();
			
			Crypto c = Crypto.getInstance();
			LogM.d("[SEED]","[WSTCPClient] writeData() 1");
			Algorithm seed = c.getAlgorithm("SEED");
			byte[] encData = seed.encrypt_b64eOut(encBytes, m_Key, m_Iv);
			
			WSSecPacket secp = new WSSecPacket();
			secp.phase = "data";
			secp.spd = new String(encData);
			
			byte[] sspdBytes = new WSSecPacketDocument().toSspd(secp);
			dos.writeInt(sspdBytes.length);
			dos.write(sspdBytes);
			dos.flush();
			
			
		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so no throws clause is required;
		// the cast is erased, so the original exception is thrown unchanged. The RuntimeException
		// return type lets callers write throw sneakyThrow(ex) so the compiler sees the path end.
		throw (T) thrown;
	}

}
