package com.belnelor.ijcommon.crypto;

/**
 * The engine base under its second package name. All members live in
 * {@link com.belnelor.ijcommon.cipher.CipherBase}, which is the one real class.
 */
public abstract class CipherBase extends com.belnelor.ijcommon.cipher.CipherBase
{
}
