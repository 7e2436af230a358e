/*
 * Builds a JSONObject from a map, optionally nested under one key.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {

	public static JSONObject buildJson(String key, Map<String, ?> params) throws JSONException {
		JSONObject json = null;
		for (String name : params.keySet()) {
			final Object value = params.get(name);
			json = put(json, name, value);
			if(json == null){
				break;
			}
		}

		// With key "q" and params {a=1}, the result is {"q":{"a":1}}; an empty map yields null,
		// whatever the key.
		if(json != null && key != null){
			json = put(null, key, json);
		}

		return json;
	}

	private static JSONObject put(JSONObject object, String key, Object value) throws JSONException {
		if(object == null){
			object = new JSONObject();
		}
		if(object != null){
			object.put(key, value);
		}
		return object;
	}
}
