package app.config;

/**
 * The one server setting. With the system property {@code hira.server} set to the host:port of this machine's
 * stand-in servers (e.g. 127.0.0.1:8765), every server address the code names is pointed at this machine;
 * unset, the addresses stay as the code names them.
 */
public final class ServerSetting {

    public static final String PROPERTY = "hira.server";

    private ServerSetting() {
    }

    /** An http(s) URL the code names, pointed at the local HTTP stand-in when the setting is given. */
    public static String url(String url) {
        String local = System.getProperty(PROPERTY);
        if (local == null || local.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return "http://" + local + (path < 0 ? "" : url.substring(path));
    }

    /** A host name or IP address the code names for a socket or LDAP server, pointed at this machine when set. */
    public static String host(String host) {
        String local = System.getProperty(PROPERTY);
        if (local == null || local.isEmpty()) {
            return host;
        }
        int colon = local.lastIndexOf(':');
        return colon < 0 ? local : local.substring(0, colon);
    }
}
