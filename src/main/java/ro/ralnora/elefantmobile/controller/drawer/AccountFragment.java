/*
 * Builds the account page of the drawer: login, logout and create-account buttons, Google and
 * Facebook sign-in buttons, and a RecyclerView of account menu entries parsed from JSON string
 * resources. onCreateView binds the views and the Google client. onActivityCreated then takes the
 * host MainActivity, builds the logged-in and logged-out menus and installs the adapter in the
 * logged-out state. Button and menu taps become site paths sent through BroadcastUtil. switchData
 * flips button visibility and swaps the adapter's list for the given login state. A Google sign-in
 * result reaches the WebView as a JavaScript call carrying the ID token.
 */
package ro.ralnora.elefantmobile.controller.drawer;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ro.ralnora.elefantmobile.BuildConfig;
import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.controller.MainActivity;
import ro.ralnora.elefantmobile.domain.AccountMenuItem;
import ro.ralnora.elefantmobile.domain.Link;
import ro.ralnora.elefantmobile.domain.firstload.FirstLoadUserMenu;
import ro.ralnora.elefantmobile.ui.adapter.AccountMenuAdapter;
import ro.ralnora.elefantmobile.util.BroadcastUtil;
import ro.ralnora.elefantmobile.util.Profile;
import ro.ralnora.elefantmobile.util.WebAppInterface;

public class AccountFragment extends Fragment {

    private static final String TAG = "AccountFragment";

    private Button logoutBtn, loginBtn, createAccBtn;
    private TextView headerTv;
    private RecyclerView menuRecyclerView;
    private AccountMenuAdapter accountMenuAdapter;
    private LoginButton facebookLoginBtn;
    private SignInButton googleLoginBtn;
    /**
     * Assigned in onActivityCreated; the menu builders and the sign-in callback rely on it being
     * set.
     */
    private MainActivity mainActivity;

