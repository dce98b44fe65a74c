/*
 * Adapts an EldeLorDigest engine to the JCA MessageDigest API by forwarding each engine call to
 * the wrapped digest, whose algorithm name also names this MessageDigest. Failures while finishing
 * or updating with a whole array are logged, recorded as a library error code unless one is
 * already set, and rethrown as IllegalArgumentException.
 */
package eldelor.jce.provider.digest;

import com.eldelor.KCaseLogging;

import java.security.MessageDigest;

import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.util.JCEUtil;

public class EldeLorMessageDigest
    extends MessageDigest
{
    /**
     * Public because subclass clone methods replace it, so that a clone does not keep using the
     * original's engine object.
     */
    public EldeLorDigest digest;

    public EldeLorMessageDigest(
        EldeLorDigest digest)
    {
        super(digest.getAlgorithmName());

        this.digest = digest;
    }

    public byte[] engineDigest()
    {
        try {
            // The output buffer is sized to the engine's digest length and filled from offset 0.
            byte[]  digestBytes = new byte[digest.getDigestSize()];

            digest.doFinal(digestBytes, 0);

            return digestBytes;
        }
        catch (Exception e)
        {
            KCaseLogging.print(e);
            // An error code already recorded elsewhere is kept, and 30017 is set only when none is
            // present.
            if(JCEUtil.getErrorcode() == 0) {
                JCEUtil.setErrorcode("30017");
            }
            throw new IllegalArgumentException("(EldeLor) "+"EldeLorMessageDigest's digest process error, algoirithm : "+digest.getAlgorithmName() +"    "+e.toString());
        }
    }

    public void engineReset()
    {
        digest.reset();
    }

    public void engineUpdate(
        byte    input)
    {
        digest.update(input);
    }

    public void engineUpdate(
        byte[]  input,
        int     offset,
        int     len)
    {
        digest.update(input, offset, len);
    }

    public void update(byte[] input)
    {
    	try
    	{
    		// A null array is rejected here, but this exception is caught just below and wrapped
    		// again, so callers get the update-error message containing it.
    		if (input == null) {
    			JCEUtil.setErrorcode("20007");
    			throw new IllegalArgumentException("(EldeLor) "+"EldeLorMessageDigest's input is null");
    		}
    		engineUpdate(input, 0, input.length);	
    	}
    	catch (Exception e)
        {
            KCaseLogging.print(e);
            if(JCEUtil.getErrorcode() == 0) {
                JCEUtil.setErrorcode("30016");
            }
           	throw new IllegalArgumentException("(EldeLor) "+"EldeLorMessageDigest's update process error, algoirithm : "+digest.getAlgorithmName() +"    "+e.toString());
            
        }    	
    }
}
