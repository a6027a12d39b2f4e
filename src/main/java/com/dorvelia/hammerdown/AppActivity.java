/*
 * Shows a PhoneGap page from the bundled index.html only once the device is on Wi-Fi or the user
 * opts out. isConnectionOk is checked in onCreate and again in every onResume. On failure, a
 * dialog offers either the Wi-Fi settings, reached through startActivitiesSafely, or a skip that
 * sets useAnyConnection and loads the page. urlLoadedFlag guards against a double load,
 * useAnyConnection is carried through the saved-state bundle, and one menu item is forwarded to
 * the page's JavaScript.
 */
package com.dorvelia.hammerdown;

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
	
	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";	
	ConnectivityManager connMan;
	/**
	 * When set, isConnectionOk returns true at once, so the warning dialog is not built again for
	 * this activity.
	 */
	private boolean useAnyConnection = false; /* Used to disable WiFi warning dialog */
	/**
	 * onResume always runs just after onCreate, so without this flag a page already loaded in
	 * onCreate would load again.
	 */
	private boolean urlLoadedFlag    = false; /* Used to prevent loading URL twice at startup */
	private AlertDialog wifiDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        super.setIntegerProperty("splashscreen", R.drawable.splash);
        super.setBooleanProperty("showWebViewOnLoad", false); /* Do not show WebView until page has finished loading. */ 
        // appView exists only after init, which is why the scroll bar settings follow this call.
        super.init();
		
        appView.setVerticalScrollBarEnabled(false);
        appView.setHorizontalScrollBarEnabled(false);

        // A failed check leaves the page unloaded; the next onResume repeats the check and shows
        // the dialog.
        if (isConnectionOk()) {
			super.loadUrl("file:///android_asset/www/index.html");
			urlLoadedFlag = true;
		}
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the skip choice so that rotating the device does not bring the dialog back.
        outState.putBoolean(USE_ANY_CONNECTION_KEY, useAnyConnection);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, so the check there sees the restored value even though
        // onCreate checked earlier without it.
        useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
    } 
	
	@Override
	protected void onResume() { 
		super.onResume();
		
		// Also runs when returning from the settings screen, so a Wi-Fi connection made there
		// loads the page here.
		if(isConnectionOk()) {
			if(!urlLoadedFlag) {
				super.loadUrl("file:///android_asset/www/index.html");
				urlLoadedFlag = true;
			}
		} else { 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled with Back; one of the two buttons must be chosen.
			builder
				.setTitle(android.R.string.dialog_alert_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.wifi_warning_message).setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Enable Wi-Fi
						WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		                if (wifi != null) {
		                    if (!wifi.isWifiEnabled()) {
		                        wifi.setWifiEnabled(true);
		                    }
		                }
						// Launch WiFi settings
		                Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                        // Fallback order: the explicit Wi-Fi settings class, then the Wi-Fi
                        // settings action, then wireless settings. Loading waits for the next
                        // onResume.
                        startActivitiesSafely(
                            i, 
                            new Intent(Settings.ACTION_WIFI_SETTINGS),
                            new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                        );
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Every later check now passes whatever the network state.
						useAnyConnection = true;
						if (!urlLoadedFlag) {
							loadUrl("file:///android_asset/www/index.html"); /* Skip WiFi check. */
							urlLoadedFlag = true;
						}
						dialog.dismiss();
					}
				});
			wifiDialog = builder.create();
			wifiDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume shows the warning again while there is still no Wi-Fi.
		if (wifiDialog != null) {
			// onResume creates a new dialog each time, so dismissing the old one here prevents
			// them from stacking.
			wifiDialog.dismiss();
		}
	}
	
	private boolean isConnectionOk() {
		if (useAnyConnection) { /* Skip test. */
			return true;
		}
    	NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
    	if (networkInfo != null) {
    		// A null result or any non-Wi-Fi type, such as mobile data, falls through to false and
    		// leads to the dialog.
    		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    			if (networkInfo.isConnectedOrConnecting()) {
        			Log.d(this.getClass().getName(), "User connected through WiFi");
    				return true;
    			}
    		}
    	}    
    	return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    // Handle clicks on menu items
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	String fireEvent = null;
    	
    	switch (item.getItemId()) {
        case R.id.menu_update:
        	fireEvent = "menu_update";
			break;

        case R.id.menu_moreapps:
			try {
				// If no app handles the link, ActivityNotFoundException is caught and a toast is
				// shown. The early return skips the JavaScript event.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_moreapps_link))));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
			}
			return true;
			
        case R.id.menu_exit:
        	finish();
			break;

        default:
			break;
        }
    	
    	if (fireEvent != null) {
    		// Fire menu event to JavaScript
    		appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" + fireEvent + "')");
    	}
    	
        // Reached for update, exit and unknown ids alike; each is reported as handled.
        return true;        
    }
    
    /** 
     * Starts the first of the given intents that can be launched.
     * Returns false if none of them could be started.
     */    
    public boolean startActivitiesSafely(Intent... intents) {
        int length = intents.length;
        for (int i = 0; i < length; i++) {
            try {
            	// Returns on the first intent that starts. For example, if the first of three
            	// throws and the second starts, the result is true and the third is not tried.
            	startActivity(intents[i]);
                return true;
            }
            catch (Exception ex) {
                // Logs only when the last intent fails, giving one entry per total failure; an
                // empty array returns false without logging.
                if ((i + 1) == length) {
        			Log.e(this.getClass().getName(), "Cannot launch activity", ex);
                }
            }
        }
        return false;
    }
}
