/* Stand-in for a Google Play services client-library type (Play services are not available here): the account and scopes of a client. */
package client;

public final class ClientSettings {
    public final String accountName;

    public ClientSettings(String accountName) {
        this.accountName = accountName;
    }
}
