/*
 * Drives MainActivity under Robolectric with a fixed two-root category menu and checks navigation.
 * Bottom-bar items either load shop pages or open the side drawers. The start drawer either loads
 * category links or opens a subcategory fragment. Six title taps switch the environment and
 * restart the activity. Back steps out of the fragment, then the drawers, then the web history, in
 * that order. Each test calls startWithCategories first, because the menu is set on RalnoraApp
 * before startMain builds the activity.
 */
package ro.ralnora.elefantmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ro.ralnora.elefantmobile.controller.MainActivity;
import ro.ralnora.elefantmobile.controller.RalnoraApp;
import ro.ralnora.elefantmobile.domain.firstload.FirstLoadRest;
import ro.ralnora.elefantmobile.util.Profile;

public class NavigationTest extends AppTestSupport {

    /**
     * The activity's drawer layout, set by startWithCategories. The products item opens its START
     * side and the profile item opens its END side.
     */
    private DrawerLayout drawer;

    private void startWithCategories() {
        // Covers three link forms: relative without a slash, with a leading slash, and absolute.
        // Carte straina also carries the bold flag.
        RalnoraApp.setFirstLoadExtra(new Gson().fromJson("{\"elements\":["
                + "{\"name\":\"Papetărie\",\"uri\":\"list/papetrie\"},"
                + "{\"name\":\"Carti\",\"uri\":\"/list/carti\",\"subCategories\":["
                + "{\"name\":\"Carte straina\",\"uri\":\"/list/carti/carte-straina\",\"bold\":true},"
                + "{\"name\":\"Fiction\",\"uri\":\"https://www.shop.example/list/fiction\"}]}]}", FirstLoadRest.class));
        main = startMain(new Intent());
        drawer = main.findViewById(R.id.drawer_layout);
    }

    private View subcategories() {
        return main.getSupportFragmentManager().findFragmentById(R.id.drawer_frame_start).getView();
    }

    @Test
    public void bottomNavigationLoadsPagesAndOpensTheDrawers() {
        startWithCategories();
        BottomNavigationView navView = main.findViewById(R.id.nav_view);
        // Home maps to an empty path, so it loads Profile.WEBSITE itself.
        String[] expected = {"/cart", "/my-account/wishlist", ""};
        int[] items = {R.id.navigation_cart, R.id.navigation_favorites, R.id.navigation_home};
        for (int i = 0; i < items.length; i++) {
            navView.setSelectedItemId(items[i]);
            assertEquals(Profile.WEBSITE + expected[i], loadedUrl());
        }
        // Products and profile open drawers instead of loading pages, and each is checked after
        // settle(drawer).
        navView.setSelectedItemId(R.id.navigation_products);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        navView.setSelectedItemId(R.id.navigation_profile);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
    }

    /**
     * Clicks the row at position among the RecyclerView's current children, so both roots must
     * already be laid out as children.
     */
    private void openStartDrawerAndTapCategory(int position) {
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        RecyclerView categories = main.findViewById(R.id.navigation_recyclerView);
        categories.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void categoriesDrawerLoadsLinksAndOpensSubcategories() {
        startWithCategories();
        openStartDrawerAndTapCategory(0);
        // The root link list/papetrie has no leading slash, yet the loaded URL is WEBSITE followed
        // by /list/papetrie.
        assertEquals(Profile.WEBSITE + "/list/papetrie", loadedUrl());

        openStartDrawerAndTapCategory(1);
        // Carti has subcategories, so tapping it shows them in a fragment in drawer_frame_start,
        // titled with the root's text.
        assertEquals("Carti", ((TextView) subcategories().findViewById(R.id.subcat_header_title_tv)).getText().toString());
        ExpandableListView list = subcategories().findViewById(R.id.subcat_expandable_list);
        // Group 0 is Carte straina, whose bold flag shows as a bold typeface on the group row.
        assertEquals(Typeface.BOLD, ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)
                .findViewById(R.id.sub_cat_parent_name_tv)).getTypeface().getStyle());
        // Position 1 is Fiction. Its absolute URL is loaded unchanged, not prefixed with WEBSITE.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("https://www.shop.example/list/fiction", loadedUrl());

        // Tapping the header removes the subcategory fragment. Closing the drawer, checked below,
        // removes it as well.
        subcategories().findViewById(R.id.subcat_header_container).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.drawer_frame_start));

        openStartDrawerAndTapCategory(1);
        drawer.closeDrawer(GravityCompat.START);
        settle(drawer);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.drawer_frame_start));
    }

    @Test
    public void sixQuickTapsOnTheDrawerTitleOpenTheEnvironmentPicker() {
        startWithCategories();
        View title = main.findViewById(R.id.textView);
        // Five taps show no dialog; the sixth tap opens the picker.
        for (int tap = 0; tap < 5; tap++) {
            title.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        title.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());

        picker.getListView().performItemClick(null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.shop.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("pre-live.shop.example", Profile.HOSTNAME);
        assertTrue(main.isFinishing());
        MainActivity restarted = startMain(shadowOf(main).getNextStartedActivity());
        assertEquals("https://pre-live.shop.example", shadowOf(restarted.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void backClosesSubcategoriesAndDrawersThenGoesBackInHistoryThenLeaves() {
        startWithCategories();
        openStartDrawerAndTapCategory(1);
        // The first back only removes the subcategory fragment and leaves the drawer open. The
        // second back closes the drawer.
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.drawer_frame_start));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.END);
        settle(drawer);
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        // With web history, back calls goBack once and keeps the activity. Without history, back
        // finishes the activity.
        shadowOf(main.getWebView()).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.getWebView()).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(main.getWebView()).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
