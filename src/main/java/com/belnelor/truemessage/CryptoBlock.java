package com.belnelor.truemessage;

import java.util.Arrays;

/**
 * 암호화된 키데이터(key)와 그에 사용된 입력 IV(iv)데이터를 보관하고 있다.<br>
 */
final class CryptoBlock {
  private CryptoBuffer owner;

  // 현재 키의 IV
  private byte[] iv;

  // 암호화된 키데이터
  private byte[] key;

  /**
   * 이 block을 소유한 buffer
   *
   * @param _owner
   * @param _iv
   * @param _encrypted_key
   */
  public CryptoBlock(CryptoBuffer _owner, byte[] _encrypted_key, byte[] _iv) {
    owner = _owner;

    key = new byte[16];
    System.arraycopy(_encrypted_key, 0, key, 0, 16);

    iv = new byte[16];
    if (_iv == null) {
      Arrays.fill(iv, (byte) 0);
      return;
    }
    System.arraycopy(_iv, 0, iv, 0, 16);
  }

  /**
   * sum(iv+key)=32bytes
   *
   * @param data
   */
  public CryptoBlock(CryptoBuffer _owner, byte[] data) {
    owner = _owner;

    iv = new byte[16];
    System.arraycopy(data, 0, iv, 0, 16);

    key = new byte[16];
    System.arraycopy(data, 16, key, 0, 16);
  }

  public static byte[] getKey(CryptoBlock block) {
    return block.key;
  }

  public static byte[] getIv(CryptoBlock block) {
    return block.iv;
  }

  public final byte[] toBytes() {
    byte[] pairdata = new byte[iv.length + key.length];
    System.arraycopy(iv, 0, pairdata, 0, iv.length);
    System.arraycopy(key, 0, pairdata, iv.length, key.length);
    return pairdata;
  }
}
