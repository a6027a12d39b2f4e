/*
 * Shows the bundled index.html in a PhoneGap web view, but only when an active Wi-Fi link exists
 * or the user has pressed Skip. Without Wi-Fi, each resume raises a dialog offering to switch
 * Wi-Fi on and open the settings, or to continue anyway. The Skip choice is kept in the saved
 * instance state, and a loaded flag makes sure the page is loaded once.
 */
package com.dorvelia.cartoons;

import android.app.Activity;
import android.app.AlertDialog;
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

public class AppActivity extends DroidGap{
	ConnectivityManager connMan;
	private static final String USE_ANY_CONNECTION_KEY = "useAnyConnection";
	/**
	 * Written only by the Skip handler and restored from the saved state; when true,
	 * isConnectionOk skips the network check.
	 */
	private boolean useAnyConnection = false;
	/**
	 * Guards every loadUrl call for the page, so onCreate, onResume and Skip together load it at
	 * most once.
	 */
	private boolean urlLoadedFlag = false;
	private AlertDialog wifiDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		connMan = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
		
		super.setIntegerProperty("splashscreen", R.drawable.splash);
		super.setBooleanProperty("showWebViewOnLoad", false);
		super.init();
		
		appView.setVerticalScrollBarEnabled(false);
		appView.setHorizontalScrollBarEnabled(false);
		
		// useAnyConnection is not yet restored at this point, because onRestoreInstanceState comes
		// after onCreate.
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
		// Restored before onResume, so a Skip made before recreation still lets onResume load the
		// page without Wi-Fi.
		useAnyConnection = savedInstanceState.getBoolean(USE_ANY_CONNECTION_KEY);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(isConnectionOk()) {
			if (!urlLoadedFlag) {
				super.loadUrl("file:///android_asset/www/index.html");
				urlLoadedFlag = true;
			}
		}
		else {
			// Built anew on each resume without Wi-Fi; setCancelable(false) forces a choice
			// between Yes and Skip.
			wifiDialog = new AlertDialog.Builder(AppActivity.this)
	    	.setTitle(android.R.string.dialog_alert_title)
	    	.setIcon(android.R.drawable.ic_dialog_alert)
	    	.setMessage(R.string.wifi_warning_message)
	    	.setCancelable(false)
	    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton){
	    			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    			// Turns Wi-Fi on only if it is off, then opens the settings so that a network
	    			// can be chosen.
	    			if (wifi != null && !wifi.isWifiEnabled()) {
	    				wifi.setWifiEnabled(true);
	    			}
	    			
	    			Intent intent = new Intent(Intent.ACTION_MAIN);
	    			intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
	    			
	    			// The three intents are tried in order until one starts. The page itself loads
	    			// later, when onResume finds Wi-Fi.
	    			startActivitiesSafely(intent,
	    					new Intent(Settings.ACTION_WIFI_SETTINGS),
	    					new Intent("android.settings.WIRELESS_SETTINGS"));
	    			dialog.dismiss();
	    		}
	    	})
	    	.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener()	{
	    			public void onClick(DialogInterface dialog, int whichButton){
	    				// Makes every later isConnectionOk call return true, whatever the network.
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
	
	/**
	 * On mobile data with no Skip, the type check fails and false is returned. A Wi-Fi link that
	 * is still connecting already counts as true.
	 */
	private boolean isConnectionOk() {
		boolean result = false;
		if (useAnyConnection) {
			result = true;
		}
		else {
			NetworkInfo netInfo = connMan.getActiveNetworkInfo();
			if(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if(netInfo.isConnectedOrConnecting()) {
						Log.d(getClass().getName(), "User connected through WiFi");
						result = true;
					}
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
		// Only menu_update leaves a non-null id; the other two cases either return early or finish
		// without an event.
		String id = null;
		switch(item.getItemId()) {
			case R.id.menu_update:
				id = "menu_update";
				break;
				
			case R.id.menu_moreapps:
				try {
					Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_moreapps_link)));
					startActivity(intent);
					return true;
				}
				catch (android.content.ActivityNotFoundException ex) {
					ex.printStackTrace();
					Toast.makeText(this, R.string.menu_moreapps_error, Toast.LENGTH_SHORT).show();
					return true;
				}
			case R.id.menu_exit:
				finish();
				break;
		}
		
		if (id != null) {
			appView.loadUrl("javascript:Application.fireEvent('optionsItemSelected', '" + id + "')");
		}
		
		return true;
	}
	
	// Start a list of activities until one of them starts.
	public boolean startActivitiesSafely(Intent... intents) {
		// Stops at the first intent that starts and returns true; an empty list returns false.
		boolean result = false;
		int size = intents.length;
		int i = 0;
		while (i < size) {
			try {
				startActivity(intents[i]);
				result = true;
				break;
			} catch (Exception ex) {
				// Logs just the final failure, which happens only when every intent has thrown.
				if (i + 1 == size) {
					Log.e(getClass().getName(), "Cannot launch activity", ex);
				}
			}
			i++;
		}

		return result;
	}	
}
