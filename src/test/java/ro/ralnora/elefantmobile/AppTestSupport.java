/*
 * Base for the app's Robolectric tests. It holds the started MainActivity and an optional
 * FakeShop, offers helpers that start the splash or main screen, drive the main looper and read
 * the web view's shadow, and undoes global changes after each test. Tests assign main before
 * calling loadedUrl or bridge, since both read its web view. The waiting helpers poll in real time
 * because server answers arrive on other threads and reach the app only when the main looper runs.
 */
package ro.ralnora.elefantmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.ralnora.elefantmobile.controller.MainActivity;
import ro.ralnora.elefantmobile.controller.RalnoraApp;
import ro.ralnora.elefantmobile.controller.SplashScreenActivity;
import ro.ralnora.elefantmobile.util.Profile;
import ro.ralnora.elefantmobile.util.WebAppInterface;

/**
 * Starts the app's screens as the app joins them, and puts the shared state back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    FakeShop shop;
    MainActivity main;

    @After
    public void resetApp() {
        // shop is set only by tests that create one; stopping with a delay of 0 ends it at once
        // and frees its port.
        if (shop != null) {
            shop.server.stop(0);
        }
        // Everything reset from here on is static or process-wide and outlives the activity, so a
        // test's changes would otherwise carry into the next test in the same JVM.
        FirebaseApp.clearInstancesForTest();
        Profile.WEBSITE = "https://www.shop.example";
        Profile.ENDPOINT = "https://www.shop.example";
        Profile.HOSTNAME = "www.shop.example";
        RalnoraApp.setFirstLoadExtra(null);
        LoginManager.getInstance().logOut();
    }

    static MainActivity startMain(Intent intent) {
        // setup() moves the activity through create, start, resume and visible, so its views and
        // web view exist on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the splash and returns the main screen's intent it starts once the shop answers. */
    static Intent startSplashAndAwaitMain(Intent intent) throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Also checks that the splash finished itself after handing over.
        assertTrue(splash.isFinishing());
        return next[0];
    }

    String loadedUrl() {
        return shadowOf(main.getWebView()).getLastLoadedUrl();
    }

    /** The "mobile" JavaScript bridge the main screen hands to its web view. */
    WebAppInterface bridge() {
        return (WebAppInterface) shadowOf(main.getWebView()).getJavascriptInterface("mobile");
    }

    static void idle() {
        // Runs the tasks due now on the main looper; tasks scheduled for later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the draw passes that move a drawer, as a device's frames do. */
    static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms advance the clock about one second, and computeScroll moves the
        // drawer one step per frame, so an opening or closing drawer reaches its end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // One last check after the 10-second deadline, so a condition that became true at the end
        // still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; contentEquals works
     * with any CharSequence, including styled text.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A shop server on loopback with set answers per path; other paths answer 404. */
    static class FakeShop {
        final HttpServer server;
        final Map<String, Object[]> answers = new HashMap<>();
        final List<String> requests = new ArrayList<>();

        FakeShop() throws IOException {
            this(0);
        }

        FakeShop(int port) throws IOException {
            // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // A single root context receives every path, so unregistered paths fall through to the
            // 404 default below.
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // Handlers run on the server's thread while tests call count, so the request list
                // is guarded by its own lock.
                synchronized (requests) {
                    requests.add(path);
                }
                // Each answer is {status, body}, and the casts below need an Integer status and a
                // String body.
                Object[] answer = answers.getOrDefault(path, new Object[] {404, ""});
                byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpExchange that no body follows, since 0 would mean a
                // chunked body. Any other answer sends its exact byte count.
                exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // Construction repoints the app at this server, so a FakeShop must exist before the
            // screens that make requests start.
            Profile.ENDPOINT = "http://127.0.0.1:" + server.getAddress().getPort();
        }

        /**
         * Returns this so answers can be chained; a later answer for the same path replaces the
         * earlier one.
         */
        FakeShop answer(String path, int status, String body) {
            answers.put(path, new Object[] {status, body});
            return this;
        }

        /**
         * Counts exact path matches, so two requests to /a give count("/a") == 2.
         */
        int count(String path) {
            synchronized (requests) {
                return (int) requests.stream().filter(path::equals).count();
            }
        }
    }
}
