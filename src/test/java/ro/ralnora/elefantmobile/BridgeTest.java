/*
 * Checks what MainActivity does with what its web view reports: deep links and link broadcasts,
 * titles, navigation buttons and progress. It also covers the bridge's user, cart and favourites
 * reports, lost connectivity, links that leave the app, push clicks, and cookies and user ids
 * passed to the marketing service. Page loads are faked through finishPage, and results are read
 * from the web view's shadow, dialogs, toasts and started intents. Effects that travel by
 * broadcast need idle before they are asserted.
 */
package ro.ralnora.elefantmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.exponea.sdk.Exponea;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.ralnora.elefantmobile.controller.ExponeaReceiver;
import ro.ralnora.elefantmobile.controller.SplashScreenActivity;
import ro.ralnora.elefantmobile.util.Profile;
import shopserver.ShopServer;

public class BridgeTest extends AppTestSupport {

    /**
     * Plays a page load for the URL the way the web view would, started and then finished, with no
     * network involved.
     */
    private void finishPage(String url) {
        WebViewClient client = shadowOf(main.getWebView()).getWebViewClient();
        client.onPageStarted(main.getWebView(), url, null);
        client.onPageFinished(main.getWebView(), url);
    }

    @Test
    public void mainScreenLoadsShopDeepLinksAndShowsTitleHistoryAndProgress() {
        main = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://evil.example/x")));
        assertEquals(Profile.WEBSITE, loadedUrl());
        main = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.www.shop.example/p/1")));
        assertEquals("https://m.www.shop.example/p/1", loadedUrl());
        // The link broadcast applies the same host check, so an outside host loads the root
        // instead.
        main.sendBroadcast(new Intent("ro.ralnora.link").putExtra("ro.ralnora.link.extra", "https://evil.example/x"));
        idle();
        assertEquals(Profile.WEBSITE, loadedUrl());

        // A history entry and canGoBack true make the back button visible once the page finishes;
        // with no forward history, that button is INVISIBLE rather than GONE.
        shadowOf(main.getWebView()).pushEntryToHistory("https://www.shop.example/a");
        shadowOf(main.getWebView()).setCanGoBack(true);
        finishPage("https://www.shop.example/a");
        assertEquals("https://www.shop.example/a", ((TextView) main.findViewById(R.id.url_txt)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.forward_btn).getVisibility());

        View progress = main.findViewById(R.id.webViewProgress);
        // Only two values are checked: progress 40 shows the bar, and 100 removes it from layout.
        shadowOf(main.getWebView()).getWebChromeClient().onProgressChanged(main.getWebView(), 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(main.getWebView()).getWebChromeClient().onProgressChanged(main.getWebView(), 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void bridgeReportsUpdateTheAccountDrawerAndBadges() {
        main = startMain(new Intent());
        BottomNavigationView navView = main.findViewById(R.id.nav_view);
        BadgeDrawable cart = navView.getBadge(R.id.navigation_cart);
        BadgeDrawable favorites = navView.getBadge(R.id.navigation_favorites);
        // Reports arrive as broadcasts, so nothing changes until idle runs the receiver; a user
        // report without userInformation still counts as logged in.
        bridge().setUser("{\"userLoggedIn\":true}");
        bridge().setCart("{\"shoppingCart\":{\"products\":3}}");
        bridge().setFavorites("{\"products\":2}");
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_account_logout_btn).getVisibility());
        assertTrue(cart.isVisible() && cart.getNumber() == 3 && favorites.isVisible() && favorites.getNumber() == 2);

        // Truncated or non-JSON reports are ignored, and the badges keep their last numbers
        // instead of resetting.
        bridge().setCart("{\"shoppingCart\":");
        bridge().setFavorites("not json");
        idle();
        assertTrue(cart.isVisible() && cart.getNumber() == 3 && favorites.getNumber() == 2);
        // A count of 0 hides the cart badge instead of showing zero.
        bridge().setCart("{\"shoppingCart\":{\"products\":0}}");
        idle();
        assertFalse(cart.isVisible());
    }

    @Test
    public void lostConnectionShowsNoInternetWhoseRetryReloadsTheLastPage() {
        main = startMain(new Intent());
        finishPage("https://www.shop.example/a");
        main.webViewLoadUrl("https://www.shop.example/b");
        // The request-error dialog is opened directly, then a connectivity broadcast with no
        // active network replaces it with the no-internet dialog.
        main.showRequestErrorDialog();
        Dialog requestFailed = ShadowDialog.getLatestDialog();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(noInternet.isShowing() && !requestFailed.isShowing());

        // Retry reloads the last finished page, /a, not /b, which was only requested, and then
        // dismisses the dialog.
        noInternet.findViewById(R.id.error_dialog_retry_bnt).performClick();
        idle();
        assertEquals("https://www.shop.example/a", loadedUrl());
        assertFalse(noInternet.isShowing());
    }

    @Test
    public void outsideLinksOpenOutsideAndOthersLoadInTheWebView() {
        main = startMain(new Intent());
        WebViewClient client = shadowOf(main.getWebView()).getWebViewClient();
        // Each of these schemes, and the outside host, must go to another app as an ACTION_VIEW
        // intent carrying the URL. The client returns true, so the web view itself stays on the
        // root.
        for (String url : new String[] {"tel:0210000000", "mailto:shop@shop.example", "market://details?id=x", "appmarket://details?id=x", "https://evil.example/x"}) {
            assertTrue(client.shouldOverrideUrlLoading(main.getWebView(), url));
            Intent outside = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + url, outside.getAction() + " " + outside.getDataString());
        }
        assertEquals(Profile.WEBSITE, loadedUrl());
        // This message link, with no handling app installed, shows a toast instead.
        client.shouldOverrideUrlLoading(main.getWebView(), "http://fb.com/msg/ralnora.ro");
        assertEquals(main.getString(R.string.facebook_messenger_not_installed), ShadowToast.getTextOfLatestToast());
        // A shop URL is loaded in the web view itself.
        client.shouldOverrideUrlLoading(main.getWebView(), "https://www.shop.example/c");
        assertEquals("https://www.shop.example/c", loadedUrl());
    }

