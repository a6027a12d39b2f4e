/*
 * Main activity that hosts the web app in a DroidGap web view and loads the bundled index.html
 * only when the device is on Wi-Fi or the user has chosen to skip that check. Each resume
 * re-checks the connection and, if it fails, shows a dialog offering Wi-Fi settings or skip.
 * Skipping sets useAnyConnection, which is saved across recreation, and urlLoadedFlag keeps the
 * page from loading twice. The menu forwards the update item to the page as a JavaScript event,
 * opens a link, or finishes the activity.
 */
package com.dorvelia.popeye;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.phonegap.DroidGap;

public class AppActivity extends DroidGap {

	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";
	
	ConnectivityManager connMan;
	private boolean useAnyConnection = false;
	private boolean urlLoadedFlag = false;
	private AlertDialog wifiDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        
		super.setIntegerProperty("splashscreen", R.drawable.splash);
		super.setBooleanProperty("showWebViewOnLoad", false);
		super.init();
		
		appView.setVerticalScrollBarEnabled(false);  
		appView.setHorizontalScrollBarEnabled(false);  
		
		// On recreation useAnyConnection is still false here because onRestoreInstanceState runs
		// after onCreate; onResume then sees the restored value and loads the page.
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
	    useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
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
			// Not cancelable, so the user has to pick one of the two buttons.
			wifiDialog = new AlertDialog.Builder(this)
				.setTitle(android.R.string.dialog_alert_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.wifi_warning_message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						// Wi-Fi is switched on before settings open; the page is not loaded here,
						// and the next onResume re-checks the connection.
						if (wifi != null && !wifi.isWifiEnabled()) {
							wifi.setWifiEnabled(true);
						}
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
						// Tried in order: the Wi-Fi settings screen by explicit class, then the
						// Wi-Fi settings action, then the wireless settings action, stopping at
						// the first that starts.
						startActivitiesSafely(intent, new Intent(Settings.ACTION_WIFI_SETTINGS), new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// From now on isConnectionOk passes without Wi-Fi; the page is loaded here
						// because onResume has already run.
						useAnyConnection = true;
						if (!urlLoadedFlag) {
							loadUrl("file:///android_asset/www/index.html");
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
		boolean ok = useAnyConnection;
		if (!ok) {
			NetworkInfo activeConn = connMan.getActiveNetworkInfo();
			// getActiveNetworkInfo is null when no network is active; a Wi-Fi link that is still
			// connecting counts as ok.
			if (activeConn != null && 
						activeConn.getType() == ConnectivityManager.TYPE_WIFI &&
						activeConn.isConnectedOrConnecting()) {
				ok = true;
				Log.d(getClass().getName(), "User connected through WiFi");
			}
		}
		return ok;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String id = null;
		switch(item.getItemId()) {
			case R.id.menu_update: 
				id = "menu_update";
				break;
			case R.id.menu_moreapps:
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_moreapps_link))));
					return true;
				}
				catch(ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
					return true;
				}
			case R.id.menu_exit: 
				finish();
				break;		
		}		
		if (id != null) {
			// The page's Application object receives event 'optionsItemSelected' with the item
			// key, here always 'menu_update'; exit leaves id null, so nothing fires.
			appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" + id + "')");
		}
		return true;
	}
	
	public boolean startActivitiesSafely(Intent ... arrayIntent) {
		boolean result = false;
		// Any exception from startActivity moves on to the next intent, and only the last failure
		// is logged; the result is false if every intent fails or none is given.
		for (int i = 0, len = arrayIntent.length; i < len; i++) {
			try {
				Intent intent = arrayIntent[i];
				startActivity(intent);
				result = true;
				break;
			} catch (Exception e) {
				if (i + 1 == len) {
					Log.e(getClass().getName(), "Cannot launch activity", e);					
				}
			}
		}
		return result;
	}
}
