/*
 * Holds one node of the navigation tree: a display name, a link, child nodes, a product count and
 * a bold flag. The accessors use other names than the fields: getText and setText work on name,
 * getLink and setLink on uri. isHidden derives visibility from the count. toString prints the
 * name, the link and the children, and the children print in turn through the list's own toString.
 */
package ro.ralnora.elefantmobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {

    private String name = "";
    private String uri = "";
    private List<Category> subCategories = new ArrayList<>();
    /**
     * Defaults to 0, so a new node reports itself hidden until a positive count is set.
     */
    private Integer onlineProductsCountInSubCategories = 0;
    private boolean bold;

    public String getText() {
        return name;
    }

    public void setText(String text) {
        this.name = text;
    }

    public String getLink() {
        return uri;
    }

    public void setLink(String link) {
        this.uri = link;
    }

    public List<Category> getSubcategories() {
        return subCategories;
    }

    public void setSubcategories(List<Category> subCategories) {
        this.subCategories = subCategories;
    }

    public Integer getOnlineProductsCountInSubCategories() {
        return onlineProductsCountInSubCategories;
    }

    public void setOnlineProductsCountInSubCategories(Integer onlineProductsCountInSubCategories) {
        this.onlineProductsCountInSubCategories = onlineProductsCountInSubCategories;
    }

    public boolean isHidden() {
        // A null count counts as hidden, the same as zero or a negative number: a count of null or
        // 0 gives true, and a count of 1 gives false.
        return getOnlineProductsCountInSubCategories() == null || getOnlineProductsCountInSubCategories() < 1;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public String toString() {
        return "Category{" +
                "text='" + name + '\'' +
                ", link='" + uri + '\'' +
                ", subcategories=" + subCategories +
                '}';
    }
}