    /**
     * Built by initUserLoggedList and shown by switchData(true).
     */
    private List<AccountMenuItem> loggedMenuList;
    /**
     * Replaced by a fresh list in initUserNotLoggedList before the adapter first receives it.
     */
    private List<AccountMenuItem> notLoggedMenuList = new ArrayList<>();
    /**
     * Created in onCreateView; used here to launch sign-in and by logout to sign out.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drawer_account, container, false);
        menuRecyclerView = v.findViewById(R.id.drawer_account_menu_recycler);
        headerTv = v.findViewById(R.id.drawer_account_title);
        loginBtn = v.findViewById(R.id.drawer_acc_login_btn);
        createAccBtn = v.findViewById(R.id.drawer_account_create_acc_btn);
        logoutBtn = v.findViewById(R.id.drawer_account_logout_btn);
        googleLoginBtn = v.findViewById(R.id.sign_in_button);
        facebookLoginBtn = v.findViewById(R.id.login_button);
        // WEB_ONLY makes the Facebook SDK log in through a web dialog instead of the native
        // Facebook app.
        facebookLoginBtn.setLoginBehavior(LoginBehavior.WEB_ONLY);

        // Add GOOGLE AUTH
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .requestId()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        // Change google Login button text
        TextView tv = (TextView) googleLoginBtn.getChildAt(0);
        // The Google button's first child is its label TextView, so the label is restyled
        // directly: new text, 16sp size and centred.
        tv.setText(R.string.login_with_google);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // setElevation exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) tv.setElevation(0);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        googleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.sign_in_button:
                        // The result comes back through onActivityResult, matched by RC_SIGN_IN.
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                        break;
                }
            }
        });
        return v;

    }

    /**
     * Request code shared by the sign-in launch and onActivityResult; any other code is ignored
     * here.
     */
    private static final int RC_SIGN_IN = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //After signing with Google. Get the data of signed in user
        if (requestCode == RC_SIGN_IN) {
            // Builds a Task from the returned intent; a cancelled or failed sign-in surfaces later
            // as an ApiException in handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Resolves the Google account. getResult throws ApiException on failure, which only logs the
     * status code. On success it loads the site's account page in the WebView. After a 600 ms
     * delay it runs the auth script there and closes the drawer.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            //Get the data of signed in user, is saved to this GoogleSignInAccount object
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                //Load the WebView & sync session in JS
                final String script = WebAppInterface.JS_AUTH_GOOGLE.replace("$idtoken$", account.getIdToken());

                mainActivity.webViewLoadUrl(Profile.WEBSITE + "/my-account");
                //JS auth delay
                Handler handler = new Handler();
                // The script is posted 600 ms after the page load is requested rather than run at
                // once. It then executes against the newly requested page instead of the one being
                // left.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mainActivity.runJS(script);
                        mainActivity.closeDrawer();
                    }
                }, 600);

            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come before the list builders, which read strings through mainActivity.
        mainActivity = (MainActivity) getActivity();

        menuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        initButtons();

        // Both menu lists must exist before initDrawerItems hands notLoggedMenuList to the
        // adapter.
        initUserLoggedList();
        initUserNotLoggedList();
        initDrawerItems();
    }

    private void initButtons() {
        // One listener serves all three buttons and dispatches on view id; login and
        // create-account only send a site path, logout also resets local state.
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.drawer_acc_login_btn:
                    BroadcastUtil.sendLink(getActivity(), "/my-account");
                    break;
                case R.id.drawer_account_logout_btn:
                    logout();
                    break;
                case R.id.drawer_account_create_acc_btn:
                    BroadcastUtil.sendLink(getActivity(), "/new-account");
                    break;
            }
        };
        loginBtn.setOnClickListener(listener);
        logoutBtn.setOnClickListener(listener);
        createAccBtn.setOnClickListener(listener);
    }


    /**
     * Requires onActivityCreated to have run, since accountMenuAdapter is created in
     * initDrawerItems. true shows logout only; false shows login, both social buttons and
     * create-account.
     */
    public void switchData(boolean isLogged) {
        logoutBtn.setVisibility(isLogged ? View.VISIBLE : View.GONE);
        loginBtn.setVisibility(isLogged ? View.GONE : View.VISIBLE);
        googleLoginBtn.setVisibility(isLogged ? View.GONE : View.VISIBLE);
        facebookLoginBtn.setVisibility(isLogged ? View.GONE : View.VISIBLE);
        createAccBtn.setVisibility(isLogged ? View.GONE : View.VISIBLE);
        List<AccountMenuItem> menuList = isLogged ? loggedMenuList : notLoggedMenuList;
        accountMenuAdapter.swap(menuList);
    }


    /**
     * Puts the drawer in its logged-out state, sets the version header and attaches the adapter
     * with the logged-out menu.
     */
    private void initDrawerItems() {
        logoutBtn.setVisibility(View.GONE);
        loginBtn.setVisibility(View.VISIBLE);
        // Set login button visibile
        googleLoginBtn.setVisibility(View.VISIBLE);
        facebookLoginBtn.setVisibility(View.VISIBLE);
        createAccBtn.setVisibility(View.VISIBLE);

        // The header gets an " (Edit)" or " (Pre-live)" suffix when the WebView's current URL is
        // on the matching host; otherwise it shows only the version name.
        String domainPart = "";
        if(mainActivity.getWebView().getUrl().contains("edit.shop.example")) {
            domainPart = " (Edit)";
        } else if(mainActivity.getWebView().getUrl().contains("pre-live.shop.example")) {
            domainPart = " (Pre-live)";
        }
        headerTv.setText(getString(R.string.version, BuildConfig.VERSION_NAME + domainPart));
        accountMenuAdapter = new AccountMenuAdapter(getActivity(), notLoggedMenuList);
        // Menu taps send the item's path through BroadcastUtil, like the buttons do.
        accountMenuAdapter.setClickListener(path -> BroadcastUtil.sendLink(getActivity(), path));
        accountMenuAdapter.notifyDataSetChanged();
        menuRecyclerView.setAdapter(accountMenuAdapter);
    }

    /**
     * Parses the logged-in menu from JSON in a string resource and pairs each entry with an icon
     * from the user_logged typed array.
     */
    private void initUserLoggedList() {
        String body = getString(R.string.user_menu_logged_id);
        List<Link> items = new Gson().fromJson(body, FirstLoadUserMenu.class).getUserMenuLoggedIn();
        loggedMenuList = new ArrayList<>();

        // Each entry's icon is picked by index from this typed array.
        TypedArray ta = getResources().obtainTypedArray(R.array.user_logged);

        // Labels matching the known item strings (case-insensitive) set the index: settings 0,
        // address 1, cart 2, payment methods 3, favorites 4, notifications 5. An entry with no
        // match keeps the index set by the previous entry.
        int i = -1;
        for (Link item : items) {
            // Entries whose link starts with "#" are skipped and get no menu row.
            if (item.getLink().startsWith("#")) continue;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.settings_item)))
                i = 0;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.address)))
                i = 1;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.cart_item)))
                i = 2;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.payment_methods)))
                i = 3;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.favorite_item)))
                i = 4;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.notification_item)))
                i = 5;

            // getResourceId returns 0 when the array slot holds no resource.
            AccountMenuItem itemDto = new AccountMenuItem(ta.getResourceId(i, 0), item.getText(), item.getLink());
            loggedMenuList.add(itemDto);
        }
        // A TypedArray must be recycled after use.
        ta.recycle();

    }

    /**
     * Same mapping as initUserLoggedList, but reads the not-logged-in JSON and the user_not_logged
     * icon array.
     */
    private void initUserNotLoggedList() {
        String body = getString(R.string.user_menu_not_logged_id);
        List<Link> items = new Gson().fromJson(body, FirstLoadUserMenu.class).getUserMenuNotLoggedIn();
        notLoggedMenuList = new ArrayList<>();

        TypedArray ta = getResources().obtainTypedArray(R.array.user_not_logged);

        int i = -1;
        for (Link item : items) {
            if (item.getLink().startsWith("#")) continue;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.settings_item)))
                i = 0;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.address)))
                i = 1;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.cart_item)))
                i = 2;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.payment_methods)))
                i = 3;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.favorite_item)))
                i = 4;
            if (item.getText().equalsIgnoreCase(mainActivity.getString(R.string.notification_item)))
                i = 5;

            AccountMenuItem itemDto = new AccountMenuItem(ta.getResourceId(i, 0), item.getText(), item.getLink());
            notLoggedMenuList.add(itemDto);
        }
        ta.recycle();
    }

    /**
     * Sends the site's logout path, resets the drawer to logged-out, then signs out of Google and
     * Facebook so a new tap shows the account pickers again.
     */
    private void logout() {
        BroadcastUtil.sendLink(getActivity(), "/logout");
        switchData(false);

        // Google Sign-Out the user
        mGoogleSignInClient.signOut();

        // Log-out Facebook user
        LoginManager.getInstance().logOut();
    }
}
