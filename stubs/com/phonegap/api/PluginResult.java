/*
 * Stand-in for PhoneGap's plugin result, which no package registry serves: written from the
 * plugins in this project. The page gets it as JSON of its status and message.
 */
package com.phonegap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult {
	public enum Status {
		OK, JSON_EXCEPTION
	}

	private final Status status;
	private final Object message;

	public PluginResult(Status status) {
		this(status, (Object) null);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	private PluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public String toJSONString() {
		try {
			return new JSONObject().put("status", status.name()).putOpt("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
