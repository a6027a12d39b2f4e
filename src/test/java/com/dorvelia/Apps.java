package com.dorvelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.phonegap.DroidGap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the apps as their host does, through the launcher entries of the manifest. */
public final class Apps {
	public static final String INDEX = "file:///android_asset/www/index.html";

	private Apps() {
	}

	/** Creates the launcher activity of the app in the given package; nothing runs yet. */
	public static ActivityController<? extends Activity> launcher(String app) throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			String name = info.activityInfo.name;
			if (name.substring(0, name.lastIndexOf('.')).equals(app)) {
				return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
						main.setClassName(context, name));
			}
		}
		throw new IllegalArgumentException("The manifest has no launcher activity in " + app);
	}

	/** The URL the app's web view loaded last. */
	public static String loaded(Activity activity) {
		return shadowOf(((DroidGap) activity).appView).getLastLoadedUrl();
	}

	/** Makes the given network the active one: a ConnectivityManager type, or none for null. */
	public static void network(Integer type, NetworkInfo.State state) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connMan).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}
}
