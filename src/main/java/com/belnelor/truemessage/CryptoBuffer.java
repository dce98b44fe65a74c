package com.belnelor.truemessage;

import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 암복호화를 위한 모든 데이터를 담고 있는 객체<br>
 * 키관련 메시지 송수신시 <code>CryptoBuffer </code>의 데이터를 이용함
 */
public class CryptoBuffer {

  private int count = 0;
  final private int blockSize = 32;
  private List blocks = new ArrayList();
  private KeySpec key;

  public CryptoBuffer() {
    blocks.clear();
    count = 0;
  }

  /**
   * 암호화된 데이터와 키로 버퍼를 구성
   *
   * @param encrypted_data
   * @param encrypted_key
   */
  private CryptoBuffer(byte[] encrypted_data, byte[] encrypted_key) throws InvalidKeyException {
    this();

    int dataNum = encrypted_data.length / blockSize;
    byte[] block = new byte[blockSize];
    int pData = 0;
    for (int i = 0; i < dataNum; i++) {
      System.arraycopy(encrypted_data, pData, block, 0, blockSize);
      addBlock(new CryptoBlock(this, block));
      pData += blockSize;
    }
    this.setKey(encrypted_key);
  }

  /**
   * 초기active-key 설정
   * 
   * @param encrypted_key
   * @throws InvalidKeyException
   */
  public final void setKey(byte[] encrypted_key) throws InvalidKeyException {
    if (encrypted_key.length != blockSize) throw new InvalidKeyException("");
    this.key = new KeySpec(encrypted_key);
  }

  /**
   * 초기 active-key를 반환
   */
  public final byte[] getKey() {
    byte[] key = new byte[this.key.getKey().length];
    System.arraycopy(this.key.getKey(), 0, key, 0, this.key.getKey().length);
    return key;
  }

  private void addBlock(CryptoBlock _block) {
    blocks.add(_block);
    count++;
  }


  /**
   * 이 버퍼에서 마지막 데이터를 삭제
   */
  public final void removeLastBlock() {
    if (count > 0) count--;
    if (blocks.size() > 0) blocks.remove(blocks.size() - 1);
  }

  /**
   * 키 데이터를 active-key로 ARIA 암호화하여 블럭으로 추가한다.<br>
   * 암호화에 사용된 IV는 블럭에 함께 저장된다.<br>
   * active-key가 설정되지 않았으면 아무것도 하지 않는다.
   * 
   * @param keydata
   */
  public final void addKey(String keydata) {
    addKey(keydata.getBytes());
    return;
  }

  public final void addKey(byte[] keyData_bytes) {
    KeySpec KeyData;
    if (key == null) return;
    KeyData = new KeySpec(key.getKey(), null);
    byte[] active = encryptAria(keyData_bytes, KeyData);
    if (active == null) return;

    byte[] iv = KeyData.getIv();
    addBlock(new CryptoBlock(this, active, iv));
  }


  // get crypto data.

  /**
   * 각 블럭(IV + 암호화된 데이터)을 이어 붙인 데이터를 반환
   */
  public final byte[] getKeyData() {
    ByteArrayOutputStream dout = new ByteArrayOutputStream();

    for (int i = 0; i < blocks.size(); i++)
      dout.write(((CryptoBlock) blocks.get(i)).toBytes(), 0, blockSize);
    return dout.toByteArray();
  }

  /**
   * 이 버퍼의 모든 데이터를 삭제
   */
  public final void clear() {
    blocks.clear();
    count = 0;
  }


  // static methods.

  /**
   * 특정 데이터가 가진 데이터의 개수를 반환
   * 
   * @param encrypted_data
   * @return 데이터 개수
   */
  public static int getDataNum(byte[] encrypted_data) {
    return encrypted_data.length / 32;
  }

  /**
   * 암호화된 데이터 모두 복호화<br>
   * 얼마나 많은 데이터가 복호화 되었는지는{@link #getDataNum(byte[])}으로 알아냄
   *
   * @param encrypted_data
   * @param encrypted_key
   * @return 복호화된 데이터
   */

  public static byte[] getPlain(byte[] encrypted_data, byte[] encrypted_key) {
    CryptoBuffer tmp_buf;

    try {
      tmp_buf = new CryptoBuffer(encrypted_data, encrypted_key);
    } catch (InvalidKeyException e) {
      return null;
    }
    return tmp_buf.decryptAll();
  }



  /**
   * 암호화된 데이터중 하나를 선택해서 복호화 <br>
   * 얼마나 많은 데이터가 복호화 되었는지는{@link #getDataNum(byte[])}으로 알아냄
   * 
   * @param encrypted_data
   * @param encrypted_key
   * @param block_num
   * @return 복호화된 데이터
   */
  public static byte[] getPlain(byte[] encrypted_data, byte[] encrypted_key, int block_num) {
    CryptoBuffer tmp_buf;
    try {
      tmp_buf = new CryptoBuffer(encrypted_data, encrypted_key);
    } catch (InvalidKeyException e) {
      return null;
    }
    if (block_num >= tmp_buf.blocks.size()) return null;
    return tmp_buf.decryptBlock(block_num);
  }

  /**
   * 암호화된 데이터를 모두 복호화 한 후, 문자열 형태로 반환<br>
   * 얼마나 많은 데이터가 복호화 되었는지는{@link #getDataNum(byte[])}으로 알아냄
   *
   * @param encrypted_data
   * @param encrypted_key
   * @return text
   */
  public static String getPlainText(byte[] encrypted_data, byte[] encrypted_key) {
    CryptoBuffer tmp_buf;
    try {
      tmp_buf = new CryptoBuffer(encrypted_data, encrypted_key);
    } catch (InvalidKeyException e) {
      return null;
    }
    return new String(tmp_buf.decryptAll());
  }


  // private & static methods.

  private byte[] decryptBlock(int index) {
    KeySpec KeyData;
    KeyData = new KeySpec(key.getKey(), CryptoBlock.getIv((CryptoBlock) blocks.get(index)));
    IxCipher aria;
    try {
      aria = IxCipher.getInstance("ARIA");
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
    byte[] plain_bytes = aria.decrypt(CryptoBlock.getKey((CryptoBlock) blocks.get(index)), KeyData);
    return plain_bytes;
  }



  private static byte[] encryptAria(byte[] bytes, KeySpec KeyData) {
    IxCipher aria;
    try {
      aria = IxCipher.getInstance("ARIA");
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
    byte[] encrypted_data = aria.encrypt(bytes, KeyData);
    return encrypted_data;
  }

  private byte[] decryptAll() {
    ByteArrayBuffer pBuffer = new ByteArrayBuffer(100);

    for (int i = 0; i < blocks.size(); i++) {
      byte[] temp = decryptBlock(i);
      pBuffer.append(temp, 0, temp.length);
    }

    return pBuffer.toByteArray();
  }
}
