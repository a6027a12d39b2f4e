/*
 * Plugin that gives the web page the app's native strings and the device language. "getStrings"
 * reads the app's R$string class by reflection and returns a JSON object mapping each static final
 * field name to its resolved text; "getCurrentLanguage" returns the default locale's language
 * code; any other action returns OK with no payload.
 */
package com.dorvelia.phonegap.plugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeResources extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		if (action.equals("getStrings")) {
			result = getStrings();
		}
		else if (action.equals("getCurrentLanguage")) {
			result = getCurrentLanguage();
		}
		else {
			result = new PluginResult(PluginResult.Status.OK);			
		}
		return result; 
	}

	@Override
	public boolean isSynch(String action) {
		return true;
	}

	private PluginResult getStrings() {
		JSONObject json = new JSONObject();
		Class<?> c = null;
		try {
			// R must sit under the app's package name, e.g. com.dorvelia.popeye.R$string. If
			// that class is absent, an empty object is returned.
			c = Class.forName(ctx.getPackageName() + ".R$string");
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			return new PluginResult(PluginResult.Status.OK, json);
		}
		// getFields lists only public fields; a field that can't be read as an int or put into the
		// JSON is logged and skipped, so the rest are still returned.
		for(Field f: c.getFields()) {
			try {
				int mod = f.getModifiers();
			    if (Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
			    	json.put(f.getName(), ctx.getString(f.getInt(null)));
			    }
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new PluginResult(PluginResult.Status.OK, json);
	}
	
	private PluginResult getCurrentLanguage() {
		// Returns, for example, "en" for an English locale.
		return new PluginResult(PluginResult.Status.OK, Locale.getDefault().getLanguage());
	}	
}
