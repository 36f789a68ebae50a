/*
 * Pairs the logged-in flag with the user details, as in
 * {"userLoggedIn":true,"userInformation":{"userId":"u-7"}}. The flag defaults to false and the
 * details to null.
 */
package ro.ralnora.elefantmobile.domain.response;

import ro.ralnora.elefantmobile.domain.UserInformation;

public class UserResponse {

    private boolean userLoggedIn;
    private UserInformation userInformation;

    public UserInformation getUserInformation() {
        return userInformation;
    }

    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }
}
