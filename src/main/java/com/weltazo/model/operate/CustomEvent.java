/*
 * Builds a JSON object for a custom event with three keys: "event" for the given name, "params"
 * holding the given string pairs, and "ts" from the server-corrected clock. It carries no account
 * id and does not check its input.
 */
package com.weltazo.model.operate;

import com.weltazo.tool.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {

	/**
	 * 自定义事件：事件名为 eventName，键值对放在 params 里
	 */
	public static JSONObject OnEvent(String eventName, HashMap<String, String> keyAndValue) throws JSONException {
		JSONObject params = new JSONObject();
		// A null map yields an empty params object rather than an error. JSONObject.put with a
		// null value removes the key, so entries whose value is null are left out.
		if (keyAndValue != null) {
			for (Map.Entry<String, String> entry : keyAndValue.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		JSONObject event = new JSONObject();
		event.put("event", eventName);
		event.put("params", params);
		event.put("ts", DeviceUtil.getOffsetTime());
		return event;
	}
}
