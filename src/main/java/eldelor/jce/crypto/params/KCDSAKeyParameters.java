package eldelor.jce.crypto.params;

/**
 * A KCDSA key value with its domain parameters.
 */
public class KCDSAKeyParameters extends AsymKeyParameter
{
    private KCDSAParameters params;

    public KCDSAKeyParameters(
        boolean         isPrivate,
        KCDSAParameters params)
    {
        super(isPrivate);

        this.params = params;
    }

    public KCDSAParameters getParameters()
    {
        return params;
    }
}
