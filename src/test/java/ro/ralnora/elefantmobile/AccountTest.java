/*
 * Exercises MainActivity's account drawer. Each test starts the main screen, opens the drawer at
 * the end edge and lets it settle, then acts on buttons, bridge reports or sign-in results.
 * Logging in is simulated by sending a user report through the JavaScript bridge. Effects are read
 * back from the web view's last loaded URL, its last evaluated script and the visibility of drawer
 * views. Profile.WEBSITE and the other shared state are put back by AppTestSupport after each
 * test.
 */
package ro.ralnora.elefantmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import ro.ralnora.elefantmobile.util.Profile;
import ro.ralnora.elefantmobile.util.WebAppInterface;

public class AccountTest extends AppTestSupport {

    private DrawerLayout drawer;

    /**
     * Assigns the inherited main field, which view, menu, lastJs and loadedUrl all read, so it
     * must run before them. settle plays frames so the drawer finishes opening rather than
     * stopping mid-slide.
     */
    private void startOpen() {
        main = startMain(new Intent());
        drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END);
        settle(drawer);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String menu() {
        RecyclerView list = main.findViewById(R.id.drawer_account_menu_recycler);
        // A RecyclerView attaches rows only during layout, so the list is measured and laid out at
        // a fixed 600 by 2000 pixels before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            ImageView icon = row.findViewById(R.id.account_item_icon);
            // Each row is written as text=iconName followed by a comma, for example
            // "Cart=ic_cart,". The icon name is the entry name of the resource the drawable was
            // created from.
            rows.append(((TextView) row.findViewById(R.id.account_item_text)).getText()).append('=')
                    .append(main.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())).append(',');
        }
        return rows.toString();
    }

    private String lastJs() {
        // Returns null until the activity has evaluated some script in the web view.
        return shadowOf(main.getWebView()).getLastEvaluatedJavascript();
    }

    private void logIn() {
        // A logged-in user report with id u-7; idle lets the receiver that the bridge's broadcast
        // reaches apply it.
        bridge().setUser("{\"userLoggedIn\":true,\"userInformation\":{\"userId\":\"u-7\"}}");
        idle();
    }

    @Test
    public void accountDrawerShowsVersionStateAndMenusAndLoadsTheirPages() {
        // Each pair is a website root and the suffix expected after the version in the drawer
        // title; the last root expects no suffix.
        String[][] environments = {{"https://edit.shop.example", " (Edit)"},
                {"https://pre-live.shop.example", " (Pre-live)"}, {"https://www.shop.example", ""}};
        for (String[] environment : environments) {
            Profile.WEBSITE = environment[0];
            // startOpen builds a new MainActivity for each environment, so the title is read after
            // Profile.WEBSITE has changed.
            startOpen();
            assertEquals("Version 5.0.25" + environment[1], ((TextView) view(R.id.drawer_account_title)).getText().toString());
        }
        for (int id : new int[] {R.id.drawer_acc_login_btn, R.id.drawer_account_create_acc_btn, R.id.sign_in_button, R.id.login_button}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.GONE, view(R.id.drawer_account_logout_btn).getVisibility());
        // Logged out, the menu has three rows; after login it has the six rows checked below, in
        // that order.
        assertEquals("Cart=ic_cart,Favourites=ic_favorite,Notifications=ic_notification,", menu());

        view(R.id.drawer_acc_login_btn).performClick();
        // idle runs what the click posted to the main looper before the loaded URL is checked.
        idle();
        assertEquals(Profile.WEBSITE + "/my-account", loadedUrl());
        view(R.id.drawer_account_create_acc_btn).performClick();
        idle();
        assertEquals(Profile.WEBSITE + "/new-account", loadedUrl());

        logIn();
        assertEquals(View.VISIBLE, view(R.id.drawer_account_logout_btn).getVisibility());
        for (int id : new int[] {R.id.drawer_acc_login_btn, R.id.drawer_account_create_acc_btn, R.id.sign_in_button, R.id.login_button}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        assertEquals("Account settings=ic_settings,Addresses=ic_address,Cart=ic_cart,"
                + "Payment methods=ic_payment,Favourites=ic_favorite,Notifications=ic_notification,", menu());
        ((RecyclerView) view(R.id.drawer_account_menu_recycler)).getChildAt(1).performClick();
        // Index 1 of the logged-in menu is Addresses, so its click should load
        // /my-account/addresses once the looper has run.
        idle();
        assertEquals(Profile.WEBSITE + "/my-account/addresses", loadedUrl());
    }

    @Test
    public void logoutLoadsTheWebLogoutAndSignsOutOfBothServices() {
        startOpen();
        logIn();
        // Signs in to Google and sets a Facebook token first, so the two null checks below show
        // that logout cleared both.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        AccessToken.setCurrentAccessToken(new AccessToken("42", null));

        view(R.id.drawer_account_logout_btn).performClick();
        idle();
        assertEquals(Profile.WEBSITE + "/logout", loadedUrl());
        assertEquals(View.GONE, view(R.id.drawer_account_logout_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.drawer_acc_login_btn).getVisibility());
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleSignInLoadsTheAccountPageThenRunsTheAuthScript() {
        startOpen();
        ViewGroup googleButton = main.findViewById(R.id.sign_in_button);
        // The Google button is a container, and its first child is the view that takes the click.
        googleButton.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.SIGN_IN_ACTION, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        // After a cancelled result, the web view still shows the website root.
        assertEquals(Profile.WEBSITE, loadedUrl());

        googleButton.getChildAt(0).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token-1"));
        // The account page loads at once, but the script waits: lastJs stays null until the looper
        // advances 600 ms, then the token script runs and settle lets the drawer close.
        assertEquals(Profile.WEBSITE + "/my-account", loadedUrl());
        assertNull(lastJs());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle(drawer);
        assertEquals(WebAppInterface.JS_AUTH_GOOGLE.replace("$idtoken$", "g-token-1"), lastJs());
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    private void facebookLogin(String email, String redirect) {
        main.findViewById(R.id.login_button).performClick();
        // user_id 42 is always sent. The redirect carries the signed request in its fragment, and
        // a null redirect or a missing email exercise the fallbacks.
        Intent data = new Intent().putExtra("user_id", "42").setData(redirect == null ? null : Uri.parse(redirect));
        if (email != null) {
            data.putExtra("email", email);
        }
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * The expected payload is the JSON of the email and id 42, Base64 URL-safe with no padding or
     * line breaks; an empty email gives {"email":"","id":"42"} before encoding.
     */
    private static String payload(String email) {
        String json = "{\"email\":\"" + email + "\",\"id\":\"42\"}";
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    @Test
    public void facebookLoginRunsTheAuthScriptWithTheSignedPayload() {
        startOpen();
        facebookLogin("ana@shop.example", null);
        // Without a redirect there is no signed request, so no script runs and the drawer stays
        // open.
        assertNull(lastJs());
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        String redirect = "https://www.shop.example/fb#signed_request=SIG.BODY&graph_domain=facebook";
        // The signed_request value in the fragment, SIG.BODY, should appear as the script's
        // signedRequest.
        facebookLogin("ana@shop.example", redirect);
        String script = lastJs();
        assertNotNull(script);
        assertTrue(script, script.contains("userID:'42'") && script.contains("signedRequest:'SIG.BODY'")
                && script.contains("payload:'" + payload("ana@shop.example") + "'"));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        // A result with no email still produces a payload, with the email left empty.
        facebookLogin(null, redirect);
        assertTrue(lastJs().contains("payload:'" + payload("") + "'"));

        // With no active network, the payload's email is empty even though the result carries one,
        // while the signed request still comes from the redirect.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        facebookLogin("ana@shop.example", redirect.replace("SIG.BODY", "SIG.OFFLINE"));
        assertTrue(lastJs(), lastJs().contains("signedRequest:'SIG.OFFLINE'") && lastJs().contains("payload:'" + payload("") + "'"));
    }
}
