/*
 * Holds server addresses as static strings: a full version JSON URL joined in the static
 * initializer, and a relative terms agreement path.
 */
package app.hira;

import app.util.DerParser;

public final class ServerPaths {
    public static String versionUrl;
    public static String termsAgreementPath;
    public static final ServerPaths instance = null;

    static {
        versionUrl = DerParser.concat("https://m.portal.example", "/portalMobile/version.json");
        termsAgreementPath = "/login/getTermsServiceAgrmt.do";
    }
}
