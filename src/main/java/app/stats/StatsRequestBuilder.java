package app.stats;

import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the upload envelope {"msp": {"header": ..., "params": {"pub": ..., "parameter": [...]}}}.
 */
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
	
	/**
	 * Throws JSONException unless the response holds msp.result.code as a string.
	 */
	public static String getResultCode(JSONObject response) throws JSONException {
		JSONObject object = new JSONObject(response.toString());
		JSONObject msp = object.getJSONObject("msp");
		JSONObject result = msp.getJSONObject("result");
		return result.getString("code");
	}

	public static JSONObject buildRequest(Map<String, String> param) throws JSONException {
		JSONObject jsonobject1 = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		JSONObject device = new JSONObject();
		device.put("dvid", "103");
		device.put("firmware", Build.VERSION.RELEASE);
		// The model and the manufacturer are joined by a tab character.
		device.put("model", Build.MODEL + "\t" + Build.MANUFACTURER);
		device.put("screen", "3");
		device.put("oid", "1001");
		jsonObject.put("device", device);
		jsonObject.put("client", "");
		jsonobject1.put("header", jsonObject);
		
		JSONObject jsonObject1 = new JSONObject();
		JSONObject pupjsonObject = new JSONObject();
		pupjsonObject.put("sid", "ST0001");
		pupjsonObject.put("servicename", "insertStatisticsPwm");
		pupjsonObject.put("wid", "");
		pupjsonObject.put("wversion", "");
		pupjsonObject.put("requestname", "");
		pupjsonObject.put("listcount", "10");
		pupjsonObject.put("currpageno", "1");
		jsonObject1.put("pub", pupjsonObject);
		// A null or empty map yields null, and org.json's put with a null value leaves "parameter"
		// out.
		jsonObject1.put("parameter", buildParameters(param));
		jsonobject1.put("params", jsonObject1);
		
		// root
		JSONObject root = new JSONObject();
		root.put("msp", jsonobject1);
		return root;
	}

	private static JSONArray buildParameters(Map<String, String> hashmap) throws JSONException {
		if (hashmap != null && hashmap.size() > 0) {
			Iterator iterator1 = hashmap.entrySet().iterator();
			JSONArray jsonArray = new JSONArray();
			while (iterator1.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator1.next();
				String s = (String) entry.getKey();
				String s1 = (String) entry.getValue();
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("@name", s);
				jsonObject.put("$", s1);
				jsonArray.put(jsonObject);
			}
			
			return jsonArray;
		} else {
			return null;
		}
	}
}
