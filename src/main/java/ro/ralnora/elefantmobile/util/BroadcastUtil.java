package ro.ralnora.elefantmobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Broadcasts inside the app; MainActivity's receiver (registered not exported) handles them.
 */
public class BroadcastUtil {

	/**
	 * Asks the main screen to load a link. A link that is not absolute resolves against
	 * Profile.WEBSITE, since the web view needs whole URLs.
	 */
	public static void sendLink(Context context, String link) {
		String url = Uri.parse(link).isAbsolute() ? link
				: Profile.WEBSITE + (link.startsWith("/") ? "" : "/") + link;
		send(context, new Intent("ro.ralnora.link").putExtra("ro.ralnora.link.extra", url));
	}

	/**
	 * Asks the main screen to load its last page again.
	 */
	public static void requestWebRefresh(Context context) {
		send(context, new Intent("ro.ralnora.web.refresh"));
	}

	static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
