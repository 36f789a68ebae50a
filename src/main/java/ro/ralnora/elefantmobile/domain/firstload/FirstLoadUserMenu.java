/*
 * Holds two lists of Link entries for the user menu, one for the logged-in state and one for the
 * logged-out state. Each list starts empty, so the getters return a non-null list unless a setter
 * is passed null.
 */
package ro.ralnora.elefantmobile.domain.firstload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.ralnora.elefantmobile.domain.Link;

public class FirstLoadUserMenu implements Serializable {
    /**
     * The setters store the given list itself and the getters return the stored list, so callers
     * share the same list object.
     */
    private List<Link> userMenuLoggedIn = new ArrayList<>();
    private List<Link> userMenuNotLoggedIn = new ArrayList<>();


    public List<Link> getUserMenuLoggedIn() {
        return userMenuLoggedIn;
    }

    public void setUserMenuLoggedIn(List<Link> userMenuLoggedIn) {
        this.userMenuLoggedIn = userMenuLoggedIn;
    }

    public List<Link> getUserMenuNotLoggedIn() {
        return userMenuNotLoggedIn;
    }

    public void setUserMenuNotLoggedIn(List<Link> userMenuNotLoggedIn) {
        this.userMenuNotLoggedIn = userMenuNotLoggedIn;
    }

    @Override
    public String toString() {
        return "FirstLoad{" +
                ", userMenuLoggedIn=" + userMenuLoggedIn +
                ", userMenuNotLoggedIn=" + userMenuNotLoggedIn +
                '}';
    }
}
