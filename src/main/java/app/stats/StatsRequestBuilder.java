/*
 * Builds the JSON envelope uploaded for each event and reads the result code back from a response.
 * buildRequest places a device header (fixed ids plus the platform release, model and
 * manufacturer) and a fixed pub block beside the caller's parameter array, all under a root msp
 * object. getResultCode reads msp.result.code and throws JSONException if any level is missing.
 */
package app.stats;

import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StatsRequestBuilder {
	private static StatsRequestBuilder instance = null;

	private StatsRequestBuilder() {
	}

	public static final StatsRequestBuilder getInstance() {
		if (instance == null) {
			instance = new StatsRequestBuilder();
		}
		return instance;
	}
	
	public static String getResultCode(JSONObject response) throws JSONException {
		// The response is re-parsed from its string form, so the lookups act on a copy.
		JSONObject object = new JSONObject(response.toString());
		JSONObject msp = object.getJSONObject("msp");
		JSONObject result = msp.getJSONObject("result");
		return result.getString("code");
	}

	public static JSONObject buildRequest(Map<String, String> param) throws JSONException {
		JSONObject msp = new JSONObject();
		JSONObject header = new JSONObject();
		JSONObject device = new JSONObject();
		device.put("dvid", "103");
		device.put("firmware", Build.VERSION.RELEASE);
		device.put("model", Build.MODEL + "\t" + Build.MANUFACTURER);
		device.put("screen", "3");
		device.put("oid", "1001");
		header.put("device", device);
		header.put("client", "");
		msp.put("header", header);
		
		JSONObject params = new JSONObject();
		JSONObject pub = new JSONObject();
		pub.put("sid", "ST0001");
		pub.put("servicename", "insertStatisticsPwm");
		pub.put("wid", "");
		pub.put("wversion", "");
		pub.put("requestname", "");
		pub.put("listcount", "10");
		pub.put("currpageno", "1");
		params.put("pub", pub);
		params.put("parameter", buildParameters(param));
		msp.put("params", params);
		
		// root
		JSONObject root = new JSONObject();
		root.put("msp", msp);
		return root;
	}

	private static JSONArray buildParameters(Map<String, String> param) throws JSONException {
		if (param != null && param.size() > 0) {
			Iterator iterator = param.entrySet().iterator();
			JSONArray jsonArray = new JSONArray();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String name = (String) entry.getKey();
				String value = (String) entry.getValue();
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("@name", name);
				jsonObject.put("$", value);
				jsonArray.put(jsonObject);
			}
			
			return jsonArray;
		} else {
			return null;
		}
	}
}
