/*
 * Holds the first-load data: the navigation category list, the shopping cart and the user
 * information. It also rewrites the category tree into app link paths. processCategoryLinks
 * changes the navigation list in place: it lifts the children of a "Carti" root to the top level,
 * sorts the roots by name ignoring case, drops hidden roots and hidden children, and sets each
 * remaining node's link through toLinkFrom. The overloads that take response wrappers keep the
 * current value when the wrapper or its payload is null, and setting a user also passes its id to
 * ExponeaUtil.
 */
package ro.ralnora.elefantmobile.domain.firstload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ro.ralnora.elefantmobile.domain.Category;
import ro.ralnora.elefantmobile.domain.ShoppingCart;
import ro.ralnora.elefantmobile.domain.UserInformation;
import ro.ralnora.elefantmobile.domain.response.CartResponse;
import ro.ralnora.elefantmobile.domain.response.UserResponse;
import ro.ralnora.elefantmobile.util.ExponeaUtil;

public class FirstLoadRest implements Serializable {

    /**
     * Exposed as navigation. processCategoryLinks removes, adds and sorts directly on this list,
     * so any list set here must be modifiable.
     */
    private List<Category> elements = new ArrayList<>();
    private ShoppingCart shoppingCart = new ShoppingCart();
    private UserInformation userInformation = new UserInformation();

    public List<Category> getNavigation() {
        return elements;
    }

    public void setNavigation(List<Category> elements) {
        this.elements = elements;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    /**
     * Keeps the current cart, which is a new empty one by default, when the response or its cart
     * is null.
     */
    public void setShoppingCart(CartResponse shoppingCart) {
        if (shoppingCart != null && shoppingCart.getShoppingCart() != null) {
            this.shoppingCart = shoppingCart.getShoppingCart();
        }
    }

    public void setUserInformation(UserResponse userInformation) {
        if (userInformation != null && userInformation.getUserInformation() != null) {
            this.userInformation = userInformation.getUserInformation();
            // Runs only when a user was actually set and hands that user's id to ExponeaUtil.
            ExponeaUtil.setUserId(this.userInformation.getUserId());
        }
    }

    @Override
    public String toString() {
        return "FirstLoad{" +
                ", navigation=" + elements +
                ", shoppingCart=" + shoppingCart +
                ", userInformation=" + userInformation +
                '}';
    }

    /**
     * Iterate through the firstLoad object and build the link for each node
     *
     * @param firstLoad the firstLoad object
     */
    public static void processCategoryLinks(FirstLoadRest firstLoad) {

        // flatten "Carti" child nodes
        List<Category> subCategories = new ArrayList<>();
        // Stays null when no root is named Carti. The remove below then drops nothing unless the
        // list holds a null entry, and the addAll appends an empty list.
        Category carti = null;

        for (Category root: firstLoad.getNavigation()) {
            if ("Carti".equalsIgnoreCase(root.getText())) {
                carti = root;
                subCategories.addAll(carti.getSubcategories());
                // Because of the break, only the first root matching Carti, ignoring case, is
                // flattened.
                break;
            }
        }

        // Removes the Carti node before its children are appended, so those children become roots
        // and are sorted, filtered and linked like any other root.
        firstLoad.getNavigation().remove(carti);
        firstLoad.getNavigation().addAll(subCategories);

        // Order root category alphabetically
        Collections.sort(firstLoad.getNavigation(), (o1, o2) -> o1.getText().compareToIgnoreCase(o2.getText()));

        // An explicit iterator lets hidden roots be removed while looping; removing through the
        // list itself would throw ConcurrentModificationException.
        Iterator<Category> rootIterator = firstLoad.getNavigation().iterator();
        while (rootIterator.hasNext()) {
            Category root = rootIterator.next();

            // total count of products is 0
            if (root.isHidden()) {
                rootIterator.remove();
                continue;
            }

            // Roots named Carte or Carte straina, ignoring case, get the list/carti/ prefix; every
            // other root gets list/.
            boolean isRootBooks = "Carte".equalsIgnoreCase(root.getText())
                    || "Carte straina".equalsIgnoreCase(root.getText());

            root.setLink(toLinkFrom(root.getText(), isRootBooks));
            // Children are filtered and linked only under visible roots, because a hidden root has
            // already been removed together with its whole subtree.
            processSubCategoryLinks(root);
        }
    }

    /**
     * Iterate through each subCategory child node
     *
     * @param root the root node
     */
    private static void processSubCategoryLinks(Category root) {

        // Worked out again from the root name, so each child gets the same prefix as its root.
        boolean isRootBooks = "Carte".equalsIgnoreCase(root.getText()) ||
                "Carte straina".equalsIgnoreCase(root.getText());

        Iterator<Category> subCatIterator = root.getSubcategories().iterator();
        while (subCatIterator.hasNext()) {
            Category subCat = subCatIterator.next();

            // total count of products is 0
            if (subCat.isHidden()) {
                subCatIterator.remove();
                continue;
            }

            // The root and child names are joined with a slash. For example, root Carte with child
            // Fiction gives Carte/Fiction, which becomes list/carti/carte/fiction.
            String link = root.getText() + "/" + subCat.getText();
            subCat.setLink(toLinkFrom(link, isRootBooks));
        }
    }

    /**
     * A null or empty name gives an empty string. Otherwise the prefix is added and the text is
     * lowercased. Spaces and apostrophes become hyphens and backslashes become slashes. Every
     * character that is not ASCII letter, digit, underscore, hyphen or slash is dropped, so
     * accented letters are removed rather than turned into their base letter. Two passes then
     * collapse doubled hyphens, which reduces runs of up to four hyphens to one. For example,
     * "Arta & Design" with isRootBooks false gives list/arta-&-design, then list/arta--design,
     * then list/arta-design.
     */
    private static String toLinkFrom(String name, boolean isRootBooks) {
        if (name == null) {
            name = "";
        }
        if (name.isEmpty()) {
            // will link to home page
            return "";
        }
        String aux = isRootBooks ? "list/carti/" : "list/";
        return (aux + name)
                .toLowerCase()
                .replace(" ", "-")
                .replace("'", "-")
                .replace("\\", "/")
                .replaceAll("[^\\w\\d\\-/]", "") // remove diacritics
                .replace("--", "-")
                .replace("--", "-");
    }
}
