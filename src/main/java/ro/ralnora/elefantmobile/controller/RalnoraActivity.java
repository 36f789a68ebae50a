/*
 * Base activity that every screen extends, owning two modal dialogs (no internet, failed request)
 * and a connectivity receiver. onCreate builds both dialogs, and onStart/onStop register and
 * unregister the receiver, which shows the no-internet dialog when the network drops.
 * onResume/onPause track visibility, and the show methods act only while the activity is visible.
 * The no-internet dialog takes precedence: showing it dismisses the request-error dialog, which
 * cannot open while it is up. Both retry buttons broadcast a web refresh request and then close
 * their dialog.
 */
package ro.ralnora.elefantmobile.controller;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.util.BroadcastUtil;
import ro.ralnora.elefantmobile.util.ConnectionUtil;

/**
 * Parent class which contains all this code which is common between all activities.
 */

public class RalnoraActivity extends AppCompatActivity {

	/**
	 * Buttons from the inflated dialog layouts, assigned in onCreate and so null before it runs.
	 */
	protected Button requestFailedRetryBtn;
	protected Button noInternetRetryBtn;

	private MaterialDialog noInternetDialog;
	private MaterialDialog requestErrorDialog;
	private IntentFilter intentFilter;
	/**
	 * Prevents registering twice or unregistering a receiver that is not registered, which would
	 * throw IllegalArgumentException.
	 */
	private boolean registered;
	/**
	 * True only between onResume and onPause, so dialogs are never shown while the activity is in
	 * the background.
	 */
	private boolean activityVisible;

	/* Captures changes of the internet connection(WIFI / No WIFI) */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a lost connection is handled here; regaining the connection does not close the
			// dialog, and the user must press retry.
			if (intent.getAction().equals(CONNECTIVITY_ACTION) && !ConnectionUtil.isNetworkConnected(getBaseContext())) {
				showNoInternetDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the intent filter to catch the android.net.conn.CONNECTIVITY_CHANGE action
		intentFilter = new IntentFilter();
		intentFilter.addAction(CONNECTIVITY_ACTION);

		// Both dialogs exist before any show call can reach them, because the receiver is
		// registered only later, in onStart.
		initRequestFailedDialog();
		initNoInternetDialog();
	}

	private void initNoInternetDialog() {
		// Inflate dialog layout
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated with no parent because the dialog supplies its own container for the custom
		// view.
		View noInternetDialogView = layoutInflater.inflate(R.layout.no_internet_dialog, null, false);
		this.noInternetRetryBtn = noInternetDialogView.findViewById(R.id.error_dialog_retry_bnt);
		this.noInternetRetryBtn.setOnClickListener(v -> {
			BroadcastUtil.requestWebRefresh(getBaseContext());
			dismissNoInternetDialog();
		});

		this.noInternetDialog = new MaterialDialog.Builder(RalnoraActivity.this)
				.customView(noInternetDialogView, false)
				.canceledOnTouchOutside(false).build();
		// Back is forwarded to the activity's onBackPressed and consumed, instead of only closing
		// the dialog; other keys fall through.
		this.noInternetDialog.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				return true;
			}
			return false;
		});
	}

	private void initRequestFailedDialog() {
		// Inflate dialog layout
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View requestErrorDialogView = layoutInflater.inflate(R.layout.request_failed_dialog, null, false);
		// Both layouts use the same button id, but each lookup is scoped to its own inflated view,
		// so they do not clash.
		this.requestFailedRetryBtn = requestErrorDialogView.findViewById(R.id.error_dialog_retry_bnt);
		// Default behaviour; subclasses can replace this listener through
		// setRequestErrorDialogRetryBtnListener.
		this.requestFailedRetryBtn.setOnClickListener(v -> {
			BroadcastUtil.requestWebRefresh(getBaseContext());
			dismissRequestErrorDialog();
		});

		this.requestErrorDialog = new MaterialDialog.Builder(RalnoraActivity.this)
				.customView(requestErrorDialogView, false).
						canceledOnTouchOutside(false).build();
		this.requestErrorDialog.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				return true;
			}
			return false;
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!registered) {
			registerReceiver(broadcastReceiver, intentFilter);
			registered = true;
		}
	}

	@Override
	protected void onStop() {
		if (registered) {
			unregisterReceiver(broadcastReceiver);
			registered = false;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closing the dialogs before destruction keeps their windows from outliving the activity
		// they are attached to.
		dismissNoInternetDialog();
		dismissRequestErrorDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.activityVisible = true;
	}

	@Override
	protected void onPause() {
		this.activityVisible = false;
		super.onPause();
	}

	public void showRequestErrorDialog() {
		// Refused while the no-internet dialog is showing, so at most one of the two dialogs is
		// visible at a time.
		if (this.activityVisible
				&& this.requestErrorDialog != null
				&& !this.requestErrorDialog.isShowing()
				&& (this.noInternetDialog == null || !this.noInternetDialog.isShowing())) {
			this.requestErrorDialog.show();
		}
	}

	public void dismissRequestErrorDialog() {
		if (this.requestErrorDialog != null && this.requestErrorDialog.isShowing()) {
			this.requestErrorDialog.dismiss();
		}
	}

	public void showNoInternetDialog() {
		if (this.activityVisible &&
				this.noInternetDialog != null && !this.noInternetDialog.isShowing()) {
			// The request-error dialog is closed first, so the no-internet dialog replaces it
			// instead of stacking on top.
			dismissRequestErrorDialog();
			this.noInternetDialog.show();
		}
	}

	public void dismissNoInternetDialog() {
		if (this.noInternetDialog != null && this.noInternetDialog.isShowing()) {
			this.noInternetDialog.dismiss();
		}
	}

	/**
	 * The new listener fully replaces refresh-and-dismiss, so it must close the dialog itself if
	 * that is wanted.
	 */
	protected void setRequestErrorDialogRetryBtnListener(View.OnClickListener onClickListener) {
		if (this.requestFailedRetryBtn != null) {
			this.requestFailedRetryBtn.setOnClickListener(onClickListener);
		}
	}
}
