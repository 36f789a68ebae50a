/*
 * Wraps the reported cart, shaped as {"shoppingCart":{"products":3}}; the getter returns null when
 * nothing was assigned.
 */
package ro.ralnora.elefantmobile.domain.response;

import ro.ralnora.elefantmobile.domain.ShoppingCart;

public class CartResponse {

    private ShoppingCart shoppingCart;

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }
}
