package ro.ralnora.elefantmobile.util;

import android.content.Context;

import com.exponea.sdk.Exponea;

/**
 * Hands the tracking identity to the marketing service.
 */
public class ExponeaUtil {

	public static void setCookie(Context context, String cookie) {
		Exponea.setCookie(cookie);
	}

	public static void setUserId(String userId) {
		Exponea.identifyCustomer(userId);
	}
}