    @Test
    public void notificationClickStartsTheSplashWhichOpensTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri link = Uri.parse("https://www.shop.example/promo");
        // The broadcast names ExponeaReceiver explicitly, and the test expects it to start
        // SplashScreenActivity.
        app.sendBroadcast(new Intent("com.exponea.sdk.action.PUSH_CLICKED", link).setClass(app, ExponeaReceiver.class));
        idle();
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());

        // The splash hands over only once the shop answers, so a ShopServer runs for that step and
        // is stopped in the finally block.
        ShopServer server = new ShopServer(0);
        Profile.ENDPOINT = server.getEndpoint();
        try {
            main = startMain(startSplashAndAwaitMain(splashIntent));
            // The push link survives the splash and the main screen's start and is the URL the web
            // view loads.
            assertEquals(link.toString(), loadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pageCookiesAndTheReportedUserIdReachTheMarketingService() {
        main = startMain(new Intent());
        // The cookie set for the page URL should be handed to the marketing service when that page
        // finishes loading.
        CookieManager.getInstance().setCookie("https://www.shop.example/a", "session=s-1");
        finishPage("https://www.shop.example/a");
        assertEquals("session=s-1", Exponea.getCookie());

        bridge().setUser("{\"userLoggedIn\":true,\"userInformation\":{\"userId\":\"u-9\"}}");
        idle();
        assertEquals("u-9", Exponea.getCustomerId());
        // A later logged-out report leaves the last customer id in place rather than clearing it.
        bridge().setUser("{\"userLoggedIn\":false}");
        idle();
        assertEquals("u-9", Exponea.getCustomerId());
    }
}
