/*
 * Hosts a PhoneGap web app from the bundled www/index.html and loads it only when isConnectionOk
 * accepts the network, meaning an active Wi-Fi link, or any state once the user has skipped the
 * check. Otherwise onResume shows a warning with two choices: open Wi-Fi settings, after which the
 * next onResume checks again, or skip and load at once. urlLoadedFlag keeps the page from loading
 * twice.
 */
package com.dorvelia.drifting;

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
import android.widget.Toast;

import com.phonegap.DroidGap;

public class AppActivity extends DroidGap {
	/**
	 * Not kept in the instance state, so a recreated activity loads the page again on its first
	 * accepted check.
	 */
	private boolean urlLoadedFlag;
	private AlertDialog wifiDialog;
	/**
	 * Set by the skip button, and saved and restored under USE_ANY_CONNECTION_KEY.
	 */
	private boolean useAnyConnection;
	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";
	ConnectivityManager connMan;

	public AppActivity() {
		super();
		useAnyConnection = false;
		urlLoadedFlag = false;
	}

	/**
	 * On a fresh start useAnyConnection is still false here, since onRestoreInstanceState runs
	 * later. Without Wi-Fi nothing loads, and the onResume that follows shows the warning.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connMan = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		super.setIntegerProperty("splashscreen", R.drawable.splash);
		super.setBooleanProperty("showWebViewOnLoad", false);
		super.init();
		appView.setVerticalScrollBarEnabled(false);
		appView.setHorizontalScrollBarEnabled(false);
		
		if(isConnectionOk()) {
			super.loadUrl("file:///android_asset/www/index.html");
			urlLoadedFlag = true;
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(USE_ANY_CONNECTION_KEY, useAnyConnection);
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
    }
	
	@Override
    protected void onResume() {
        super.onResume();

    	if(isConnectionOk()) {
			if(!urlLoadedFlag) {
				super.loadUrl("file:///android_asset/www/index.html");
				urlLoadedFlag = true;
			}
		}
		else {
			final AppActivity activity = this;			
			// A new dialog is built on each resume that fails the check. It is non-cancelable, so
			// it closes only through one of its two buttons.
			wifiDialog = new AlertDialog.Builder(this)
				.setTitle(android.R.string.dialog_alert_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.wifi_warning_message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Enabling Wi-Fi alone does not pass the check, which needs an active
						// connection, so settings are opened too.
						WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
						if (wifi != null) {
							// Try to turn on wifi
							if (!wifi.isWifiEnabled()) {
								wifi.setWifiEnabled(true);
							}
						}
	
						// Go to settings
						Intent intent = new Intent(Intent.ACTION_MAIN);
 						intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
			            // Tried in order: the Wi-Fi settings screen by class name, then the Wi-Fi
			            // settings action, then wireless settings.
			            startActivitiesSafely(intent, 
			            	new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS),
			            	new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			            
			            dialog.dismiss();
						// connection check happens in onResume()
					}
				})
				.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						useAnyConnection = true;
						if (!urlLoadedFlag) {
							activity.loadUrl("file:///android_asset/www/index.html");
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
			// Each failed resume builds a fresh dialog, so dismissing here keeps warnings from
			// piling up.
			wifiDialog.dismiss();
		}
	}
	
	private boolean isConnectionOk () {
		if (useAnyConnection) {
			return true;
		}
		
		NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
		// A connected or connecting Wi-Fi network passes. Mobile data, other network types or no
		// active network fall through to false.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting()) {
			Log.d(this.getClass().getName(), "User connected through WiFi");
			return true;
	    }
		
		return false;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.main, menu);
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
    	String menuItem = null;
        switch (item.getItemId()) {
            case R.id.menu_update:
            	menuItem = "menu_update";
                break;
	        case R.id.menu_moreapps:
		        try {
			        // If no app handles the link, a toast is shown. The early return sends no
			        // event to the page.
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.menu_moreapps_link))));
		        }
		        catch(ActivityNotFoundException e) {
			        e.printStackTrace();
			        Toast.makeText(this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
		        }
		        return true;
            case R.id.menu_exit:
                finish();
                break;
        }
        
        // Only menu_update sets menuItem. Exit and unknown ids fire nothing but still return true.
        if(menuItem != null) appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" + menuItem + "')");
        return true;
    }

    /**
     * Tries to start the given intents in order and stops at the first one that launches.
     * A failure is logged only when the last intent cannot be started either.
     */
    public boolean startActivitiesSafely(Intent... activities) {
        // Example: if the first of three intents throws and the second starts, the loop breaks at
        // index 1 and returns true. If all three throw, only the last exception is logged and
        // false is returned. An empty array returns false.
        boolean gotActivity = false;
        for(int index = 0; index < activities.length; index++) {
            Intent i = activities[index];
            try {
                startActivity(i);
                gotActivity = true;
            } catch (Exception e) {
                if(index + 1 != activities.length)
                    continue;
                else
                    Log.e(this.getClass().getName(), "Cannot launch activity", e);
            }
            if(gotActivity == true)
                break;
        }
        return gotActivity;
    }
}
