/*
 * Holds the common API's shared client key, its API descriptor built from a CommonClientFactory
 * with that key, and one shared DerParser.
 */
package commonapi;

public final class CommonApi {
    public static final api.Api.ClientKey<CommonServiceClient> clientKey = new api.Api.ClientKey<>();
    public static final api.Api<Object> api;

    static {
        final CommonClientFactory factory = new CommonClientFactory();
        api = new api.Api<>("Common.API", factory, clientKey);
    }

    public static final util.DerParser helper = new util.DerParser();
}
