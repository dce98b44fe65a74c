package eldelor.jce.provider.pkcs;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DEROctetString;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.pkcs.EncryptedPrivateKeyInfo;
import com.eldelor.asn1.pkcs.EncryptionScheme;
import com.eldelor.asn1.pkcs.KeyDerivationFunc;
import com.eldelor.asn1.pkcs.PBEParameter;
import com.eldelor.asn1.pkcs.PBES2Parameters;
import com.eldelor.asn1.pkcs.PBKDF2Params;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.util.ASN1Dump;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x9.X9ObjectIdentifiers;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import eldelor.jce.crypto.common.PBEParametersGenerator;
import eldelor.jce.crypto.digests.GeneralEldeLorDigest;
import eldelor.jce.crypto.digests.MD5EldeLorDigest;
import eldelor.jce.crypto.digests.SHA1EldeLorDigest;
import eldelor.jce.crypto.engines.ARIACipherEngine;
import eldelor.jce.crypto.engines.DESCipherEngine;
import eldelor.jce.crypto.engines.DESedeCipherEngine;
import eldelor.jce.crypto.engines.SEEDCipherEngine;
import eldelor.jce.crypto.generators.PKCS5S1ParametersGenerator;
import eldelor.jce.crypto.generators.PKCS5S2ParametersGenerator;
import eldelor.jce.crypto.modes.CBCBlockCipher;
import eldelor.jce.crypto.modes.CBCBlockCipherBack;
import eldelor.jce.crypto.paddings.PaddedBufferedBlockCipher;
import eldelor.jce.crypto.params.KeyParameterWithIV;
import eldelor.jce.provider.keystore.PKCS12KeyStore;

public class PKCS5 {

	private static final ASN1ObjectIdentifier KCDSAtempOID = new ASN1ObjectIdentifier("1.2.410.200004.1.4.12");						// 임시 OID - SEED 계열로 처리

	public static final ASN1ObjectIdentifier		DESV1					= PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC;
	public static final ASN1ObjectIdentifier		DESedeV2				= PKCSObjectIdentifiers.des_EDE3_CBC;

	public static final ASN1ObjectIdentifier		SEEDV1					= KISAObjectIdentifiers.seedCBCWithSHA1;
	public static final ASN1ObjectIdentifier		SEEDV2					= KISAObjectIdentifiers.seedCBC;

	public static final ASN1ObjectIdentifier		ARIACBC					= KISAObjectIdentifiers.ariaCBC;

