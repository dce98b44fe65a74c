package com.eldelor.wizsign.sdk.EldelorCmpTask;

import java.net.URL;

/**
 * Tells the HTTP helpers whether a URL needs the HTTPS connection branch.
 */
public class HttpsClient2 {
    public static boolean isHttps(URL url) {
        return url != null && "https".equalsIgnoreCase(url.getProtocol());
    }
}
