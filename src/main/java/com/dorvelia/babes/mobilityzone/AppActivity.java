/*
 * An Android activity on PhoneGap's DroidGap that shows a splash screen and loads the bundled web
 * page only when the device is on Wi-Fi, or once the user has chosen to go on with any connection.
 * onCreate and onResume both ask isConnectionOk. urlLoadedFlag keeps the page from loading twice,
 * and useAnyConnection is set by the dialog's skip button and carried through saved instance
 * state. Without Wi-Fi, onResume shows a dialog that either opens Wi-Fi settings or skips the
 * check. Menu items send an event into the page, open a link or finish the activity.
 */
package com.dorvelia.babes.mobilityzone;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.MenuItem;
import android.widget.Toast;

import com.phonegap.DroidGap;

public class AppActivity extends DroidGap {
	/**
	 * Bundle key for useAnyConnection, so a skip choice survives the activity being recreated.
	 */
	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";

	ConnectivityManager connMan;

	/**
	 * Once true, isConnectionOk returns true without looking at the network.
	 */
	private boolean useAnyConnection = false;

	/**
	 * Checked before each later loadUrl call so the page loads at most once per activity instance.
	 */
	private boolean urlLoadedFlag = false;
	/**
	 * Holds the latest dialog built in onResume so onPause can close it.
	 */
	private AlertDialog wifiDialog;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connMan = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		super.setIntegerProperty("splashscreen", R.drawable.splash);
		super.setBooleanProperty("showWebViewOnLoad", false);

		// appView is touched only after init, which follows the two property settings.
		super.init();

		appView.setVerticalScrollBarEnabled(false);
		appView.setHorizontalScrollBarEnabled(false);

		// Without Wi-Fi nothing loads here; onResume runs next and shows the dialog.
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

		// Android calls this after onCreate but before onResume, so a restored skip choice is seen
		// by onResume's check, not by onCreate's.
		useAnyConnection = savedInstanceState
				.getBoolean(USE_ANY_CONNECTION_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isConnectionOk()) {
			if (!urlLoadedFlag) {
				super.loadUrl("file:///android_asset/www/index.html");
				urlLoadedFlag = true;
			}
		} else {
			// A fresh dialog is built on every resume without Wi-Fi; being non-cancelable, it can
			// only be closed by one of its two buttons.
			wifiDialog = new AlertDialog.Builder(this)
					.setTitle(android.R.string.dialog_alert_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.wifi_warning_message)
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									WifiManager wifiManager = (WifiManager) AppActivity.this
											.getSystemService(Context.WIFI_SERVICE);

									// The manager may be null, and Wi-Fi is switched on only if it
									// is off.
									if (wifiManager != null && !wifiManager.isWifiEnabled()) {
										wifiManager.setWifiEnabled(true);
									}

									// The page is not loaded from this button; when the user comes
									// back, onResume checks the connection again.
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
									intent.setClassName("com.android.settings",
											"com.android.settings.wifi.WifiSettings");

									// Try the Wi-Fi settings screen first, then fall back to generic settings
									startActivitiesSafely(
											intent,
											new Intent(
													Settings.ACTION_WIFI_SETTINGS),
											new Intent(
													Settings.ACTION_WIRELESS_SETTINGS));

									dialog.dismiss();
								}

							})
					.setNegativeButton(R.string.skip,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Turns off the Wi-Fi check for the rest of this activity and
									// for any state saved from it.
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
			wifiDialog.dismiss();
		}
	}

	private boolean isConnectionOk() {
		boolean result = false;
		
		if (useAnyConnection) {
			result = true;
		} else {
			// Only an active Wi-Fi network that is connected or connecting counts; mobile data or
			// no active network gives false.
			NetworkInfo ni = connMan.getActiveNetworkInfo();
			if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI
					&& ni.isConnectedOrConnecting()) {
				Log.d(getClass().getName(), "User connected through WiFi");
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays null for the link and exit items, so only menu_update is sent to the page.
		String eventName = null;

		switch (item.getItemId()) {
		case R.id.menu_update:
			eventName = "menu_update";
			break;
		case R.id.menu_moreapps:
			try {
				// If no app can open the link, a toast is shown instead; either way the item
				// counts as handled.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.menu_moreapps_link))));
				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.menu_moreapps_error,
						Toast.LENGTH_SHORT).show();
				return true;
			}
		case R.id.menu_exit:
			finish();
			break;
		}

		if (eventName != null) {
			// For example this builds javascript:Application.fireEvent('optionsItemSelected',
			// 'menu_update') and runs it in the page.
			appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '"
					+ eventName + "')");
		}
		return true;

	}

	/**
	 * Tries the intents in order and returns true at the first that starts. A failure moves on to
	 * the next intent, only the last failure is logged, and false comes back when all fail or none
	 * are given.
	 */
	public boolean startActivitiesSafely(Intent... intents) {
		for (int index = 0; index < intents.length; index++) {
			try {
				startActivity(intents[index]);
				return true;
			} catch (Exception e) {
				if (index + 1 == intents.length) {
					Log.e(getClass().getName(), "Cannot launch activity", e);
				}
			}
		}

		return false;
	}
}
