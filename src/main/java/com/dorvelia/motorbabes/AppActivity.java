package com.dorvelia.motorbabes;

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
    
    /**
     * Key used in the instance-state bundle for useAnyConnection.
     */
    private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";
    
	ConnectivityManager connMan;
	     
    /**
     * Only the Skip button sets this; while it is true, the network is not consulted.
     */
    private boolean useAnyConnection = false;
    /**
     * Prevents a second load when onResume follows an onCreate that already loaded the page.
     */
    private boolean urlLoadedFlag = false;
    /**
     * Keeps the last dialog shown so it can be dismissed on pause.
     */
    private AlertDialog wifiDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        connMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // Configure splash screen
        super.setIntegerProperty("splashscreen", R.drawable.splash);
        super.setBooleanProperty("showWebViewOnLoad", false);
        super.init();
        
        appView.setVerticalScrollBarEnabled(false);
        appView.setHorizontalScrollBarEnabled(false);
        
        // With no Wi-Fi, loading is left to onResume or the Skip button.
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
    	// Restored before onResume runs, so a skip made before recreation lets onResume load the
    	// page even though onCreate's check failed.
    	useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
    }
    
	@Override
    protected void onResume() {
		super.onResume();
		// Rechecked on each resume, so returning from the settings screen with Wi-Fi up loads the
		// page.
		if (isConnectionOk()) {
			if (!urlLoadedFlag) {
				super.loadUrl("file:///android_asset/www/index.html");
				urlLoadedFlag = true;
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so Back cannot close the dialog and the user must pick a button.
			builder.setTitle(android.R.string.dialog_alert_title).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.wifi_warning_message).setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					// Wi-Fi is enabled only when it is currently off; a null manager is skipped.
					if (wifi != null && !wifi.isWifiEnabled()) {
						wifi.setWifiEnabled(true);
					}										
				    // Tried in order, and the first one that starts wins: the Wi-Fi settings
				    // class, then the Wi-Fi settings action, then the wireless settings action.
				    Intent newIntent[] = new Intent[] {
				    	new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings"),
				    	new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS),
				    	new Intent(Settings.ACTION_WIRELESS_SETTINGS)
				    };									    					    
					startActivitiesSafely(newIntent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// From here on, any active connection, or none, counts as OK for this instance
					// and after recreation.
					useAnyConnection = true;
					if (!urlLoadedFlag) {
						loadUrl("file:///android_asset/www/index.html");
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
            wifiDialog.dismiss();
        }
    }
    
    private boolean isConnectionOk() {
    	boolean isConnectionOk = false;
    	if (useAnyConnection) {
    		isConnectionOk = true;
    	} else {    		
	        // Null means no active network, so the check fails.
	        NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
	        if (networkInfo != null) {
	        	// Only TYPE_WIFI passes this test; a link that is still connecting counts, so a
	        	// Wi-Fi link coming up does not raise the warning.
	        	if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting()) {
	        		isConnectionOk = true;
	        		Log.d(getClass().getName(), "User connected through WiFi");
	        	}        	
	        }
    	}
        return isConnectionOk;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
    	String menuItemId = null;
    	switch (menuItem.getItemId()) {
    	case R.id.menu_moreapps:
    		try {
    			// A missing handler for the link is caught and shown as a toast; true is returned
    			// in both cases.
    			Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_moreapps_link)));
    			startActivity(browserIntent);
    		} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
			}
    		return true;
    	case R.id.menu_update:
    		// Exit and unknown ids leave this null, so only the update item is forwarded.
    		menuItemId = "menu_update";
    		break;    	    	
    	case R.id.menu_exit:
    		finish();
    		break;
    	}
    	if (menuItemId != null) {
	        // For example, this yields javascript:Application.fireEvent('optionsItemSelected',
	        // 'menu_update').
	        appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '"+menuItemId+"')");
    	}
        return true;
    }
    
    // Safely start any activity
    public boolean startActivitiesSafely(Intent... intents) {
		// The exception is logged only when i reaches len, meaning every intent failed. If the
		// first intent starts, it returns true at once; with no intents it returns false.
		int len = intents.length;
		int i = 0;
		boolean launched = false;
		for (Intent intent : intents) {
			try {
				startActivity(intent);
				launched = true;
				break;
			} catch (Exception e) {
				if (++i == len) {
					Log.e(this.getClass().getName(), "Cannot launch activity", e);
				}
			}
		}
		return launched;
    }
    
}
