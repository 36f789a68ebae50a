/*
 * Holds one user id, returned as is, or null if it was never assigned.
 */
package ro.ralnora.elefantmobile.domain;

import java.io.Serializable;

public class UserInformation implements Serializable {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
