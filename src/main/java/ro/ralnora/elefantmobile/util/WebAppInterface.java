package ro.ralnora.elefantmobile.util;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import ro.ralnora.elefantmobile.controller.MainActivity;

/**
 * The "mobile" JavaScript bridge: the website reports the user, the cart and the favourites as
 * JSON, and MainActivity's receiver applies them.
 */
public class WebAppInterface {

	/** Hands the Google ID token to the website's login. */
	public static final String JS_AUTH_GOOGLE =
			"window.mobileAuth && window.mobileAuth.google('$idtoken$');";
	/** The payload signed for the website: the Facebook user's e-mail and id. */
	public static final String JS_FACEBOOK_PAYLOAD = "{\"email\":\"$email$\",\"id\":\"$id$\"}";
	/** The login status the website's Facebook login expects. */
	public static final String JS_FACEBOOK = "{status:'connected',authResponse:{userID:'$userID$',"
			+ "signedRequest:'$signedRequest$',payload:'$payload$'}}";
	/** Hands the Facebook login status to the website's login. */
	public static final String JS_AUTH_FACEBOOK =
			"window.mobileAuth && window.mobileAuth.facebook($graphResp$);";

	private final MainActivity activity;

	public WebAppInterface(MainActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void setUser(String json) {
		refresh("ro.ralnora.user.refresh", json);
	}

	@JavascriptInterface
	public void setCart(String json) {
		refresh("ro.ralnora.cart.refresh", json);
	}

	@JavascriptInterface
	public void setFavorites(String json) {
		refresh("ro.ralnora.favorites.refresh", json);
	}

	private void refresh(String action, String json) {
		BroadcastUtil.send(activity, new Intent(action).putExtra(action + ".details", json));
	}
}
