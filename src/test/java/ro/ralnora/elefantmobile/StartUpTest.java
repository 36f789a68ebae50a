/*
 * Runs SplashScreenActivity against local HTTP servers and checks how the first menu is built
 * before MainActivity starts. The splash asks for the pagelet first and turns its HTML list into
 * the navigation. The category tree is fetched only when the pagelet answer fails or cannot be
 * read, and it is flattened, filtered and sorted as in FirstLoadRestTest. A missing network or an
 * error answer shows a dialog whose retry repeats the tree call, and a malformed tree still opens
 * the main screen. Each test reads the result from RalnoraApp.getFirstLoadExtra().
 */
package ro.ralnora.elefantmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ro.ralnora.elefantmobile.controller.RalnoraApp;
import ro.ralnora.elefantmobile.controller.SplashScreenActivity;
import ro.ralnora.elefantmobile.domain.Category;
import ro.ralnora.elefantmobile.util.Profile;
import shopserver.ShopServer;

public class StartUpTest extends AppTestSupport {

    /**
     * The request paths the splash calls, taken from ShopServer so that FakeShop answers and
     * counts them under the same keys.
     */
    private static final String PAGELET = ShopServer.PAGELET_PATH;
    private static final String TREE = ShopServer.TREE_PATH;

    private SplashScreenActivity splash;

    /**
     * Joins the category texts with commas and puts a * before each bold one.
     */
    private static String texts(List<Category> categories) {
        return categories.stream().map(c -> (c.isBold() ? "*" : "") + c.getText()).collect(Collectors.joining(","));
    }

    /**
     * Wraps the HTML as the first pagelet's configurationParameters.HTML.value. Only double quotes
     * are escaped, so the tests' HTML uses single quotes.
     */
    private static String pagelet(String html) {
        return "{\"pagelets\":[{\"configurationParameters\":{\"HTML\":{\"value\":\"" + html.replace("\"", "\\\"") + "\"}}}]}";
    }

