/*
 * Relaunches the app from a broadcast by starting the splash screen activity in a new task,
 * passing along the received intent's data URI.
 */
package ro.ralnora.elefantmobile.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExponeaReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launchActivity = new Intent(context, SplashScreenActivity.class);
		// Required because the receiver's context is not an activity, so starting an activity
		// without a new task would fail.
		launchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchActivity.setData(intent.getData());
		context.startActivity(launchActivity);
	}
}
