/*
 * Launches the root app on Wi-Fi and takes its PluginManager JavaScript interface from the shadow
 * web view. It registers the two services by class name, then calls exec as the page would, with
 * callback id "callback1", and parses the answer. The default locale is saved before each test and
 * restored after it, because one test changes it.
 */
package com.dorvelia.phonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import com.dorvelia.Apps;
import com.dorvelia.R;
import com.innerActive.ads.InnerActiveAdView;
import com.phonegap.DroidGap;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The plugins, called through the bridge of a launched app as its page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * Captured when JUnit builds the instance for a test, which happens before any test can change
	 * the locale.
	 */
	private final Locale locale = Locale.getDefault();
	private Activity activity;
	private DroidGap.PluginManager bridge;

	@Before
	public void launch() throws Exception {
		Apps.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		activity = Apps.launcher("com.dorvelia").setup().get();
		bridge = (DroidGap.PluginManager) shadowOf(((DroidGap) activity).appView)
				.getJavascriptInterface("PluginManager");
		bridge.addService("NativeResources", NativeResources.class.getName());
		bridge.addService("InnerActiveVideo", InnerActiveVideo.class.getName());
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * exec answers null for an action that is not synchronous or that has a null result, so null
	 * is passed through rather than parsed.
	 */
	private JSONObject exec(String service, String action, String args) throws Exception {
		String answer = bridge.exec(service, action, "callback1", args);
		return answer == null ? null : new JSONObject(answer);
	}

	@Test
	public void nativeResources() throws Exception {
		JSONObject strings = exec("NativeResources", "getStrings", "[]");
		assertEquals("OK", strings.getString("status"));
		JSONObject message = strings.getJSONObject("message");
		// getStrings returns every string resource, so its size matches the number of R.string
		// fields.
		assertEquals(R.string.class.getFields().length, message.length());
		assertEquals(activity.getString(R.string.app_name), message.getString("app_name"));
		assertEquals(activity.getString(R.string.wifi_warning_message), message.getString("wifi_warning_message"));
		assertEquals(activity.getString(R.string.ad_button_wait), message.getString("ad_button_wait"));

		Locale.setDefault(Locale.GERMANY);
		// The language comes from the default locale: GERMANY gives "de".
		assertEquals("de", exec("NativeResources", "getCurrentLanguage", "[]").getString("message"));

		// An unknown action still answers OK, but without a message.
		JSONObject unknown = exec("NativeResources", "getColors", "[]");
		assertEquals("OK", unknown.getString("status"));
		assertFalse(unknown.has("message"));
	}

	@Test
	public void innerActiveVideoCountsDownThenPlays() throws Exception {
		assertEquals("OK", exec("InnerActiveVideo", "play", "[\"http://localhost/ad.mp4\"]").getString("status"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.ad_view) instanceof InnerActiveAdView);
		Button button = dialog.findViewById(R.id.ad_button);
		assertFalse(button.isEnabled());
		assertEquals("", button.getText().toString());

		shadowOf(Looper.getMainLooper()).idle();
		for (int left = 5; left > 0; left--) {
			assertEquals(activity.getString(R.string.ad_button_wait, left), button.getText().toString());
			assertFalse(button.isEnabled());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(activity.getString(R.string.ad_button), button.getText().toString());
		assertTrue(button.isEnabled());

		button.performClick();
		assertFalse(dialog.isShowing());
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://localhost/ad.mp4", video.getDataString());
		assertEquals("video/mp4", video.getType());

		// A second play reuses the same dialog and restarts the countdown: the button is still
		// disabled after 4 seconds and enabled after 5.
		exec("InnerActiveVideo", "play", "[\"http://localhost/next.mp4\"]");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertFalse(button.isEnabled());
		assertEquals("", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(button.isEnabled());
	}

	@Test
	public void innerActiveVideoWithoutAUrl() throws Exception {
		// An empty URL answers OK but shows no dialog. A missing argument answers JSON_EXCEPTION,
		// and stop answers nothing.
		assertEquals("OK", exec("InnerActiveVideo", "play", "[\"\"]").getString("status"));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("JSON_EXCEPTION", exec("InnerActiveVideo", "play", "[]").getString("status"));
		assertNull(exec("InnerActiveVideo", "stop", "[]"));
	}
}
