/*
 * Drives each app's launcher activity through its lifecycle under Robolectric, with one run per
 * package, and checks how it reacts to the active network. Before each launch, Apps.network sets
 * the fake active network, and Apps.loaded reads back the last URL the web view loaded. The mark
 * helper loads about:blank, so a test can tell whether a later lifecycle step loaded the index
 * page again. Tests that need the warning dialog launch on mobile data or with no network; the
 * rest launch on Wi-Fi.
 */
package com.dorvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;

import com.phonegap.DroidGap;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each app's AppActivity, started as the manifest registers it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * The name pattern labels each parameterized run with its package string.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> apps() {
		// Apps.launcher must find a manifest launcher activity directly inside each package listed
		// here, or that run fails with IllegalArgumentException.
		return Arrays.asList(new Object[][] { { "com.dorvelia" }, { "com.dorvelia.babes.mobilityzone" },
				{ "com.dorvelia.brstreetsoccer" }, { "com.dorvelia.cartoons" }, { "com.dorvelia.drifting" },
				{ "com.dorvelia.exponearth" }, { "com.dorvelia.fullthrottle" }, { "com.dorvelia.glamourgirls" },
				{ "com.dorvelia.groovaloo" }, { "com.dorvelia.hammerdown" }, { "com.dorvelia.hotflix.asian" },
				{ "com.dorvelia.k1" }, { "com.dorvelia.liquidcourage" }, { "com.dorvelia.lowridercali" },
				{ "com.dorvelia.lowriderhns" }, { "com.dorvelia.motorbabes" }, { "com.dorvelia.pbcereal" },
				{ "com.dorvelia.pbtrauma" }, { "com.dorvelia.popeye" }, { "com.dorvelia.stooges3" },
				{ "com.dorvelia.superman" }, { "com.dorvelia.swedishdreams" } });
	}

	/**
	 * Compared by Apps.launcher against each launcher activity's class name with its simple name
	 * cut off.
	 */
	private final String app;

	public AppActivityTest(String app) {
		this.app = app;
	}

	/** Marks the web view, so that a later load shows. */
	private static void mark(Activity activity) {
		((DroidGap) activity).appView.loadUrl("about:blank");
	}

	/**
	 * Idling the main looper runs whatever the click listener posted, such as a dismissal or a
	 * started activity, before the caller asserts on it.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null network leaves no active network at all; otherwise the given type is made active and
	 * connected before the full setup (create, start, postCreate, resume, visible).
	 */
	private ActivityController<? extends Activity> launchWithout(Integer network) throws Exception {
		Apps.network(network, NetworkInfo.State.CONNECTED);
		return Apps.launcher(app).setup();
	}

	@Test
	public void wifiLoadsThePageOnce() throws Exception {
		for (NetworkInfo.State state : new NetworkInfo.State[] { NetworkInfo.State.CONNECTED,
				NetworkInfo.State.CONNECTING }) {
			Apps.network(ConnectivityManager.TYPE_WIFI, state);
			ActivityController<? extends Activity> controller = Apps.launcher(app).create();
			assertEquals(Apps.INDEX, Apps.loaded(controller.get()));
			mark(controller.get());
			controller.start().postCreate(null).resume().visible();
			controller.pause().resume();
			assertEquals("about:blank", Apps.loaded(controller.get()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void otherwiseWarnsAndLoadsNothing() throws Exception {
		// Both mobile data and a null network, meaning none at all, must bring up the warning.
		for (Integer network : new Integer[] { ConnectivityManager.TYPE_MOBILE, null }) {
			Activity activity = launchWithout(network).get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.wifi_warning_message), shadowOf(dialog).getMessage());
			// The dialog cannot be cancelled, so it only goes away through one of its buttons.
			assertFalse(shadowOf(dialog).isCancelable());
			assertNull(Apps.loaded(activity));
			// Clearing the latest dialog makes the next pass check a newly shown one, not this
			// one.
			ShadowAlertDialog.reset();
		}
	}

	/**
	 * The positive button enables Wi-Fi and starts the Wi-Fi settings component by explicit name.
	 * The page stays unloaded until a resume finds Wi-Fi connected.
	 */
	@Test
	public void yesTurnsWifiOnAndOpensItsSettings() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		ActivityController<? extends Activity> controller = launchWithout(ConnectivityManager.TYPE_MOBILE);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertTrue(wifi.isWifiEnabled());
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"),
				started.getComponent());
		assertNull(Apps.loaded(controller.get()));

		Apps.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// Coming back from settings is modelled as pause and resume after switching to Wi-Fi; the
		// resume check then loads the index.
		controller.pause().resume();
		assertEquals(Apps.INDEX, Apps.loaded(controller.get()));
	}

	@Test
	public void yesFallsBackToTheNextSettingsScreen() throws Exception {
		// With activity checking on, starting an intent that nothing resolves fails. The explicit
		// settings component fails, so only the registered ACTION_WIFI_SETTINGS intent can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "WifiSettingsActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
		ActivityController<? extends Activity> controller = launchWithout(null);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

		Activity activity = controller.get();
		// The method is looked up by reflection because the activity is typed only as Activity. It
		// answers false when none of the intents can start, and also for an empty array.
		Method startSafely = activity.getClass().getMethod("startActivitiesSafely", Intent[].class);
		assertEquals(false, startSafely.invoke(activity, (Object) new Intent[] { new Intent("none.one"),
				new Intent("none.two") }));
		assertEquals(false, startSafely.invoke(activity, (Object) new Intent[0]));
	}

	@Test
	public void skipLoadsThePageAndHoldsAcrossRecreation() throws Exception {
		ActivityController<? extends Activity> controller = launchWithout(ConnectivityManager.TYPE_MOBILE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(Apps.INDEX, Apps.loaded(controller.get()));

		Activity before = controller.get();
		controller.recreate();
		assertNotSame(before, controller.get());
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Apps.INDEX, Apps.loaded(controller.get()));

		// Skip after Wi-Fi is lost keeps the page that is already loaded.
		Apps.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		ActivityController<? extends Activity> onWifi = Apps.launcher(app).setup();
		mark(onWifi.get());
		// Each resume checks the network again, so losing Wi-Fi brings the warning back over an
		// already loaded page.
		Apps.network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		onWifi.pause().resume();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("about:blank", Apps.loaded(onWifi.get()));
	}

	@Test
	public void menuItems() throws Exception {
		Activity activity = Apps.launcher(app).setup().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals(activity.getString(R.string.menu_update), menu.getItem(0).getTitle());
		assertEquals(activity.getString(R.string.menu_moreapps), menu.getItem(1).getTitle());
		assertEquals(activity.getString(R.string.menu_exit), menu.getItem(2).getTitle());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_update));
		assertEquals("javascript:Application.fireEvent('optionsItemSelected', 'menu_update')", Apps.loaded(activity));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_moreapps));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(activity.getString(R.string.menu_moreapps_link), store.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_moreapps));
		assertEquals(activity.getString(R.string.menu_moreapps_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_exit));
		assertTrue(activity.isFinishing());
	}
}
