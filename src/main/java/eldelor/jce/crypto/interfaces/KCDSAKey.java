package eldelor.jce.crypto.interfaces;

/**
 * A KCDSA key; carries its domain parameters.
 */
public interface KCDSAKey
{
    public KCDSAParams getParams();
}
