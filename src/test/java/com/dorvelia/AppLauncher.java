/*
 * Manual runner for one app. It reads the app and wifi system properties, which default to the
 * root package and Wi-Fi, and sets the network. It then launches the app through Apps.launcher and
 * prints either the warning dialog's message and button labels or the URL the web view last
 * loaded.
 */
package com.dorvelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts one app under Robolectric, its host, and prints what its screen shows. Not part of the
 * test run: mvn test -Dtest=AppLauncher -Dapp=com.dorvelia.popeye -Dwifi=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		String app = System.getProperty("app", "com.dorvelia");
		// Any value other than a case-insensitive "true" means mobile data.
		boolean wifi = Boolean.parseBoolean(System.getProperty("wifi", "true"));
		Apps.network(wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
				NetworkInfo.State.CONNECTED);
		Activity activity = Apps.launcher(app).setup().get();

		System.out.println(activity.getClass().getName() + " on " + (wifi ? "Wi-Fi" : "mobile data"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is null when none has been shown in this run.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
			System.out.println("Buttons: [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		} else {
			System.out.println("Web view loaded: " + Apps.loaded(activity));
		}
	}
}