    @Test
    public void splashLoadsTheMenuFromThePageletAndOpensTheMainScreenWithTheDeepLink() throws Exception {
        // The ShopServer endpoint replaces Profile.ENDPOINT, and the finally block stops the
        // server even when an assertion fails.
        ShopServer server = new ShopServer(0);
        Profile.ENDPOINT = server.getEndpoint();
        try {
            // The deep link must reach MainActivity's intent data unchanged and be the first URL
            // its WebView loads.
            Uri deepLink = Uri.parse("https://www.shop.example/list/papetărie");
            Intent main = startSplashAndAwaitMain(new Intent(Intent.ACTION_MAIN, deepLink));
            assertEquals(deepLink, main.getData());

            List<Category> navigation = RalnoraApp.getFirstLoadExtra().getNavigation();
            // The served menu has four roots, and Carti's subcategories include two bold headings.
            assertEquals("Carti,Jucării și jocuri,Electronice,Papetărie", texts(navigation));
            assertEquals("*Carte straina,Fiction,Science,*Literatură română,Poezie", texts(navigation.get(0).getSubcategories()));
            assertEquals("/list/carti/carte-straina/fiction", navigation.get(0).getSubcategories().get(1).getLink());
            assertEquals(deepLink.toString(), shadowOf(startMain(main).getWebView()).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void menuSkipsEntriesWithoutTextOrLinkAndLevelTwoListsBeforeAHeading() throws Exception {
        // The root's link text is blank, so its title attribute, Titled, is used instead. The
        // level-two list before any heading is skipped, entries with an empty href or no text are
        // dropped, and a link wrapping strong becomes a bold heading.
        shop = new FakeShop().answer(PAGELET, 200, pagelet("<ul>"
                + "<li><a href='/list/a' title='Titled'> </a><ul><li>"
                + "<ul><li><a href='/list/a/orphan'>Orphan</a></li></ul>"
                + "<a href='/list/a/h'><strong>Heading</strong></a>"
                + "<ul><li><a href='/list/a/h/x'>X</a></li><li><a href=''>No link</a></li><li><a href='/list/a/h/e'></a></li></ul>"
                + "</li><li><a href=''>No link heading</a></li></ul></li>"
                + "<li><a href=''>No link root</a></li></ul>"));
        startSplashAndAwaitMain(new Intent());

        List<Category> navigation = RalnoraApp.getFirstLoadExtra().getNavigation();
        assertEquals("Titled", texts(navigation));
        assertEquals("*Heading,X", texts(navigation.get(0).getSubcategories()));
        // A usable pagelet means the tree is never requested.
        assertEquals(0, shop.count(TREE));
    }

    @Test
    public void aFailedOrUnreadablePageletFallsBackToTheCategoryTree() throws Exception {
        String tree = "{\"elements\":[{\"name\":\"Carti\",\"onlineProductsCountInSubCategories\":3,\"subCategories\":["
                + "{\"name\":\"Carte straina\",\"onlineProductsCountInSubCategories\":3,\"subCategories\":["
                + "{\"name\":\"Fiction\",\"onlineProductsCountInSubCategories\":3}]}]},"
                + "{\"name\":\"Muzica\",\"onlineProductsCountInSubCategories\":0},"
                + "{\"name\":\"Birou\",\"onlineProductsCountInSubCategories\":1}]}";
        // Both failures, an HTTP 500 and JSON without pagelets, must fall back to the tree. Each
        // round gets a fresh FakeShop and stops its server at the end.
        for (Object[] pageletAnswer : new Object[][] {{500, ""}, {200, "{\"unexpected\":true}"}}) {
            shop = new FakeShop().answer(PAGELET, (Integer) pageletAnswer[0], (String) pageletAnswer[1]).answer(TREE, 200, tree);
            startSplashAndAwaitMain(new Intent());

            List<Category> navigation = RalnoraApp.getFirstLoadExtra().getNavigation();
            // Carti is replaced by its child, Muzica is dropped because its count is 0, and the
            // rest is sorted by text. Tree links have no leading slash.
            assertEquals("Birou,Carte straina", texts(navigation));
            assertEquals("list/carti/carte-straina/fiction", navigation.get(1).getSubcategories().get(0).getLink());
            assertEquals(1, shop.count(TREE));
            shop.server.stop(0);
        }
    }

    /**
     * Waits until the newest dialog is showing and contains the text of the string resource named
     * by text. Any key other than no_internet selects request_failed.
     */
    private Dialog awaitDialog(String text) throws InterruptedException {
        String shown = RuntimeEnvironment.getApplication().getString(
                text.equals("no_internet") ? R.string.no_internet : R.string.request_failed);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutNetworkTheNoInternetDialogRetriesTheCategoryTree() throws Exception {
        shop = new FakeShop();
        // The server is stopped before the splash starts and the active network is cleared, so the
        // first attempt reports no internet.
        shop.server.stop(0);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog dialog = awaitDialog("no_internet");

        // A new FakeShop on the stopped server's port answers only the tree. The retry then opens
        // the main screen without asking for the pagelet.
        shop = new FakeShop(shop.server.getAddress().getPort()).answer(TREE, 200, "{\"elements\":[{\"name\":\"Birou\",\"onlineProductsCountInSubCategories\":1}]}");
        dialog.findViewById(R.id.error_dialog_retry_bnt).performClick();
        await(() -> shadowOf(splash).getNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        assertEquals(0, shop.count(PAGELET));
        assertEquals("Birou", texts(RalnoraApp.getFirstLoadExtra().getNavigation()));
    }

    @Test
    public void anErrorAnswerShowsTheRequestFailedDialogWhoseRetryRepeatsTheCall() throws Exception {
        shop = new FakeShop().answer(TREE, 503, "");
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The pagelet gets no answer here and the tree answers 503, so the request-failed dialog
        // appears after one tree call.
        Dialog dialog = awaitDialog("request_failed");
        assertEquals(1, shop.count(TREE));

        dialog.findViewById(R.id.error_dialog_retry_bnt).performClick();
        // Retry repeats only the tree call, so the pagelet count stays at 1.
        await(() -> shop.count(TREE) == 2);
        assertEquals(1, shop.count(PAGELET));
    }

    @Test
    public void aMalformedTreeOpensTheMainScreenWithAnEmptyNavigation() throws Exception {
        // A tree answer that is not JSON still opens MainActivity, with no categories.
        shop = new FakeShop().answer(TREE, 200, "<html>maintenance</html>");
        Intent main = startSplashAndAwaitMain(new Intent());
        assertNotNull(main);
        assertTrue(RalnoraApp.getFirstLoadExtra().getNavigation().isEmpty());
    }
}
