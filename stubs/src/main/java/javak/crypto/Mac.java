// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * javax.crypto.Mac without checked exceptions.
 */
public class Mac
{
    private final javax.crypto.Mac mac;

    protected Mac(javax.crypto.Mac mac)
    {
        this.mac = mac;
    }

    public static Mac getInstance(String algorithm)
    {
        try
        {
            return new Mac(javax.crypto.Mac.getInstance(algorithm));
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public static Mac getInstance(String algorithm, String provider)
    {
        try
        {
            return new Mac(javax.crypto.Mac.getInstance(algorithm, provider));
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public int getMacLength()
    {
        return mac.getMacLength();
    }

    public void init(Key key)
    {
        try
        {
            mac.init(key);
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public void init(Key key, AlgorithmParameterSpec params)
    {
        try
        {
            mac.init(key, params);
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public void update(byte input)
    {
        mac.update(input);
    }

    public void update(byte[] input)
    {
        mac.update(input);
    }

    public void update(byte[] input, int offset, int len)
    {
        mac.update(input, offset, len);
    }

    public byte[] doFinal()
    {
        return mac.doFinal();
    }

    public byte[] doFinal(byte[] input)
    {
        return mac.doFinal(input);
    }

    public void reset()
    {
        mac.reset();
    }
}
