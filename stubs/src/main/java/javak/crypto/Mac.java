// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import java.security.Key;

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

    public void update(byte[] input)
    {
        mac.update(input);
    }

    public byte[] doFinal()
    {
        return mac.doFinal();
    }
}
