/*
 * Keeps one cookie string in a single shared instance created by the first getInstance call.
 * Because the getter is synchronized, concurrent first calls still create only one instance.
 */
package com.eldelor.wizsign.others;

public class CookieManager {

    public String cookie;
    public static CookieManager cm;

    public static synchronized CookieManager getInstance() {
        if (cm == null) {
            cm = new CookieManager();
        }

        return cm;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
