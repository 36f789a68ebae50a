/*
 * Application class that keeps one process-wide FirstLoadRest behind static accessors. The getter
 * lazily creates an empty instance, so it never returns null. Storing null through the setter only
 * causes a fresh empty instance on the next get.
 */
package ro.ralnora.elefantmobile.controller;

import androidx.multidex.MultiDexApplication;

import ro.ralnora.elefantmobile.domain.firstload.FirstLoadRest;

public class RalnoraApp extends MultiDexApplication {

	private static FirstLoadRest FIRST_LOAD_EXTRA;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static FirstLoadRest getFirstLoadExtra() {
		if (RalnoraApp.FIRST_LOAD_EXTRA == null) {
			RalnoraApp.FIRST_LOAD_EXTRA = new FirstLoadRest();
		}
		return RalnoraApp.FIRST_LOAD_EXTRA;
	}

	public static void setFirstLoadExtra(FirstLoadRest value) {
		RalnoraApp.FIRST_LOAD_EXTRA = value;
	}
}
