package ro.ralnora.elefantmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.ralnora.elefantmobile.controller.MainActivity;
import ro.ralnora.elefantmobile.controller.RalnoraApp;
import ro.ralnora.elefantmobile.domain.firstload.FirstLoadRest;
import ro.ralnora.elefantmobile.util.Profile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void loadsTheWebsiteAndTheCartFromTheBottomNavigation() {
        RalnoraApp.setFirstLoadExtra(new FirstLoadRest());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Profile.WEBSITE, shadowOf(activity.getWebView()).getLastLoadedUrl());

        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_cart);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Profile.WEBSITE + "/cart", shadowOf(activity.getWebView()).getLastLoadedUrl());
    }
}
