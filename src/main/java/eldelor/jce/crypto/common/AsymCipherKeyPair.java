/*
 * Pairs a public and a private parameter object, taken by the constructor in that order and
 * returned unchanged by getPublic and getPrivate.
 */
package eldelor.jce.crypto.common;

public class AsymCipherKeyPair
{
    private EldeLorCipherParameters publicParam;
    private EldeLorCipherParameters privateParam;
    
    public AsymCipherKeyPair(
        EldeLorCipherParameters publicParam,
        EldeLorCipherParameters privateParam)
    {
        this.privateParam = privateParam;
        this.publicParam = publicParam;
    }
    
    public EldeLorCipherParameters getPrivate()
    {
        return privateParam;
    }
    
    public EldeLorCipherParameters getPublic()
    {
        return publicParam;
    }
}
