/*
 * Hosts a bundled web page in a DroidGap activity. The page is loaded only after an active Wi-Fi
 * connection is found or the user chooses to continue without one. Every resume repeats the
 * connection check; when it fails, a dialog offers Wi-Fi settings or a skip that loads the page at
 * once. urlLoadedFlag prevents a second load, and the skip choice is kept across state restore.
 * The options menu sends an event into the page, opens an external link, or finishes the activity.
 */
package com.dorvelia.pbtrauma;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.phonegap.DroidGap;

public class AppActivity extends DroidGap {
	
	/**
	 * Key used to save and restore useAnyConnection in the instance state Bundle.
	 */
	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";
	
	/**
	 * Becomes true only through the skip button; after that, isConnectionOk no longer queries the
	 * network.
	 */
	private boolean useAnyConnection = false;
	
	ConnectivityManager connMan;
	
	/**
	 * True once the asset page has been loaded; every load site checks it first, so one activity
	 * instance loads the page at most once.
	 */
	private boolean urlLoadedFlag = false;
	/**
	 * Holds the most recent dialog from onResume so onPause can close it; null while no check has
	 * failed.
	 */
	private AlertDialog wifiDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// Assigned ahead of isConnectionOk below, which dereferences connMan whenever the skip
		// choice is off.
		connMan = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE);

	    super.setIntegerProperty("splashscreen", R.drawable.splash);    
	    super.setBooleanProperty("showWebViewOnLoad", false);
        
        super.init();
        appView.setVerticalScrollBarEnabled(false);
        appView.setHorizontalScrollBarEnabled(false);
        
	    // With a fresh instance the skip choice is false, so the page loads here only on Wi-Fi;
	    // otherwise onResume or the skip button loads it later.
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
		
		// Restores the skip choice so a recreated activity skips the dialog; urlLoadedFlag starts
		// false again, so the page still loads once.
		useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Rechecked on each resume, so returning from settings with Wi-Fi up loads a page that
		// onCreate skipped.
		if (isConnectionOk()) {
			 if (!urlLoadedFlag) {
				 super.loadUrl("file:///android_asset/www/index.html");
				 urlLoadedFlag = true;
			 }
		} else {
			
			// The dialog cannot be cancelled, so one of its two buttons must be chosen; a new one
			// is created on every failed check.
			wifiDialog = new AlertDialog.Builder(this)
				.setTitle(android.R.string.dialog_alert_title)
				.setIcon(android.R.drawable.ic_dialog_alert)			
				.setMessage(R.string.wifi_warning_message)        
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
		
							public void onClick(DialogInterface dialog, int whichButton) {
								// Enable WiFi if it is off
								WifiManager wifi = (WifiManager)getSystemService( Context.WIFI_SERVICE );
								// Enables Wi-Fi only when it is currently off, and does nothing if
								// no manager is returned.
								if( wifi != null  && !wifi.isWifiEnabled() ) {
									wifi.setWifiEnabled(true);
								}
								
				                // Open the WiFi settings, falling back to the wireless settings
				                final Intent intent = new Intent(Intent.ACTION_MAIN);
				                // Explicit Wi-Fi settings screen tried first; the Wi-Fi and
				                // wireless settings actions follow as fallbacks in that order.
				                intent.setClassName(
				                    "com.android.settings",
				                    "com.android.settings.wifi.WifiSettings");
				
				                startActivitiesSafely(
				                    intent,
				                    new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS),
				                    new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								
								// No page load here; onResume loads it after the user comes back
								// with Wi-Fi connected.
								dialog.dismiss();
							}
						}
				)
				.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Set before loading so later connection checks pass and no dialog appears
						// on future resumes.
						useAnyConnection = true;
				    	if (!urlLoadedFlag) {
				    		AppActivity.this.loadUrl("file:///android_asset/www/index.html");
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
			// True only when the active network is Wi-Fi and connected or connecting; a null
			// active network or a non-Wi-Fi type gives false.
			NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
			if(networkInfo != null && 
				   networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
				   networkInfo.isConnectedOrConnecting()) {
				Log.d(getClass().getName(), "User connected through WiFi");
				result = true;
			} 
	    }
	    
	    return result;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }
    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	// Remains null unless the update item is chosen, and then no script event is sent.
    	String menuId = null;
    	
    	switch(item.getItemId()) {
			case R.id.menu_update:
			        
				menuId = "menu_update";
			    break;
			case R.id.menu_moreapps:
	    		
	    		// A missing handler for the link raises ActivityNotFoundException, which is
	    		// caught; a toast appears and the item is still reported handled.
	    		try {
	    			String urlString = getString(R.string.menu_moreapps_link);
	    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
		        	return true;
	    		} catch(ActivityNotFoundException e) {
	    			e.printStackTrace();
	    			Toast.makeText(AppActivity.this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
	    			
	    			return true;
	    		}
			case R.id.menu_exit:
				finish();
				break;
    	}
    	
    	// Example: the update item makes the page run Application.fireEvent('optionsItemSelected',
    	// 'menu_update'); other items send nothing.
    	if (menuId != null)
    		appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" + menuId + "')");
    	
	    // Every item, listed in the switch or not, is reported as handled.
	    return true;
			
	}        


    /**
     * Tries each intent in order and returns true at the first one that starts without an
     * exception. Example: if the explicit settings screen fails, ACTION_WIFI_SETTINGS comes next.
     * Returns false when all fail or the list is empty.
     */
    public boolean startActivitiesSafely(Intent... intents) {
        // Try each intent in turn until one can be started
        for (int i = 0, n = intents.length; i < n; i++) {
            Intent intent = intents[i];
            try {
                startActivity(intent);
                return true;
            }
            catch (Exception e) {
                // Only the failure at the last index, n - 1, is logged; earlier ones are silently
                // skipped.
                if (i + 1 == n) {
                    Log.e(getClass().getName(), "Cannot launch activity", e);
                }
            }
        }
        return false;
        
    }
	
	
}
