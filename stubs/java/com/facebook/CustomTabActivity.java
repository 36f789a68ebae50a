// Stand-in for the Facebook login SDK: holds the redirect URL of the last login, which carries
// the signed request; null until a login hands one back.
package com.facebook;

public class CustomTabActivity {

    public static String SIGNED_REQUEST;
}
