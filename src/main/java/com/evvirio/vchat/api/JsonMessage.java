package com.evvirio.vchat.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A notification's detail as JSON: {"code":..,"message":..,"otherMsg":..}. */
public class JsonMessage {

	private final int code;
	private final String message;
	private final Object otherMsg;

	public JsonMessage(int code, String message, Object otherMsg) {
		this.code = code;
		this.message = message;
		this.otherMsg = otherMsg;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("message", message);
			if (otherMsg != null) {
				json.put("otherMsg", JSONObject.wrap(otherMsg));
			}
		} catch (JSONException e) {
			// the keys are fixed, put only fails on a non-finite number
		}
		return json.toString();
	}
}
