/*
 * Decodes a raw category tree with Gson, runs FirstLoadRest.processCategoryLinks on it, and
 * compares the resulting navigation, rendered as one string, with the expected order, texts and
 * links.
 */
package ro.ralnora.elefantmobile;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.stream.Collectors;

import org.junit.Test;

import ro.ralnora.elefantmobile.domain.firstload.FirstLoadRest;

public class FirstLoadRestTest {

    /**
     * Renders each navigation root as text=link, followed by each of its subcategory links after a
     * space, and joins the roots with |, so one assertion covers order, texts and links together.
     */
    private static String links(FirstLoadRest tree) {
        return tree.getNavigation().stream().map(root -> root.getText() + "=" + root.getLink()
                + root.getSubcategories().stream().map(c -> " " + c.getLink()).collect(Collectors.joining()))
                .collect(Collectors.joining("|"));
    }

    @Test
    public void processCategoryLinksFlattensCartiSortsDropsHiddenAndBuildsLinks() {
        FirstLoadRest tree = new Gson().fromJson("{\"elements\":["
                + "{\"name\":\"Jucării & Jocuri\",\"onlineProductsCountInSubCategories\":4,\"subCategories\":["
                + "{\"name\":\"Jocuri d'echipă\",\"onlineProductsCountInSubCategories\":2},"
                + "{\"name\":\"Puzzle\",\"onlineProductsCountInSubCategories\":0},"
                + "{\"name\":\"\",\"onlineProductsCountInSubCategories\":1}]},"
                + "{\"name\":\"CARTI\",\"onlineProductsCountInSubCategories\":9,\"subCategories\":["
                + "{\"name\":\"Carte straina\",\"onlineProductsCountInSubCategories\":5,\"subCategories\":["
                + "{\"name\":\"Science Fiction\",\"onlineProductsCountInSubCategories\":5}]},"
                + "{\"name\":\"carte\",\"onlineProductsCountInSubCategories\":4,\"subCategories\":["
                + "{\"name\":\"Poezie\",\"onlineProductsCountInSubCategories\":4}]}]},"
                + "{\"name\":\"Muzică\",\"onlineProductsCountInSubCategories\":0},"
                + "{\"name\":\"\",\"onlineProductsCountInSubCategories\":1}]}", FirstLoadRest.class);

        FirstLoadRest.processCategoryLinks(tree);

        // The CARTI root is replaced by its two children, which keep list/carti/ in their links.
        // Muzică and Puzzle, whose counts are 0, are gone. The nameless root comes first with an
        // empty text and link, and the nameless subcategory gives list/jucrii-jocuri/. Links are
        // lowercased and lose ă, and both " & " and the apostrophe become a single hyphen.
        assertEquals("=|carte=list/carti/carte list/carti/carte/poezie"
                + "|Carte straina=list/carti/carte-straina list/carti/carte-straina/science-fiction"
                + "|Jucării & Jocuri=list/jucrii-jocuri list/jucrii-jocuri/jocuri-d-echip list/jucrii-jocuri/", links(tree));
    }
}
