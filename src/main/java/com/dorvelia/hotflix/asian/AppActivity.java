/*
 * Runs a PhoneGap web app from the bundled asset index.html, but loads it only once Wi-Fi is
 * active or the user has chosen to skip the Wi-Fi requirement. onCreate and onResume both run
 * isConnectionOk, and urlLoadedFlag keeps the page from loading more than once. useAnyConnection
 * is kept across recreation through the instance-state bundle. When there is no Wi-Fi, onResume
 * shows a warning dialog that either turns on Wi-Fi and opens settings, or skips the check. The
 * options menu sends an event to the page's JavaScript, opens a link, or closes the activity.
 */
package com.dorvelia.hotflix.asian;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.phonegap.DroidGap;

public class AppActivity extends DroidGap {

	/**
	 * Set in onCreate before isConnectionOk first reads it.
	 */
	ConnectivityManager connMan;
	/**
	 * Becomes true when the user taps Skip; after that, isConnectionOk returns true without
	 * checking the network.
	 */
	private boolean useAnyConnection = false;
	/**
	 * Shared by onCreate, onResume and the Skip handler so index.html is loaded once; it is not
	 * saved in the bundle, so a recreated activity starts at false.
	 */
	private boolean urlLoadedFlag = false;
	private AlertDialog wifiDialog;

	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		connMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		super.setIntegerProperty("splashscreen", R.drawable.splash);
		super.setBooleanProperty("showWebViewOnLoad", false);

		super.init();
		// appView is usable only after init(), so the scroll bars are turned off here.
		appView.setVerticalScrollBarEnabled(false);
		appView.setHorizontalScrollBarEnabled(false);

		// Without Wi-Fi or a saved skip, nothing loads here; the onResume that follows shows the
		// dialog.
		if (isConnectionOk()) {
			super.loadUrl("file:///android_asset/www/index.html");
			urlLoadedFlag = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(USE_ANY_CONNECTION_KEY, useAnyConnection);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate and before onResume, so a restored skip lets onResume load the
		// page without the dialog.
		useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume checks again: returning from settings with Wi-Fi connecting loads the page,
		// while still having no Wi-Fi builds a new dialog.
		if (isConnectionOk()) {
			if (!urlLoadedFlag) {
				super.loadUrl("file:///android_asset/www/index.html");
				urlLoadedFlag = true;
			}
		} else {
			// With setCancelable(false), Back does not close the dialog, so the user has to pick
			// one of its two buttons.
			wifiDialog = new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setIcon(
					android.R.drawable.ic_dialog_alert).setMessage(R.string.wifi_warning_message).setCancelable(false)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
							if (wifi != null) {
								if (wifi.isWifiEnabled() == false) {
									wifi.setWifiEnabled(true);
								}
							}

							// The explicit WifiSettings component is tried first, then
							// ACTION_WIFI_SETTINGS, then ACTION_WIRELESS_SETTINGS.
							Intent wirelessIntent = new Intent(Intent.ACTION_MAIN);
							wirelessIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");

							startActivitiesSafely(wirelessIntent, new Intent(Settings.ACTION_WIFI_SETTINGS), new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));

							dialog.dismiss();
						}
					}).setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Skip accepts any connection for the rest of this activity's life, and the
					// saved state carries that choice over.
					useAnyConnection = true;
					if (!urlLoadedFlag) {
						loadUrl("file:///android_asset/www/index.html");
						urlLoadedFlag = true;
					}
					dialog.dismiss();
				}
			}).create();
			wifiDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume shows the warning again while there is still no Wi-Fi.
		if (wifiDialog != null) {
			// Dismissing on pause clears the dialog from the screen.
			wifiDialog.dismiss();
		}
	}

	private boolean isConnectionOk() {
		if (useAnyConnection) {
			return true;
		}

		NetworkInfo networkInfo = connMan.getActiveNetworkInfo();		

		// getActiveNetworkInfo can return null when no network is active; isConnectedOrConnecting
		// also accepts a Wi-Fi link that is still coming up.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting()) {
			Log.d(getClass().getName(), "User connected through WiFi");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays null unless Update is chosen; Exit and unknown items still return true.
		String menuAction = null;

		switch (item.getItemId()) {
		case R.id.menu_update:
			menuAction = "menu_update";
			break;

		case R.id.menu_moreapps:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.menu_moreapps_link))));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				// Shown when no installed app can open the link from menu_moreapps_link.
				Toast.makeText(this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
			}
			return true;

		case R.id.menu_exit:
			finish();
			break;
		}

		// Only menu_update gets this far with a value, which makes the call
		// javascript:Application.fireEvent('optionsItemSelected', 'menu_update').
		if (menuAction != null) {
			// Notify the web application of the selected menu item
			appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" + menuAction + "')");
		}
		return true;
	}

	// Starts the first of the given intents that can be launched
	public boolean startActivitiesSafely(Intent... intents) {
		// Returns true at the first intent that starts; any exception moves on to the next one.
		// Only the last failure is logged, and the method returns false if every intent fails or
		// none are given.
		for (int i = 0, length = intents.length; i < length; i++) {
			try {
				startActivity(intents[i]);
				return true;
			} catch (Exception e) {
				if (i + 1 == length) {
					Log.e(getClass().getName(), "Cannot launch activity", e);
				}
			}
		}

		return false;
	}

}
