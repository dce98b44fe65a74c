package eldelor.jce.crypto.modes;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * CBC for the older NPKI key files encrypted under the plain seedCBC OID: those use the fixed
 * IV "0123456789012345" instead of the derived one. The key is taken from the given parameters;
 * any IV in them is replaced.
 */
public class CBCBlockCipherBack extends CBCBlockCipher
{
    private static final byte[] LEGACY_IV = "0123456789012345".getBytes(StandardCharsets.US_ASCII);

    public CBCBlockCipherBack(
        BlockCipher cipher)
    {
        super(cipher);
    }

    public void init(
        boolean          encrypting,
        CipherParameters params)
        throws IllegalArgumentException
    {
        if (params instanceof ParametersWithIV)
        {
            params = ((ParametersWithIV)params).getParameters();
        }

        byte[] iv = new byte[getBlockSize()];
        System.arraycopy(LEGACY_IV, 0, iv, 0, Math.min(iv.length, LEGACY_IV.length));

        super.init(encrypting, new ParametersWithIV(params, iv));
    }
}
