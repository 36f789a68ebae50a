/*
 * Runs its own start test through JUnit from a plain main method and maps the result to the exit
 * status. The test points Profile.ENDPOINT at a freshly started ShopServer and waits for the
 * splash to start another activity. It builds MainActivity from that intent, plays one page load,
 * prints what the screen holds and renders the window to a PNG. The server is stopped in a finally
 * block, so a failure at any step still shuts it down.
 */
package ro.ralnora.elefantmobile.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.controller.MainActivity;
import ro.ralnora.elefantmobile.controller.SplashScreenActivity;
import ro.ralnora.elefantmobile.util.Profile;
import shopserver.ShopServer;

/**
 * Starts the app the way a device does, with Robolectric as the device: the shop server stand-in
 * runs on loopback, the launcher activity starts, the main screen it opens is shown, and what the
 * screen shows is printed; the screen is saved as target/screen.png.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // runClasses reports failures in its result rather than throwing, so each trace is printed
        // here before the process exits.
        var result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The status is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShopServer server = new ShopServer(0);
        // Set before any activity starts, since RetrofitSingleton builds its client from whatever
        // Profile.ENDPOINT holds when getInstance is called.
        Profile.ENDPOINT = server.getEndpoint();
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            Intent next = null;
            // Polls for up to 10 seconds of wall time: each pass sleeps 50 ms, runs the work
            // queued on the main looper, and stops as soon as the splash has started an activity.
            for (long end = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException("The splash screen did not open the main screen");
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The device's web view starts and finishes loading the page
            WebViewClient client = shadowOf(main.getWebView()).getWebViewClient();
            client.onPageStarted(main.getWebView(), main.getWebView().getUrl(), null);
            client.onPageFinished(main.getWebView(), main.getWebView().getUrl());
            // Runs what the page callbacks posted to the main looper before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Shop server:     " + Profile.ENDPOINT);
            System.out.println("Web view URL:    " + main.getWebView().getUrl());
            System.out.println("Title bar:       " + ((TextView) main.findViewById(R.id.url_txt)).getText());
            System.out.println("Categories:      " + rows(main.findViewById(R.id.navigation_recyclerView)));
            System.out.println("Account header:  " + ((TextView) main.findViewById(R.id.drawer_account_title)).getText());
            System.out.println("Account menu:    " + rows(main.findViewById(R.id.drawer_account_menu_recycler)));
            BottomNavigationView navView = main.findViewById(R.id.nav_view);
            // getBadge gives null for a badge that was never created, and badge() prints that as
            // hidden.
            System.out.println("Cart badge:      " + badge(navView.getBadge(R.id.navigation_cart)));
            System.out.println("Favourites badge: " + badge(navView.getBadge(R.id.navigation_favorites)));

            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Frames here are not timed, so the title's fade-in is shown as it ends
            main.findViewById(R.id.url_txt).clearAnimation();
            // Drawing into a Canvas backed by the bitmap captures the whole window, and NATIVE
            // graphics mode renders real pixels.
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory; if target does not exist, the stream
            // constructor throws.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved:    " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Joins the text of the rows the list currently has as children, separated by " | ", so rows
     * Cart and Favourites give "Cart | Favourites". Rows that are not attached are not listed, and
     * an empty list gives "". A row that is itself a TextView is read directly; otherwise its
     * account_item_text child is read.
     */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.account_item_text);
            rows.append(i == 0 ? "" : " | ").append(text.getText());
        }
        return rows.toString();
    }

    private static String badge(BadgeDrawable badge) {
        // Prints "hidden" when there is no badge or it is not visible; otherwise its number, so a
        // count of 3 prints "3".
        return badge == null || !badge.isVisible() ? "hidden" : String.valueOf(badge.getNumber());
    }
}
