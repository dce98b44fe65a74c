package com.belnelor.truemessage;

import com.belnelor.ixSmart.cryptolite.digest.SHA256Digest;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;
import com.belnelor.ixSmart.util.HexUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * 키관련 보안 메시지 프로토콜<br>
 * STANDALONE 모드와 INCA E2E 모드로 작동한다.<br>
 */
public class IxTrueMessage {
  public static final int OPMODE_STANDALONE = 0;
  public static final int OPMODE_INCA_E2E = 1;

  final private int blockSize = 32;

  private byte[] key;
  private CryptoBuffer buffer;
  private final int opmode;
  private INCAServerKey serverKey;

  /**
   * 키데이터를 프로토콜에 전송하기 위한 객체<br>
   * standalone form으로 프로토콜을 구축함
   */
  public IxTrueMessage(int opmode) {
    this.opmode = opmode;
    buffer = new CryptoBuffer();
  }

  /**
   * 키데이터를 프로토콜에 전송하기 위한 객체<br>
   * E2E form으로 프로토콜을 구축함
   *
   * @param serverkey
   */
  public IxTrueMessage(int opmode, String serverkey) throws CryptoOperationException, InvaildServerKeyException {
    this(opmode);
    this.serverKey = new INCAServerKey(serverkey);
  }

  /**
   * active-key를 IX SMART Server Key로 암호화하여 전송가능한 키 데이터로 만듬<br>
   * E2E 모드에서만 사용된다.
   */
  private String encryptKeyForServer() {
    byte[] encrypted_active;
    try {
      encrypted_active = serverKey.encrypt(key);
    } catch (CryptoNotInitialize e) {
      return null;
    } catch (InvalidPublicKey e) {
      return null;
    } catch (CryptoException e) {
      return null;
    } catch (InvalidKeyException e) {
      return null;
    } catch (NoSuchAlgorithmException e) {
      return null;
    } catch (IllegalBlockSizeException e) {
      return null;
    } catch (ShortBufferException e) {
      return null;
    } catch (BadPaddingException e) {
      return null;
    }
    return HexUtils.toHexString(encrypted_active);

  }

  /**
   * IX SMART Server 키가 유효검사<br>
   *
   * @param _server_key
   * @throws CryptoOperationException
   * @throws InvaildServerKeyException
   */
  public static void validateServerKey(String _server_key) throws CryptoOperationException, InvaildServerKeyException {
    new INCAServerKey(_server_key);
  }

  /**
   * 사용자 정의 정보를 실제로 전송할 형태로 만듬<br>
   * 이 메소드를 이용해서 만들어진 값은 암호화 되어 있으므로게 별도의 암호화 과정이 필요 없음
   */
  public String build() {
    return HexUtils.toHexString(buffer.getKeyData());
  }

  /**
   * 이 객체가 기반한 메시지 모드에 대한 키만을 전송가능한 형태로 만듬<br>
   * STANDALONE 모드에서는 버퍼의 키를 그대로 반환하고, <br>
   * E2E 모드에서는 {@link #encryptKeyForServer()} 메소드의 결과를 반환한다.<br>
   */
  public String buildKey() {
    if (OPMODE_INCA_E2E == opmode) {
      return encryptKeyForServer();
    } else {
      return HexUtils.toHexString(buffer.getKey());
    }
  }

  /**
   * 마지막에 삽입한 데이터를 삭제
   */
  public void delete() {
    buffer.removeLastBlock();
  }

  /**
   * 새로운 키를 생성한다.<br>
   * E2E 모드에서 서버키가 없거나 키 설정에 실패하면 false를 반환한다.
   */
  public boolean genKey() {
    byte[] _key = new byte[blockSize];
    byte[] _genkey;

    final int keyNum = 256;
    final SecureRandom RAND = new SecureRandom();
    RAND.nextBytes(_key);

    if (OPMODE_INCA_E2E == opmode) {
      if (null == serverKey)
        return false;

      _genkey = new byte[blockSize * 2];
      System.arraycopy(serverKey.getSalt(), 0, _genkey, 0, serverKey.getSalt().length);
      System.arraycopy(_key, 0, _genkey, serverKey.getSalt().length, blockSize);

      for (int i = 0; i < keyNum; i++)
        _genkey = SHA256Digest.encode(_genkey);

      this.key = _key;
    } else {
      for (int i = 0; i < keyNum; i++)
        _key = SHA256Digest.encode(_key);

      _genkey = _key;
    }

    try {
      buffer.setKey(_genkey);
    } catch (InvalidKeyException e) {
      return false;
    }
    return true;
  }

  /**
   * 키 데이터를 저장할 버퍼 가져옴
   */
  public CryptoBuffer getDataBuffer() {
    return buffer;
  }

  /**
   * 현재 메시지가 작동되는 방식(STANDALONE 혹은 E2E)을 반환함
   */
  public int getOpmode() {
    return opmode;
  }

  /**
   * 설정한 데이터를 하나 추가
   * 
   * @param data
   */
  public void insertKey(String data) {
    buffer.addKey(data);
  }

  /**
   * 설정한 데이터를 하나 추가
   *
   * @param data
   */
  public void insertKey(byte[] data) {
    buffer.addKey(data);
  }

  /**
   * 버퍼에 추가된 모든 데이터를 삭제<br>
   * 단, 키와 서버키는 변경되지 않는다.
   */
  public void reset() {
    buffer.clear();
  }

}
