// Stand-in for the marketing service's SDK (not served; nothing is sent anywhere): keeps the
// tracking identity the app hands it, the web session's cookies and the signed-in customer's id.
package com.exponea.sdk;

public class Exponea {

    private static String cookie;
    private static String customerId;

    public static void setCookie(String webCookie) {
        cookie = webCookie;
    }

    public static void identifyCustomer(String registeredId) {
        customerId = registeredId;
    }

    public static String getCookie() {
        return cookie;
    }

    public static String getCustomerId() {
        return customerId;
    }
}
