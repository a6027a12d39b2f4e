package com.dorvelia.superman;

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

/**
 * Activity that loads the bundled page only over Wi-Fi, unless the user has skipped the Wi-Fi
 * warning.
 */
public class AppActivity extends DroidGap {
	
	ConnectivityManager	connMan;
	
	//Set when the user chooses to ignore the wifi warning
	private boolean		useAnyConnection		= false;
	/**
	 * Stops onResume from loading the page again once it has been loaded.
	 */
	private boolean		urlLoadedFlag			= false;
	private AlertDialog		wifiDialog;
	private final static String USE_ANY_CONNECTION_KEY = "useAnyConnection";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        connMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        
        super.setIntegerProperty("splashscreen", R.drawable.splash);
        super.setBooleanProperty("showWebViewOnLoad", false);
        super.init();
        
        appView.setVerticalScrollBarEnabled(false);
        appView.setHorizontalScrollBarEnabled(false);

        // onRestoreInstanceState runs after onCreate, so a saved skip choice is still false here.
        // onResume sees the restored value and loads the page.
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
		
		// Also runs after returning from the settings screen, so the connection is checked again
		// then.
		if (isConnectionOk()) {
			if (!urlLoadedFlag) {
	        	super.loadUrl("file:///android_asset/www/index.html");
	        	urlLoadedFlag = true;
			}
		} else { 	
			// Not cancelable, so the user must pick one of the two buttons.
			wifiDialog = new AlertDialog.Builder(this)
			.setTitle(android.R.string.dialog_alert_title)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.wifi_warning_message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
					WifiManager wifi =(WifiManager) getSystemService(Context.WIFI_SERVICE);
	
					if (wifi != null && !wifi.isWifiEnabled()) {
						wifi.setWifiEnabled(true);
					}
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					
					// Tried in order until one starts. The result is ignored because the next
					// onResume checks the connection again.
					startActivitiesSafely(intent,
						new Intent(Settings.ACTION_WIFI_SETTINGS),
						new Intent(Settings.ACTION_WIRELESS_SETTINGS)
					);
		
					dialog.dismiss();
			    }
			})
			.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// Saved across recreation, so the warning is not shown again for this
			    	// activity.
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
		boolean result = false;
		
		if (useAnyConnection) {
			result = true;
		} else {
			NetworkInfo activeNetInfo = connMan.getActiveNetworkInfo();
	    	// No active network counts as no connection. A Wi-Fi link that is still connecting
	    	// already counts as usable.
	    	if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI 
	    		&& activeNetInfo.isConnectedOrConnecting()) {
	    		Log.d(getClass().getName(), "User connected through WiFi");
	    		result = true;
	    	} else {
	    		result = false;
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
    	String itemId = null;
    	
    	switch (item.getItemId()) {
        case R.id.menu_exit:
        	finish();
            break;
        case R.id.menu_moreapps:
        	try {
            	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_moreapps_link)));
            	startActivity(launchBrowser);
        	} catch (ActivityNotFoundException e) {
        		e.printStackTrace();
        		Toast.makeText(this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
        	}
        	break;
        case R.id.menu_update:
        	itemId = "menu_update";
            break;
        }
    	
    	// Only menu_update reaches the page script. The id is a fixed literal, so it needs no
    	// escaping inside the quotes.
    	if (itemId != null) {
    		appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" + itemId + "')");
    	}

    	return true;
    }
    
	/**
	 * @param intents
	 * @return true if an Intent was launched
	 */
	public boolean startActivitiesSafely(Intent... intents) {
		boolean launched = false;
		// Stops at the first intent that starts. An empty array returns false, and only the last
		// failure is logged.
		for (Intent intent : intents) {
			try {
				startActivity(intent);
				launched = true;
				break;
			} catch (Exception e) {
				if (intent == intents[intents.length-1]) {
					Log.e(this.getClass().getName(), "Cannot launch activity", e);
				} else {
					//Just continue, try the next one
				}
			}
		}
		return launched;
	}

}
