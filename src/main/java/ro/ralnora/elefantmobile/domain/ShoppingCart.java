package ro.ralnora.elefantmobile.domain;

import java.io.Serializable;

/**
 * The cart as the website reports it: the number of products in it.
 */
public class ShoppingCart implements Serializable {

    private int products;

    public int getProducts() {
        return products;
    }
}
