package ro.ralnora.elefantmobile.domain;

import java.io.Serializable;

/**
 * One row of the account drawer: icon, shown text and the link it opens.
 */
public class AccountMenuItem implements Serializable {

    private final int imageResId;
    private final String text;
    private final String link;

    public AccountMenuItem(int imageResId, String text, String link) {
        this.imageResId = imageResId;
        this.text = text;
        this.link = link;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }
}
