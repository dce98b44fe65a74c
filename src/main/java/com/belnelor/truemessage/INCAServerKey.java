/*
 * Decodes a hex server-key string into a salt and an RSA public key, then RSA-encrypts data to
 * that key. The first 32 hex characters give a 16-byte IV, and the rest is ciphertext. That
 * ciphertext is decrypted by the native engine when it is available, or otherwise by a CipherBase
 * fallback built from an ARIA key. The decrypted text holds 64 hex characters that become a
 * 32-byte salt, followed by a Base64 X.509 public key. Both fields are set only in the
 * constructor, and any decoding failure aborts it with an exception.
 */
package com.belnelor.truemessage;

import com.inca.npcrypto.ARIAKey;
import com.belnelor.ijcommon.cipher.CipherBase;
import com.belnelor.ixSmart.cryptolite.engine.BelnelorCrypto;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;
import com.belnelor.ixSmart.util.Base64;
import com.belnelor.ixSmart.util.HexUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * INCA E2E를 연동할때 서버의 공개키를 저장하고 있는 객체
 */
public class INCAServerKey {
  // server public key
  private PublicKey serverPublicKey = null;

  private byte[] salt = null;

  public INCAServerKey(String serverKey) throws CryptoOperationException, InvaildServerKeyException {
    String plain;
    byte[] plainData = null;

    // Even length keeps hex pairs whole, and the 32-character minimum covers the IV, so a
    // 32-character string leaves an empty ciphertext.
    if ((null == serverKey) || (32 > serverKey.length()) || ((serverKey.length() % 2) != 0))
      throw new InvaildServerKeyException("");

    byte[] IV = HexUtils.toByteArray(serverKey.substring(0, 32));
    if (null == IV)
      throw new InvaildServerKeyException("IV is not hex-string");

    byte[] keySeed = new byte[]{};

    byte[] encryptedServerPublicKey = HexUtils.toByteArray(serverKey.substring(32));
    if (null == encryptedServerPublicKey)
      throw new InvaildServerKeyException("invaild encrypted key");

    if (BelnelorCrypto.isAvailable()) {
      try {
        new BelnelorCrypto();
        plainData = BelnelorCrypto.decrypt(encryptedServerPublicKey, keySeed, IV);
      } catch (CryptoNotInitialize e) {
        throw new CryptoOperationException();
      } catch (CryptoException e) {
        throw new CryptoOperationException();
      }
    } else { //AriaProcess
      try {
        ARIAKey key = BelnelorCrypto.getAriaKey(keySeed, IV);
        byte[] _key = key._key;
        byte[] _iv = key._iv;
        CipherBase cipher = CipherBase.getInstance(4, 2, 6);
        cipher.setIv("",_iv);
        cipher.initKey(2, _key);
        plainData = cipher.doFinal(encryptedServerPublicKey);
        // This exception is caught by the generic handler below and rethrown with the same
        // message; only CryptoException becomes CryptoOperationException.
        if (plainData == null)
          throw new InvaildServerKeyException("decryption is fail");
      } catch (CryptoException e) {
        throw new CryptoOperationException();
      } catch (Exception e) {
        throw new InvaildServerKeyException("decryption is fail");
      }
    }

    // Bytes are read in the platform default charset, and the salt and key parsers both work on
    // this same text.
    plain = new String(plainData);

    // salt
    salt = INCAServerKey.permuteKey(plain);

    // get public key
    serverPublicKey = INCAServerKey.parsePublicKey(plain);
  }

  private static PublicKey parsePublicKey(String plain) throws InvaildServerKeyException {
    // Skips the 64 hex characters used for the salt, and removes line breaks and the end marker
    // before Base64 decoding.
    String keydata = plain.substring(64);
    keydata = keydata.trim();
    keydata = keydata.replace("\r", "");
    keydata = keydata.replace("\n", "");
    keydata = keydata.replace("", "");
    keydata = keydata.replace("-----END PUBLIC KEY-----", "");
    byte[] publicKeybuf;
    try {
      publicKeybuf = Base64.decode(keydata);
    } catch (Exception e1) {
      throw new InvaildServerKeyException("");
    }

    try {
      X509EncodedKeySpec pub = new X509EncodedKeySpec(publicKeybuf);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");

      // Every failure while building the key is reported as InvaildServerKeyException.
      return keyFactory.generatePublic(pub);
    } catch (NoSuchAlgorithmException e) {
      throw new InvaildServerKeyException("");
    } catch (InvalidKeySpecException e) {
      throw new InvaildServerKeyException("");
    } catch (Exception e) {
      throw new InvaildServerKeyException("");
    }
  }

  private static byte[] permuteKey(String plain) throws InvaildServerKeyException {
    byte[] salt;
    byte[] byteKey;

    byteKey = HexUtils.toByteArray(plain.substring(0, 64));
    if (null == byteKey)
      throw new InvaildServerKeyException("");

    // 앞 32바이트의 각 값으로 위치를 골라 32바이트 salt를 만든다
    salt = new byte[32];
    for (int i = 0; i < 32; i++) {
      // Each byte picks a position in 0..31, so salt bytes may repeat: if byteKey[0] is 0x45 (69),
      // then 69 % 32 = 5 and salt[0] becomes byteKey[5].
      salt[i] = byteKey[(Math.abs((byteKey[i] & 0xff) % 32))];
    }

    return salt;
  }

  public byte[] encrypt(byte[] data) throws CryptoException, CryptoNotInitialize, InvalidPublicKey, InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, ShortBufferException {
    new BelnelorCrypto();
    byte[] encData;
    if(BelnelorCrypto.isAvailable()) {
      // The cast holds because parsePublicKey builds the key with an RSA KeyFactory.
      encData = BelnelorCrypto.encryptRsa(data, ((RSAPublicKey)serverPublicKey));
    }else{
      CipherBase cipher = CipherBase.getInstance(1, 1, 9);
      cipher.initPublicKey(1, serverPublicKey);
      encData = cipher.doFinal(data);
    }
    return encData;
  }

  public byte[] getSalt() {
    // Returns the internal array, so callers share it.
    return salt;
  }
}
