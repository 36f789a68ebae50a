/*
 * Shows the shop website in a WebView, framed by a bottom navigation bar, a category drawer on the
 * left and an account drawer on the right. Every page load the app starts itself, whether from the
 * navigation bar, a broadcast or a clicked in-site link, goes through webViewLoadUrl, which logs
 * an analytics event first. Broadcasts sent within the app navigate the WebView and refresh the
 * shared user and cart data held by RalnoraApp, along with the cart and favorites badges. The
 * receiver is registered only between onStart and onStop. Links that leave the site or use special
 * schemes are handed to other apps.
 */
package ro.ralnora.elefantmobile.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import ro.ralnora.elefantmobile.BuildConfig;
import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.controller.drawer.AccountFragment;
import ro.ralnora.elefantmobile.domain.ShoppingCart;
import ro.ralnora.elefantmobile.domain.response.CartResponse;
import ro.ralnora.elefantmobile.domain.response.FavoritesResponse;
import ro.ralnora.elefantmobile.domain.response.UserResponse;
import ro.ralnora.elefantmobile.rest.LoginUtil;
import ro.ralnora.elefantmobile.ui.ultil.ProgressBarCompat;
import ro.ralnora.elefantmobile.util.ExponeaUtil;
import ro.ralnora.elefantmobile.util.FragmentUtils;
import ro.ralnora.elefantmobile.util.Profile;
import ro.ralnora.elefantmobile.util.WebAppInterface;

public class MainActivity extends RalnoraActivity {

	private FirebaseAnalytics mFirebaseAnalytics;
	private DrawerLayout drawerMenu;
	private AccountFragment accountFragment;
	private TextView urlTxt;
	private BadgeDrawable badgeProducts;
	private BadgeDrawable badgeFavorites;
	private CallbackManager facebookCallbackManager;
	private WebView webView;

	private IntentFilter intentFilter;

	/**
	 * Guards against registering the receiver twice, and against unregistering it when it is not
	 * registered; both would throw.
	 */
	private boolean broadcastReceiverRegistered;

	/**
	 * Set at the start of every page and reloaded by the web refresh broadcast; it holds
	 * Profile.WEBSITE until the first page starts.
	 */
	private String lastLoadedUrl = Profile.WEBSITE;

