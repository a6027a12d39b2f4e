/*
 * Stand-in for PhoneGap's DroidGap, which no package registry serves: a small working replacement
 * written from its callers in this project.
 */
package com.phonegap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the app's page in a web view. "splashscreen" names a drawable shown while a page loads;
 * "showWebViewOnLoad" false keeps the web view hidden until the page has finished loading.
 */
public class DroidGap extends Activity {
	public WebView appView;
	private ImageView splash;
	private final Bundle properties = new Bundle();

	public void setIntegerProperty(String name, int value) {
		properties.putInt(name, value);
	}

	public void setBooleanProperty(String name, boolean value) {
		properties.putBoolean(name, value);
	}

	public void init() {
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.addJavascriptInterface(new PluginManager(), "PluginManager");
		appView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				splash.setVisibility(View.GONE);
				appView.setVisibility(View.VISIBLE);
			}
		});
		splash = new ImageView(this);
		splash.setVisibility(View.GONE);
		FrameLayout root = new FrameLayout(this);
		root.addView(appView);
		root.addView(splash);
		setContentView(root);
	}

	public void loadUrl(String url) {
		int splashId = properties.getInt("splashscreen");
		if (splashId != 0) {
			splash.setImageResource(splashId);
			splash.setVisibility(View.VISIBLE);
		}
		if (!properties.getBoolean("showWebViewOnLoad", true)) {
			appView.setVisibility(View.INVISIBLE);
		}
		appView.loadUrl(url);
	}

	/**
	 * The page's way to the plugins: it names each service's class, then calls exec. A synchronous
	 * action runs on the UI thread and is answered at once; any other is answered later by calling
	 * Application.fireEvent(callbackId, result) in the page. A null result answers nothing.
	 */
	public class PluginManager {
		private final Map<String, String> classNames = new HashMap<String, String>();
		private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

		@JavascriptInterface
		public void addService(String service, String className) {
			classNames.put(service, className);
		}

		@JavascriptInterface
		public String exec(String service, final String action, final String callbackId, String argsJson) {
			final Plugin plugin = plugin(service);
			final JSONArray args;
			try {
				args = new JSONArray(argsJson);
			} catch (JSONException e) {
				return new PluginResult(PluginResult.Status.JSON_EXCEPTION).toJSONString();
			}
			if (!plugin.isSynch(action)) {
				new Thread() {
					@Override
					public void run() {
						final PluginResult result = plugin.execute(action, args, callbackId);
						if (result != null) {
							runOnUiThread(new Runnable() {
								public void run() {
									appView.loadUrl("javascript:Application.fireEvent('" + callbackId + "', "
											+ result.toJSONString() + ")");
								}
							});
						}
					}
				}.start();
				return null;
			}
			FutureTask<PluginResult> task = new FutureTask<PluginResult>(() -> plugin.execute(action, args, callbackId));
			runOnUiThread(task);
			try {
				PluginResult result = task.get();
				return result == null ? null : result.toJSONString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private synchronized Plugin plugin(String service) {
			Plugin plugin = plugins.get(service);
			if (plugin == null) {
				try {
					plugin = (Plugin) Class.forName(classNames.get(service)).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				plugin.ctx = DroidGap.this;
				plugins.put(service, plugin);
			}
			return plugin;
		}
	}
}
