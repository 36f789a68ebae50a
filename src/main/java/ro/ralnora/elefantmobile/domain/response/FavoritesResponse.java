/*
 * Carries a single int count, products, which is 0 until it is set.
 */
package ro.ralnora.elefantmobile.domain.response;

public class FavoritesResponse {

    private int products;

    public int getProducts() {
        return products;
    }

    public void setProducts(int products) {
        this.products = products;
    }

}