	/**
	 * Each action is checked on its own, and each JSON branch catches its own errors, so bad data
	 * only prints a message and leaves the earlier values in place.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ro.ralnora.link")) {
				String url = intent.getStringExtra("ro.ralnora.link.extra");
				// A link on the site's host is loaded as given, "/logout" only resets the cart,
				// and anything else opens the home page.
				if(isWebsiteUri(Uri.parse(url))){
					webViewLoadUrl(url);
				} else if(url.equals("/logout")){
					RalnoraApp.getFirstLoadExtra().setShoppingCart(new ShoppingCart());
				} else {
					webViewLoadUrl(Profile.WEBSITE);
				}
				// Runs for every link action, logout included.
				closeDrawer();
			}
			if (action.equals("ro.ralnora.user.refresh")) {
				try {
					String json = intent.getStringExtra("ro.ralnora.user.refresh.details");
					UserResponse user = new Gson().fromJson(json, UserResponse.class);
					RalnoraApp.getFirstLoadExtra().setUserInformation(user);
					// A null result, such as from a JSON "null", counts as logged out.
					boolean userLoggedIn = user != null && user.isUserLoggedIn();
					accountFragment.switchData(userLoggedIn);
				} catch (Exception e) {
					System.out.println("Error: " + e.getMessage());
				}
			}
			if (action.equals("ro.ralnora.cart.refresh")) {
				try {
					String json = intent.getStringExtra("ro.ralnora.cart.refresh.details");
					CartResponse shoppingCart = new Gson().fromJson(json, CartResponse.class);
					RalnoraApp.getFirstLoadExtra().setShoppingCart(shoppingCart);
					// The count is read back from the stored cart, not from the parsed response; 3
					// shows "3" on the badge, while 0 hides it.
					int number = RalnoraApp.getFirstLoadExtra().getShoppingCart().getProducts();
					badgeProducts.setNumber(number);
					badgeProducts.setVisible(number > 0);
				} catch (Exception e) {
					System.out.println("Error: " + e.getMessage());
				}
			}
			if (action.equals("ro.ralnora.favorites.refresh")) {
				try {
					String json = intent.getStringExtra("ro.ralnora.favorites.refresh.details");
					FavoritesResponse favorites = new Gson().fromJson(json, FavoritesResponse.class);
					// The favorites count only updates the badge and is not stored in the shared
					// data.
					badgeFavorites.setNumber(favorites.getProducts());
					badgeFavorites.setVisible(favorites.getProducts() > 0);
				} catch (Exception e) {
					System.out.println("Error: " + e.getMessage());
				}
			}
            if (action.equals("ro.ralnora.web.refresh")) {
                webViewLoadUrl(lastLoadedUrl);
            }
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// WebView remote debugging is switched on only when the build is debuggable.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			android.webkit.WebView.setWebContentsDebuggingEnabled(true);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		setContentView(R.layout.activity_main);

		this.drawerMenu = findViewById(R.id.drawer_layout);
		this.accountFragment = (AccountFragment) getSupportFragmentManager()
				.findFragmentById(R.id.account_fragment);

		this.urlTxt = findViewById(R.id.url_txt);

		BottomNavigationView navView = findViewById(R.id.nav_view);
		// Both badges stay hidden until a refresh broadcast brings a count above zero.
		this.badgeProducts = navView.getOrCreateBadge(R.id.navigation_cart);
		this.badgeProducts.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
		this.badgeProducts.setVisible(false);

		this.badgeFavorites = navView.getOrCreateBadge(R.id.navigation_favorites);
		this.badgeFavorites.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
		this.badgeFavorites.setVisible(false);

		// The group is made checkable but not exclusive, and the first item is unchecked, so
		// nothing looks selected at start.
		navView.getMenu().setGroupCheckable(0, true, false);
		navView.getMenu().getItem(0).setChecked(false);

		navView.setOnItemSelectedListener(item -> {
			// The tapped item is unchecked again after 400 ms, so the bar acts like buttons with a
			// brief highlight.
			new Handler(Looper.getMainLooper()).postDelayed(() ->
					item.setChecked(false), 400);
			int id = item.getItemId();

			if (id == R.id.navigation_home) {
				// Loads shop
				webViewLoadUrl(Profile.WEBSITE);
			} else if (id == R.id.navigation_products) {
				// Products opens the left drawer and profile opens the right drawer, without
				// loading a page.
				drawerMenu.openDrawer(Gravity.START);
			} else if (id == R.id.navigation_cart) {
				webViewLoadUrl(Profile.WEBSITE + "/cart");
			} else if (id == R.id.navigation_favorites) {
                webViewLoadUrl(Profile.WEBSITE + "/my-account/wishlist");
			} else if (id == R.id.navigation_profile) {
				drawerMenu.openDrawer(Gravity.END);
			}
			return true;
		});

		findViewById(R.id.back_btn).setOnClickListener((
				view) -> onBackPressed());
		findViewById(R.id.forward_btn).setOnClickListener((view) -> onForwardPressed());

		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
				this, drawerMenu, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				// The static flag is set only around the immediate pop, so the subcategory
				// fragments vanish without animation. Popping inclusive removes the
				// "SubCategoriesFragment" entry and everything above it, so the drawer reopens at
				// its top level.
				FragmentUtils.sDisableFragmentAnimations = true;
				getSupportFragmentManager().popBackStackImmediate("SubCategoriesFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentUtils.sDisableFragmentAnimations = false;
			}
		};

		drawerMenu.addDrawerListener(mDrawerToggle);

		// Must come before facebookAuth, which is given the WebView this call creates.
		initWebView();

		facebookCallbackManager = CallbackManager.Factory.create();
		LoginUtil.facebookAuth(webView, facebookCallbackManager, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the Facebook callback manager first, so the callbacks registered with it
		// by facebookAuth receive login results.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu is empty.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back steps out of the left drawer's fragments, then closes a drawer, then goes back in
		// the WebView history, and only then leaves the activity.
		if (drawerMenu.isDrawerOpen(GravityCompat.START)) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				drawerMenu.closeDrawer(GravityCompat.START);
			}
		} else if (drawerMenu.isDrawerOpen(GravityCompat.END)) {
			drawerMenu.closeDrawer(GravityCompat.END);
		} else if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Does nothing when there is no forward history.
	 */
	private void onForwardPressed() {
		if (this.webView.canGoForward()) {
			this.webView.goForward();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with the unregister in onStop, so broadcasts only arrive while the activity is
		// visible.
		registerBroadcastReceiver();
	}

	@Override
	protected void onStop() {
		unregisterBroadcastReceiver();
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	public void closeDrawer() {
		// Returns quietly if called before onCreate has found the drawer layout.
		if (drawerMenu == null) {
			return;
		}
		drawerMenu.closeDrawer(Gravity.START);
		drawerMenu.closeDrawer(Gravity.END);
	}

	/**
	 * Logs the URL as the content of a VIEW_ITEM_LIST event before loading it.
	 */
	public void webViewLoadUrl(String url) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.CONTENT, url);
		this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
		this.webView.loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView() {
		final ProgressBarCompat progressBar = findViewById(R.id.webViewProgress);
		progressBar.setColorAccent(ContextCompat.getColor(this, R.color.colorAccent));

		this.webView = findViewById(R.id.webView);
		// Page scripts reach WebAppInterface as the global "mobile" object.
		this.webView.addJavascriptInterface(new WebAppInterface(this), "mobile");
		this.webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress drives both the activity's window progress and the custom bar; at 100
				// both are hidden.
				if (progress < 100) {
					MainActivity.this.setProgressBarVisibility(true);
					MainActivity.this.setProgress(progress);

					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				} else {
					MainActivity.this.setProgressBarVisibility(false);
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		WebSettings webViewSettings = this.webView.getSettings();
		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		this.webView.setWebViewClient(new WebViewClient() {

			// Reset on every page start, so the title and button work below runs once for each
			// started page, even if finish events repeat.
			private boolean firstLoad = true;

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				lastLoadedUrl = url;
				// The address text fades out over 900 ms after a 300 ms delay, and fillAfter keeps
				// it hidden until the fade-in on finish.
				AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeOutAnimation.setDuration(900);
				fadeOutAnimation.setStartOffset(fadeOutAnimation.getStartOffset() + 300);
				fadeOutAnimation.setFillAfter(true);
				urlTxt.startAnimation(fadeOutAnimation);
				firstLoad = true;
			}

			public void onPageFinished(WebView view, String url) {
				if (firstLoad) {
					urlTxt.setText(view.getTitle());

					AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1f);
					fadeInAnimation.setDuration(330);
					fadeInAnimation.setFillAfter(true);
					urlTxt.startAnimation(fadeInAnimation);

					// Back and forward buttons become invisible while there is no history in that
					// direction.
					findViewById(R.id.back_btn).setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
					findViewById(R.id.forward_btn).setVisibility(webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
					firstLoad = false;
				}
				// The page's cookies are passed to ExponeaUtil after every finished load, not only
				// the first one.
				String cookieString = CookieManager.getInstance().getCookie(url);

				ExponeaUtil.setCookie(MainActivity.this, cookieString);
			}

			// Returns true in every branch, so the WebView never navigates by itself; in-site
			// links are reloaded through webViewLoadUrl and so are logged.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("appmarket:")) {
					openExternal(url);
					return true;
				} else if (url.startsWith("market:")) {
					openExternal(url);
					return true;
				} else if (url.startsWith("http://fb.com/msg/ralnora.ro")) {
					openFacebookChat();
					return true;
				} else if (url.startsWith("tel:")) {
					openExternal(url);
					return true;
				} else if (url.startsWith("mailto:")) {
					openExternal(url);
					return true;
				} else if (URLUtil.isNetworkUrl(url) && !isWebsiteUri(Uri.parse(url))) {
					// Other sites open outside, away from the JavaScript bridge.
					openExternal(url);
					return true;
				}

				webViewLoadUrl(url);
				return true;
			}
		});
		webViewSettings.setJavaScriptEnabled(true);
		String ua = webViewSettings.getUserAgentString();
		// The version name is wrapped between " -v" and "v-"; for version 2.1 the agent ends in "
		// RalnoraApp-Android -v2.1v-".
		webViewSettings.setUserAgentString(ua + " RalnoraApp-Android -v" + BuildConfig.VERSION_NAME + "v-");
		webViewSettings.setLoadWithOverviewMode(true);
		webViewSettings.setUseWideViewPort(true);
		webViewSettings.setDomStorageEnabled(true);
		webViewSettings.setDatabaseEnabled(true);

