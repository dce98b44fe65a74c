// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import java.security.Key;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;

/**
 * javax.crypto.Cipher without checked exceptions; the work is done by the wrapped JCA cipher.
 */
public class Cipher
{
    public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
    public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

    private final javax.crypto.Cipher cipher;

    protected Cipher(javax.crypto.Cipher cipher)
    {
        this.cipher = cipher;
    }

    public static Cipher getInstance(String transformation, String provider)
    {
        try
        {
            // "RSA/OAEP" (algorithm/padding, a form javax.crypto refuses) is asked as "RSA/ECB/OAEPPadding"
            if (transformation.indexOf('/') > 0 && transformation.indexOf('/') == transformation.lastIndexOf('/'))
            {
                transformation = transformation.replace("/", "/ECB/") + "Padding";
            }
            return new Cipher(javax.crypto.Cipher.getInstance(transformation, provider));
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    /** The JCA cipher behind this one. */
    javax.crypto.Cipher getCipher()
    {
        return cipher;
    }

    public void init(int opmode, Key key)
    {
        try
        {
            cipher.init(opmode, key);
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    /** With the certificate's public key: the toolkit encrypts to a server's certificate whatever its key usage says. */
    public void init(int opmode, Certificate certificate)
    {
        try
        {
            cipher.init(opmode, certificate.getPublicKey());
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public void init(int opmode, Key key, AlgorithmParameterSpec params)
    {
        try
        {
            cipher.init(opmode, key, params);
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    public byte[] update(byte[] input)
    {
        return cipher.update(input);
    }

    public byte[] update(byte[] input, int inputOffset, int inputLen)
    {
        return cipher.update(input, inputOffset, inputLen);
    }

    public byte[] doFinal()
    {
        try
        {
            return cipher.doFinal();
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public byte[] doFinal(byte[] input)
    {
        try
        {
            return cipher.doFinal(input);
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public byte[] doFinal(byte[] input, int inputOffset, int inputLen)
    {
        try
        {
            return cipher.doFinal(input, inputOffset, inputLen);
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }
}
