// Stand-in for the Facebook login SDK (not served with the members the app reads): the token a
// login hands back, with the login's user id and e-mail, which the Graph stand-in answers from.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    String getEmail() {
        return email;
    }
}