        Uri uri = getIntent().getData();
        // A launch link is opened only if it is on the site's host; any other link, or none, opens
        // the home page.
        String url = uri == null || !isWebsiteUri(uri) ? Profile.WEBSITE : uri.toString();
		webViewLoadUrl(url);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, third-party cookies must be allowed per WebView; older versions
			// only have the global switch.
			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
		} else {
			CookieManager.getInstance().setAcceptCookie(true);
		}
	}

	/**
	 * Needs an http or https scheme and a host equal to Profile.HOSTNAME or ending with a dot plus
	 * it, ignoring case; a subdomain such as "m." plus the host passes, but the host name with
	 * extra letters in front and no dot fails.
	 */
	private static boolean isWebsiteUri(Uri uri) {
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		String expected = Profile.HOSTNAME.toLowerCase(Locale.ROOT);
		return host.equals(expected) || host.endsWith("." + expected);
	}

	private void openExternal(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	private void openFacebookChat(){
		String FACEBOOK_THREAD_ID = "101699556545881";
		String fbDeepLink = "fb://messaging/" + FACEBOOK_THREAD_ID;

		Intent fbMessengerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbDeepLink));
		// If no app can open the Messenger link, a toast is shown instead of starting an activity.
		if (fbMessengerIntent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, R.string.facebook_messenger_not_installed, Toast.LENGTH_SHORT).show();
		} else{
			startActivity(fbMessengerIntent);
		}
	}

	private void registerBroadcastReceiver() {
		// Built once on the first start and reused after every later stop and start.
		if (this.intentFilter == null) {
			this.intentFilter = new IntentFilter();
			this.intentFilter.addAction("ro.ralnora.link");
			this.intentFilter.addAction("ro.ralnora.user.refresh");
			this.intentFilter.addAction("ro.ralnora.cart.refresh");
			this.intentFilter.addAction("ro.ralnora.favorites.refresh");
			this.intentFilter.addAction("ro.ralnora.web.refresh");
		}
		if (!this.broadcastReceiverRegistered) {
			// From Android 13 on, the receiver is registered as not exported, so only broadcasts
			// from this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(this.broadcastReceiver, this.intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(this.broadcastReceiver, this.intentFilter);
			}
			this.broadcastReceiverRegistered = true;
		}
	}

	private void unregisterBroadcastReceiver() {
		if (this.broadcastReceiverRegistered) {
			unregisterReceiver(this.broadcastReceiver);
			this.broadcastReceiverRegistered = false;
		}
	}

	public void runJS(String javaScript) {
        // Runs the script in the current page; its result is ignored because the callback is null.
        this.webView.evaluateJavascript(javaScript, null);
	}

	public WebView getWebView(){
		return this.webView;
	}
}
