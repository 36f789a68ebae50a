package ro.ralnora.elefantmobile.domain;

import java.io.Serializable;

/**
 * One entry of the account menu as read from its JSON.
 */
public class Link implements Serializable {

    private String text = "";
    private String link = "";

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }
}
