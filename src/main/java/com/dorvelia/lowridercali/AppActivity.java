/*
 * Loads the bundled index.html into a DroidGap web view only after a Wi-Fi check passes or the
 * user skips it. onCreate tries first; each onResume tries again and, on failure, raises a dialog
 * whose buttons lead either to Wi-Fi settings or to accepting any connection. urlLoadedFlag,
 * shared by all three load sites, keeps the page from being loaded a second time, and
 * useAnyConnection survives recreation through the instance state bundle. The menu can exit, open
 * an external link, or pass an event into the page's JavaScript.
 */
package com.dorvelia.lowridercali;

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
	/**
	 * Only the skip button sets this; from then on any network, or none, passes.
	 */
	private boolean useAnyConnection = false;
	/**
	 * Checked before each loadUrl of the page so resumes after the first load leave the web view
	 * alone.
	 */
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
		// A failed check leaves the view empty here; the next onResume handles it with the dialog.
		if (isConnectionOk()) {
			super.loadUrl("file:///android_asset/www/index.html");
			urlLoadedFlag = true;
		}  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putBoolean(USE_ANY_CONNECTION_KEY, useAnyConnection);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		useAnyConnection =
				savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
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
			// Rebuilt on every failing resume; non-cancelable so one of the buttons must be
			// chosen.
			wifiDialog = new AlertDialog.Builder(this)
	        .setTitle(android.R.string.dialog_alert_title)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setMessage(R.string.wifi_warning_message)
	        .setCancelable(false)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	            	if (wifi != null && !wifi.isWifiEnabled()) {
	            		wifi.setWifiEnabled(true);
	            	}
	            	
	            	// Fallback chain: explicit Wi-Fi settings class, then the Wi-Fi settings
	            	// action, then wireless settings; the first to launch stops the chain.
	            	Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.android.settings",
                            "com.android.settings.wifi.WifiSettings");
	            	
	            	startActivitiesSafely(
	            			intent,
	            			new Intent(Settings.ACTION_WIFI_SETTINGS),
	            			new Intent(Settings.ACTION_WIRELESS_SETTINGS)
	            		);
	            	
	            	dialog.dismiss();
	            }
	        })
	        .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	useAnyConnection = true;
	            	if (!urlLoadedFlag) {
	            		// The qualified super is needed to call DroidGap's loadUrl from the
	            		// listener.
	            		AppActivity.super.loadUrl("file:///android_asset/www/index.html");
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
		boolean rv = false;
		if (this.useAnyConnection) {
			rv = true;
		} else {
		
			NetworkInfo connInfo = connMan.getActiveNetworkInfo();
	
			// Requires an active Wi-Fi network that is connected or still connecting; null or
			// other types yield false.
			if (connInfo != null && connInfo.getType() == ConnectivityManager.TYPE_WIFI 
										   && connInfo.isConnectedOrConnecting()) {
				Log.d(this.getClass().getName(), "User connected through WiFi"); 
				rv = true;
			}
		}
		return rv;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
		return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
		String value = null;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_update:
            	value = "menu_update";
            	
                break;
            case R.id.menu_moreapps:
            	try {
					// A missing browser raises ActivityNotFoundException, caught to show the error
					// toast.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_moreapps_link)));
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {	
					e.printStackTrace();
					Toast.makeText(AppActivity.this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
				}
            	
                break;
            case R.id.menu_exit:
                finish();
                break;
        }
        if (value != null) {
        	// Forwards the chosen item to the page as a JavaScript event; only menu_update gets
        	// here.
        	appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '"+value+"')");
        }
        // True even for ids not listed above.
        return true;
    }
	
	/**
	 * Stops at the first intent whose start doesn't throw and returns true; an empty array or all
	 * failures give false, with a log only for the last failure.
	 */
	public boolean startActivitiesSafely(Intent... intents) {
        int length = intents.length;
        for (int i = 0; i < length; i++) {
            try {
                Intent intent = intents[i];
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (i + 1 == length) {
                    Log.e(this.getClass().getName(), "Cannot launch activity", e);
                }
            }
        }
        return false;
    }
}
