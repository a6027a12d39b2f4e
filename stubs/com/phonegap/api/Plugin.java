/*
 * Stand-in for PhoneGap's plugin base class, which no package registry serves: written from the
 * plugins in this project. DroidGap's PluginManager creates each plugin and sets ctx.
 */
package com.phonegap.api;

import android.content.Context;

import org.json.JSONArray;

public abstract class Plugin {
	/** The activity that shows the page. */
	public Context ctx;

	/** Runs an action the page asked for; null answers nothing. */
	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	/** True when the action must run on the UI thread and be answered at once. */
	public boolean isSynch(String action) {
		return false;
	}
}
