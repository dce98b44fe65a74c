/*
 * Carries one salt length for RSA-PSS, checked once when the spec is built.
 */
package eldelor.jce.rsa.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Salt length, in bytes, for RSA-PSS signatures.
 */
public class PSSParameterSpec implements AlgorithmParameterSpec
{
    private int saltLen;

    public PSSParameterSpec(
        int saltLen)
    {
        // Zero passes the check; only a negative length such as -1 throws.
        if (saltLen < 0)
        {
            throw new IllegalArgumentException("(EldeLor) negative saltLen value: " + saltLen);
        }
        this.saltLen = saltLen;
    }

    public int getSaltLength()
    {
        return saltLen;
    }
}
