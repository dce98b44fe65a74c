package eldelor.jce.crypto.params;

/**
 * A DSA key value with its domain parameters.
 */
public class DSAKeyParameters extends AsymKeyParameter
{
    private DSAParameters params;

    public DSAKeyParameters(
        boolean       isPrivate,
        DSAParameters params)
    {
        super(isPrivate);

        this.params = params;
    }

    public DSAParameters getParameters()
    {
        return params;
    }
}