	/**
	 *** PKCS5 PKCS5S1 알고리즘으로 PrivateKeyInfo 복호화
	 */
	@SuppressWarnings("deprecation")
	private static byte[] DecryptPrivateKeyInfo_PKCS5S1( EncryptedPrivateKeyInfo encryptedPrivateKeyInfo, ASN1ObjectIdentifier algorithmOID, char[] password ) throws IOException {

		byte[] privateKeyInfoValue = null;
		PaddedBufferedBlockCipher cipher = null;

		int keySize = 0;
		int iVSize = 0;


		// cipher start -- get cipher object
		if(algorithmOID.equals(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC)){ //keysize : 64bit, IVsize : 64bit
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESCipherEngine()));
			keySize = 64; iVSize	= 64;
		}else if(algorithmOID.equals(KISAObjectIdentifiers.seedCBCWithSHA1) || algorithmOID.equals(KCDSAtempOID) ){ //keysize : 128bit, IVsize : 128bit
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDCipherEngine()));
			keySize = 128; iVSize	= 128;
		}else if(algorithmOID.equals(KISAObjectIdentifiers.seedCBC)){ //--backport SEED keysize : 128bit, IVsize : 128bit
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipherBack(new SEEDCipherEngine()));
			keySize = 128; iVSize	= 128;
		}else if (algorithmOID.equals(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC)){	//keysize : 64bit, IVsize : 64bit
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESCipherEngine()));
			keySize = 64; iVSize	= 64;
		}
		// cipher end

		try {

			byte[] data = encryptedPrivateKeyInfo.getEncryptedData();
			PBEParameter	params	 		= PBEParameter.getInstance(encryptedPrivateKeyInfo.getEncryptionAlgorithm().getParameters()); //asn.1 저장되어 있던 parameter 받아옴
			byte[]			salt	 		= params.getSalt();
			int				iterationCount	= params.getIterationCount().intValue();

			// PKCS12 프로토콜로 encode 된 data 는 아래 블럭에서 복호화
			if(algorithmOID.equals(KCDSAtempOID))	{
				privateKeyInfoValue = PKCS12KeyStore.decryptData( salt, iterationCount, data, password );

			} else {
				// 순수 PKCS5 프로토콜로 encode 된 data 는 아래 블럭에서 복호화
				GeneralEldeLorDigest digest;
				if ( algorithmOID.equals( PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC ) )
					digest = new MD5EldeLorDigest(); //MD5
				else
					digest = new SHA1EldeLorDigest(); //SHA1
				PKCS5S1ParametersGenerator generator = new PKCS5S1ParametersGenerator(digest);
				generator.init(PBEParametersGenerator.PKCS5PassToBytes(password), salt, iterationCount);

				cipher.init(false, generator.generateDerivedParameters(keySize, iVSize));
				byte[] cipherText = new byte[cipher.getOutputSize(data.length)];
				int oLen = cipher.calcBytes(data, 0, data.length, cipherText,	0);
				oLen 	+= cipher.doFinal(cipherText, oLen);
				privateKeyInfoValue = new byte[oLen];
				System.arraycopy(cipherText, 0, privateKeyInfoValue, 0, oLen);
			}

		} catch (Exception e) {
			throw new IOException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) PKCS5S1 Decoding failed. : ")));
		}
		return privateKeyInfoValue;
	}


	/**
	 *** PKCS5 PKCS5S2 알고리즘으로 PrivateKeyInfo 복호화
	 */
	private static byte[] DecryptPrivateKeyInfo_PKCS5S2( EncryptedPrivateKeyInfo encryptedPrivateKeyInfo, ASN1ObjectIdentifier algorithmOID, char[] password ) throws IOException {

		byte[] privateKeyInfoValue = null;

		PaddedBufferedBlockCipher		cipher				= null;
		PBKDF2Params 					PBKDF2Param 		= null;
		PBES2Parameters 				enPBES2Params 		= null;
		EncryptionScheme 				encryptionScheme 	= null;

		int keySize ;
		try{

			byte[] 				data				= encryptedPrivateKeyInfo.getEncryptedData();
			enPBES2Params 		= PBES2Parameters.getInstance(encryptedPrivateKeyInfo.getEncryptionAlgorithm().getParameters()); //asn.1 저장되어 있던 parameter 받아옴
			PBKDF2Param 		= PBKDF2Params.getInstance	 (enPBES2Params.getKeyDerivationFunc().getParameters());
			byte[]				salt				= PBKDF2Param.getSalt();
			int					iteration			= PBKDF2Param.getIterationCount().intValue();
			boolean isKeyLength = true;
			try{
				keySize			= PBKDF2Param.getKeyLength().intValue() * 8; //디버깅 결과 bytes 단위 bits 단위로 계산
			}catch(NullPointerException e){ //keyLength is optional
				isKeyLength = false;
				keySize = 0;
			}
			encryptionScheme 	= enPBES2Params.getEncryptionScheme();


			if(encryptionScheme.getAlgorithm().equals(PKCSObjectIdentifiers.des_EDE3_CBC)){ //keysize : 192bit, IVsize  : 64bit
				cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeCipherEngine()));
				if(!isKeyLength) keySize = 192;
			}else if(encryptionScheme.getAlgorithm().equals(//keysize : 128bit, IVsize : 128bit
						KISAObjectIdentifiers.seedCBC) ||
					 encryptionScheme.getAlgorithm().equals(
					 KCDSAtempOID)
					){
				cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDCipherEngine()));
				if(!isKeyLength) keySize = 128;
			}
			else if(encryptionScheme.getAlgorithm().equals(//keysize : 128bit, IVsize  : 128bit
						KISAObjectIdentifiers.ariaCBC)
						||
					encryptionScheme.getAlgorithm().equals(
					KCDSAtempOID)
						){
				cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new ARIACipherEngine()));
				if(!isKeyLength) keySize = 128;

			}else
				throw new Exception("unsupporting Encryption Scheme Algorithm");

			ASN1OctetString IVd = ASN1OctetString.getInstance(encryptionScheme.getObject());
			byte[] IV	 		 = IVd.getOctets();

			// 순수 PKCS5 프로토콜로 encode 된 data 는 아래 블럭에서 복호화
			PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
			generator.init( PBEParametersGenerator.PKCS5PassToBytes(password), salt , iteration);
			KeyParameterWithIV parameterIV = new KeyParameterWithIV(generator.generateDerivedParameters(keySize) , IV );

			cipher.init(false, parameterIV);
			byte[] cipherText = new byte[cipher.getOutputSize(data.length)];
			int oLen	 = cipher.calcBytes(data, 0, data.length, cipherText, 0);
			 oLen 	+= cipher.doFinal(cipherText, oLen);
			privateKeyInfoValue = new byte[oLen];
			System.arraycopy(cipherText,0,privateKeyInfoValue,0,oLen);

		}catch (Exception e){
			KCaseLogging.print(e);
			throw new IOException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) PKCS5 : PKCS5S2 Decoding failed. : ")));
		}

		return privateKeyInfoValue;

	}

	/**
	 * PKCS5 decode
	 *
	 * @param inputStream PKCS5 format 의 EncryptedPrivateKeyInfo 의 inputstream
	 * @param key 복호화 passwd
	 * @param outputStream 복호화된 값 output
	 */
	public static void PKCS5Decode(
			InputStream inputStream,
			char[] key,
			OutputStream outputStream) {
		try {
			outputStream.write(getDecryptedPrivateKey(inputStream, key));
		} catch ( IOException e) {
			throw sneakyThrow(e);
		}
	}



	/**
	 * PKCS5 decode to private key
	 *
	 * @param inputStream PKCS5 format 의 EncryptedPrivateKeyInfo 의 inputstream
	 * @param key 복호화 passwd
	 *
	 */
	public static PrivateKey PKCS5DecodeForPrivateKey(
			InputStream inputStream,
			char[] key) throws IOException {

		return byteArrayToPrivateKey(getDecryptedPrivateKeyInfo(inputStream, key));

	}

	/**
	 * PKCS5 decode to private key
	 *
	 * @param inputStream PKCS5 format 의 EncryptedPrivateKeyInfo 의 inputstream
	 * @param key 복호화 passwd
	 *
	 */
	public static PrivateKey PKCS5DecodeForPrivateKey(
			InputStream inputStream,
			char[] key,
			String provider) throws IOException{

		return PKCS5DecodeForPrivateKey(inputStream, key);
	}

	/**
	 * PKCS5 PKCS5DecodeForPrivateKeyInfo
	 *
	 * @param inputStream PKCS5 format 의 EncryptedPrivateKeyInfo 의 inputstream
	 * @param key 복호화 passwd
	 * @param outputStream 복호화된 값 output
	 */
	public static void PKCS5DecodeForPrivateKeyInfo(
			InputStream inputStream,
			char[] key,
			OutputStream outputStream) throws IOException {

		 outputStream.write(getDecryptedPrivateKeyInfo(inputStream, key));
	}

	/**
	 * PKCS5S1 알고리즘으로 데이터 암호화
	 */
	public static void PKCS5S1Encode(
			ASN1ObjectIdentifier algorithmOID,
			char[] key,
			byte[] salt,
			int iteration,
			byte[] data,
			OutputStream out)
			throws IOException {

		// set cipher & keySize , IVsize
		PaddedBufferedBlockCipher cipher ;
		int keySize = 128;
		int ivSize = 0;

		if(algorithmOID.equals(DESV1)){ //keysize : 64bit; IVsize : 64bit
			cipher = new PaddedBufferedBlockCipher( new CBCBlockCipher(new DESCipherEngine()));
			keySize = 64; ivSize = 64;
		}else if(algorithmOID.equals(SEEDV1)){ //keysize : 128bit; IVsize : 128bit
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDCipherEngine()));
			keySize = 128; ivSize = 128;
		} else{
			throw new IOException("(EldeLor) No supported cipher algorithmOID!!!");
		}

		// PKCS5 encode 시작
		// pkcs5 알고리즘에 비밀번호 적용하여 CipherParameters 구함
		PKCS5S1ParametersGenerator generator = new PKCS5S1ParametersGenerator( new SHA1EldeLorDigest() );
		generator.init(PBEParametersGenerator.PKCS5PassToBytes(key), salt, iteration);

		cipher.init(true, generator.generateDerivedParameters(keySize,ivSize));

		byte[] cipherText = null;
		try{

			// PKCS5 encode (데이터 암호화)
			cipherText = new byte[cipher.getOutputSize(data.length)];
			int oLen = cipher.calcBytes(data, 0, data.length, cipherText, 0);
			cipher.doFinal(cipherText, oLen);
		}catch(Exception e){
			KCaseLogging.print(e);
			throw new IOException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) PKCS5S1 Encrypted failed.     ")));
		}

		// asn.1 encoding
		try{

			// PKCS5 parameter create!
			PBEParameter parameter = new PBEParameter(salt, iteration );
			AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(algorithmOID, parameter );

			EncryptedPrivateKeyInfo encInfo = new EncryptedPrivateKeyInfo( algorithmIdentifier, cipherText);
			out.write(encInfo.getEncoded());

		}catch(Exception e){
			KCaseLogging.print(e);
			throw new IOException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) PKCS5 : PKCS5S1 Encoding failed.    ")));
		}

	}


	/**
	 * PKCS5S2 알고리즘으로 데이터 암호화
	 */
	public static void PKCS5S2Encode(
			ASN1ObjectIdentifier algorithmOID,
			char[] key,
			byte[] salt,
			int iteration,
			byte[] data,
			OutputStream out)
			throws IOException {

		// set cipher & keySize, & IVSize
		PaddedBufferedBlockCipher cipher = null;
		int keySize = 128;
		int ivSize 	= 128;


		if(algorithmOID.equals(DESedeV2)){ //keySize : 192bit IVsize : 64bit
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeCipherEngine()));
			keySize = 192; ivSize = 64;
		}else if(algorithmOID.equals(SEEDV2)) { //keySize : 128bit IVsize : 128bit
			KCaseLogging.println("KISAObjectIdentifiers.seedCBC");
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDCipherEngine()));
		} else if(algorithmOID.equals(ARIACBC)){ //keySize : 128bit IVsize : 128bit
			KCaseLogging.println("KISAObjectIdentifiers.seedCBC");
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new ARIACipherEngine()));
		} else{
			throw new IOException("(EldeLor) No supported cipher algorithmOID!!!");
		}

		// start encode
		// pkcs5 알고리즘에 비밀번호 적용하여 CipherParameters(암호화에 사용될 키) 구함
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator( );
		generator.init(PBEParametersGenerator.PKCS5PassToBytes(key), salt, iteration);
		KeyParameterWithIV parameterWithIV = (KeyParameterWithIV)generator.generateDerivedParameters(keySize,ivSize);

		byte[] iv = parameterWithIV.getIV(); //KeyParameterWithIV
		cipher.init(true, parameterWithIV);

		// 데이터 암호화
		byte[] cipherText = null;
		try{
			cipherText = new byte[cipher.getOutputSize(data.length)];
			int oLen = cipher.calcBytes(data, 0, data.length, cipherText, 0);
			cipher.doFinal(cipherText, oLen);
		}catch(Exception e){
			KCaseLogging.print(e);
			throw new IOException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) PKCS5S2 Encrypted failed.    ")));
		}

		// asn.1 encoding
		try{

			// PKCS5 parameter create!
			// keyDerivationFunc
			ASN1EncodableVector pBKDF2Params = new ASN1EncodableVector();
			pBKDF2Params.add(new DEROctetString(salt)); //salt
			pBKDF2Params.add(new DERInteger(new BigInteger(Integer.toString(iteration)))); //interationCount
			pBKDF2Params.add(new DERInteger(new BigInteger(Integer.toString(keySize / 8)))); //keyLength

			PBKDF2Params pbkdf2Params = new PBKDF2Params(new DERSequence(pBKDF2Params));
			KeyDerivationFunc keyDerivationFunc = new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, pbkdf2Params);

			// encryptionScheme
			EncryptionScheme encryptionScheme = new EncryptionScheme(algorithmOID, new DEROctetString(iv));

			// pbes2Params
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(keyDerivationFunc);
			v.add(encryptionScheme);
			PBES2Parameters pbes2Params = new PBES2Parameters(new DERSequence(v));


			AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, pbes2Params );
			EncryptedPrivateKeyInfo encInfo = new EncryptedPrivateKeyInfo( algorithmIdentifier, cipherText);
			out.write(encInfo.getEncoded());

		}catch(Exception e){
			KCaseLogging.print(e);
			throw new IOException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) PKCS5 : PKCS5S2 Encoding failed.    ")));
		}

	}


	public static PrivateKey byteArrayToPrivateKey(byte[] pkcs8data) throws IOException {
		PrivateKeyInfo pki = PrivateKeyInfo.getInstance(pkcs8data);
		AlgorithmIdentifier algid = pki.getAlgorithmId();
		try {
			KeyFactory factory = getKeyFactory(algid);
			PKCS8EncodedKeySpec p8 = new PKCS8EncodedKeySpec(pkcs8data);
			PrivateKey pk = factory.generatePrivate(p8);
			KCaseLogging.println("DEREncodable : \n" + ASN1Dump.dumpAsString(p8));
			return pk;
		} catch (Exception e) {
			KCaseLogging.print(e);
			throw new IOException(e.getMessage());
		}
	}

	//**************************** private method
	/**
	 * inputstream 에서 읽은 데이터를 UCF 구조의 EncryptedPrivateKeyInfo 로
	 * 변환하여 암호 알고리즘을 판별한 후 복호화 한다.
	 *
	 * @param stream - encoding 된 inputstream
	 *
	 * @param passwd - 암호체크를 위한 문자열
	 *
	 * @return 복호화된 값
	 *
	 * @exception IOException
	 */
	@SuppressWarnings("deprecation")
	private static byte[] getDecryptedPrivateKey(InputStream stream, char[] passwd )	throws IOException{

		EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = null;
		ASN1InputStream 		derInputStream			= new ASN1InputStream(stream); // Encoding 된 inputstream

		// get EncryptedPrivateKeyInfo
		try{
			encryptedPrivateKeyInfo = EncryptedPrivateKeyInfo.getInstance(derInputStream.readObject());

		}catch(Exception e){
			throw new IOException("(EldeLor) PKCS5 Decoding failed. : " + e.toString());
		}finally{
			stream.close();
		}

		// PKCS5S1 , PKCS5S2 서브타입 판별
		ASN1ObjectIdentifier algorithmOID	= encryptedPrivateKeyInfo.getEncryptionAlgorithm().getAlgorithm(); //get algorithmOID
		boolean isPKCS5S2;

		if(algorithmOID.equals(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC)		||
		   algorithmOID.equals(KISAObjectIdentifiers.seedCBCWithSHA1)			||
		   algorithmOID.equals(KCDSAtempOID)									||
		   algorithmOID.equals(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC)		||
		   algorithmOID.equals(KISAObjectIdentifiers.seedCBC)
		  ){  //account PKCS5S1 서브타입
			 isPKCS5S2 = false;

		}else if(algorithmOID.equals(PKCSObjectIdentifiers.id_PBES2)){ //account PKCS5S2 서브타입
			isPKCS5S2 = true;

		}else{ // 서브타입이 지원되지 않는 타입이므로 에러처리
			throw new IOException("(EldeLor) Not Supported Algorithm name : " + algorithmOID.toString());
		}

		// 판별된 서브타입별 복호화 시작
		PrivateKeyInfo privateKeyInfo ;
		if(isPKCS5S2){ // PKCS5S2 복호화
			privateKeyInfo = PrivateKeyInfo.getInstance(DecryptPrivateKeyInfo_PKCS5S2( encryptedPrivateKeyInfo, algorithmOID, passwd));

		}else{//PKCS5S1 복호화
			 privateKeyInfo = PrivateKeyInfo.getInstance(DecryptPrivateKeyInfo_PKCS5S1( encryptedPrivateKeyInfo, algorithmOID, passwd));
		}


		return privateKeyInfo.getPrivateKey().getEncoded();
	}

	/**
	 * inputstream 에서 읽은 데이터를 UCF 구조의 EncryptedPrivateKeyInfo 로
	 * 변환하여 암호 알고리즘을 판별한 후 복호화 한다.
	 *
	 * @param stream - encoding 된 inputstream
	 *
	 * @param passwd - 암호체크를 위한 문자열
	 *
	 * @return 복호화된 값
	 *
	 * @exception IOException
	 */
	@SuppressWarnings("deprecation")
	private static byte[] getDecryptedPrivateKeyInfo(InputStream stream, char[] passwd )	throws IOException{

		EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = null;
		ASN1InputStream 		derInputStream			= new ASN1InputStream(stream); // Encoding 된 inputstream

		// get EncryptedPrivateKeyInfo
		try{
			encryptedPrivateKeyInfo = EncryptedPrivateKeyInfo.getInstance(derInputStream.readObject());

		}catch(Exception e){
			KCaseLogging.print(e);
			throw new IOException("(EldeLor) PKCS5 Decoding failed. : " + e.toString());
		}finally{
			stream.close();
		}

		// PKCS5S1 , PKCS5S2 서브타입 판별
		ASN1ObjectIdentifier algorithmOID	= encryptedPrivateKeyInfo.getEncryptionAlgorithm().getAlgorithm(); //get algorithmOID
		boolean isPKCS5S2 					= false;
		boolean isSeed128					= false;

		// 지원되는 PKCS5S1,S2 타입 1. DES(v1) 2. DESede(v2) 3. SEED(v1) 4. SEED(v2)
		if(algorithmOID.equals(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC)		||
		   algorithmOID.equals(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC)		||
		   algorithmOID.equals(KISAObjectIdentifiers.seedCBCWithSHA1)			||
		   algorithmOID.equals(KCDSAtempOID)
		  ){  //account PKCS5S1 서브타입
			isPKCS5S2 = false;

		}else if(algorithmOID.equals(KISAObjectIdentifiers.seedCBC)){ //account PKCS5S1 서브타입
			isPKCS5S2 = false;
			isSeed128 = true;

		}else if(algorithmOID.equals(PKCSObjectIdentifiers.id_PBES2)){ //account PKCS5S2 서브타입
			isPKCS5S2 = true;

		}else{ // 서브타입이 지원되지 않는 타입이므로 에러처리
			throw new IOException("(EldeLor) Not Supported Algorithm name : " + algorithmOID.toString());
		}

		// 판별된 서브타입별 복호화 시작
		byte[] encodedInfo ;
		if(isPKCS5S2){ // PKCS5S2 복호화
			 encodedInfo = DecryptPrivateKeyInfo_PKCS5S2( encryptedPrivateKeyInfo, algorithmOID, passwd);

		}else{//PKCS5S1 복호화
			try{
				encodedInfo = DecryptPrivateKeyInfo_PKCS5S1( encryptedPrivateKeyInfo, algorithmOID, passwd);
				if(isSeed128){
					// 구조 검증 후 마지막 바이트 값만큼 남은 패딩 제거
					PrivateKeyInfo.getInstance(encodedInfo);
					byte[] changedEncoding = encodedInfo;
					byte onlyOne = changedEncoding[changedEncoding.length-1];
					byte[] newEncoding = new byte[changedEncoding.length - onlyOne];
					if(changedEncoding.length > newEncoding.length){
						System.arraycopy(changedEncoding, 0, newEncoding, 0, newEncoding.length);
						encodedInfo = newEncoding;
					}
				}
			}catch (Exception e){
				throw new IOException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) PKCS5S1 Decoding failed. : ")));
			}
		}
		return encodedInfo;

	}

	@SuppressWarnings("deprecation")
	private static KeyFactory getKeyFactory(AlgorithmIdentifier algorithmIdentifier) throws NoSuchAlgorithmException, NoSuchProviderException {
		String algorithm;

		if (algorithmIdentifier.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
			algorithm = "RSA";
		} else if (algorithmIdentifier.getAlgorithm().equals(X9ObjectIdentifiers.id_dsa)) {
			algorithm = "DSA";
		} else if (algorithmIdentifier.getAlgorithm().equals(KISAObjectIdentifiers.kcdsa) || algorithmIdentifier.getAlgorithm().equals(KISAObjectIdentifiers.kcdsa1)) { // KCDSA OID
			return KeyFactory.getInstance("KCDSA", "Eldelor");
		} else if (algorithmIdentifier.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
			algorithm = "ECDSA";
		} else {
			throw new RuntimeException("(EldeLor) algorithm identifier in key not recognised");
		}

		return KeyFactory.getInstance(algorithm, "Eldelor");
	}

	/**
	 * privateKeyInfo[ver/algorithmIdentifier/privateKey] 암호화를 위해 privateKey만 추출하여 다시 encoding하여 return
	 * privateKeyInfo 값에 대해 decoding하기 때문에 privateKeyInfo format이 다르면 error발생 ex)privateKey only 넣으면 안됨.
	 *
	 * @param byte[] : privateKeyInfo value
	 *
	 * @return byte : privateKey value
	 */
	public static byte[] privateKeyInfoDecodeValue(byte[] value) throws IOException{

		try {
			ASN1Sequence analyticValue = ASN1Sequence.getInstance(value);
			PrivateKeyInfo tempPrivateKeyInfo = new PrivateKeyInfo(analyticValue);

			return tempPrivateKeyInfo.getPrivateKey().getEncoded();
		} catch (Exception e) {
			KCaseLogging.print(e);
			throw new IOException("(EldeLor) PKCS5 : privateKeyInfo Decode Error");
		}

	}

	/**
	 * privateKey [privatekey])를 privateKeyInfo[ver/algorithmIdentifier/privateKey]로 encoding
	 *
	 * @param byte[] : privateKey value.
	 * @return byte : privateKeyInfo value
	 */
	public static byte[] privateKeyInfoEncodeValue(byte[] value){

		try {
			AlgorithmIdentifier algoId = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, null);
			ASN1Sequence privateKey = ASN1Sequence.getInstance(value);
			PrivateKeyInfo tempPrivateKeyInfo = new PrivateKeyInfo(algoId, privateKey);

			return tempPrivateKeyInfo.getEncoded();
		} catch (Exception e) {
			KCaseLogging.print(e);
			throw sneakyThrow(new IOException("(EldeLor) PKCS5 : privateKeyInfo Encoding Error"));
		}
	}

	// checked exception 을 선언 없이 그대로 던진다
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


}
