package eldelor.jce.crypto.exception;

/**
 * Thrown when an engine, padding or signer fails on its input.
 */
public class CryptoException extends Exception
{
    public CryptoException()
    {
    }

    public CryptoException(String message)
    {
        super(message);
    }

    public CryptoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
