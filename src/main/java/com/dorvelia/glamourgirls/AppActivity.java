/*
 * Wraps a PhoneGap page from the app's www assets and loads index.html only when the active
 * network is Wi-Fi or the user has opted to skip that requirement. onCreate checks the connection
 * first, and onResume checks it again. When the check fails, onResume offers a dialog that opens
 * Wi-Fi settings or sets useAnyConnection and loads the page. The choice is saved in the instance
 * state, and urlLoadedFlag keeps the page to a single load. The options menu forwards one item to
 * the page's JavaScript, opens a link for another and finishes the activity for a third.
 */
package com.dorvelia.glamourgirls;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.phonegap.DroidGap;

/**
 * 
 * This is the main entry point for the currently viewed application.
 * 
 *
 */
public class AppActivity extends DroidGap {
	/**
	 * Key used to save and restore useAnyConnection across recreation.
	 */
	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";
	ConnectivityManager connMan;
	/**
	 * True once the user presses skip; isConnectionOk then passes on any network.
	 */
	private boolean useAnyConnection;
	/**
	 * Guards against loading index.html again after it has loaded once.
	 */
	private boolean urlLoadedFlag;
	/**
	 * Most recent warning dialog, kept so onPause can close it.
	 */
	private AlertDialog wifiDialog;

	public AppActivity() {
		useAnyConnection = false;
		urlLoadedFlag = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connMan =
			(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// setup corresponding splash screen for this application
		super.setIntegerProperty("splashscreen", R.drawable.splash);
		super.setBooleanProperty("showWebViewOnLoad", false);
		// appView is touched right after this, so init has to come first.
		super.init();

		// disable scrollbars
		appView.setVerticalScrollBarEnabled(false);
		appView.setHorizontalScrollBarEnabled(false);
		// check the connection integrity and load the WebApp is it's ok
		if (isConnectionOk()) {
			super.loadUrl("file:///android_asset/www/index.html");
			// When this fails, the dialog shown by the onResume that follows offers another way to
			// load the page.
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
		// Runs after onCreate's check, so a restored true is first acted on in onResume.
		useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check the connection integrity and load the WebApp is it's ok
		if (isConnectionOk()) {
			if(!urlLoadedFlag) {
				super.loadUrl("file:///android_asset/www/index.html");
				urlLoadedFlag = true;
			}
		} else {
			// Each failing resume creates a fresh dialog and overwrites the previous reference.
			wifiDialog = new AlertDialog.Builder(this)
			.setTitle(android.R.string.dialog_alert_title)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.wifi_warning_message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					WifiManager wifi =
						(WifiManager)AppActivity.this.getSystemService(Context.WIFI_SERVICE);
					if(wifi != null && !wifi.isWifiEnabled()) {
						wifi.setWifiEnabled(true);
					}
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");

					// Three intents are tried in order (the Wi-Fi settings class, the Wi-Fi
					// settings action, then the wireless settings action) until one starts.
					AppActivity.this.startActivitiesSafely(intent,
							new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS),
							new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)
					);
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Later calls to isConnectionOk will pass on any network, including on later
					// resumes.
					useAnyConnection = true;
					if (!urlLoadedFlag) {
						AppActivity.this.loadUrl("file:///android_asset/www/index.html");
						urlLoadedFlag = true;
					}
					dialog.dismiss();
				}
			})
			.create();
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

		if(useAnyConnection) {
			result = true;
		} else {
			NetworkInfo networkInfo = connMan.getActiveNetworkInfo();

			// A missing active network gives null and fails the check. Wi-Fi passes even while
			// only connecting.
			if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
					networkInfo.isConnectedOrConnecting()
			) {
				Log.d(this.getClass().getName(), "User connected through WiFi");
				result  = true;
			}
		}

		return result;
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String action = null;

		switch(item.getItemId()) {
		case R.id.menu_update:
			// Produces javascript:Application.fireEvent('optionsItemSelected', 'menu_update'), the
			// only event sent to the page.
			action = "menu_update";
			break;

		case R.id.menu_moreapps:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
						getString(R.string.menu_moreapps_link))));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.menu_moreapps_error,
						Toast.LENGTH_SHORT).show();
			}

			// Exits before the JavaScript step, which would not run anyway with action still null.
			return true;

		case R.id.menu_exit:
			finish();
			break;
		}

		if(action != null) {
			appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" +
					action + "')");
}

		// Reports every item as handled, whether or not the switch matched it.
		return true;
	}

	/**
	 * Starts the first of the given intents that can be launched.
	 * @param launchIntents intents to try, in order
	 * @return true if one of the intents was started
	 */
	public boolean startActivitiesSafely(Intent... launchIntents) {
		for (int index = 0; index < launchIntents.length; index++)
			try {
				startActivity(launchIntents[index]);
				return true;
			} catch (Exception e) {
				// Earlier failures fall through silently to the next intent. Only the final
				// failure is logged, and an empty array returns false.
				if (index + 1 == launchIntents.length) {
					Log.e(this.getClass().getName(), "Cannot launch activity", e);
				}
			}

		return false;
	}
}
