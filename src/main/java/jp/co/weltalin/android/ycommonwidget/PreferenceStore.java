/*
 * Key/value settings store that writes each value to the private SharedPreferences and, when
 * external storage is mounted, mirrors it into a JSON file under an "Object" root. Reads prefer
 * the file: a non-empty file value wins, otherwise SharedPreferences answers. Writes commit to
 * SharedPreferences first. saveAndBroadcast then merges the changed keys into the file's existing
 * content and broadcasts ACTION_PREFERENCE_CHANGED with the changed keys, unless widget_setting or
 * yjwidget_setting is among them.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.weltalin.android.ycommonwidget.common.FileStorage;
import jp.co.weltalin.android.ycommonwidget.search2.JsonBuilder;
import jp.co.weltalin.android.ycommonwidget.search2.JsonReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceStore {

    /**
     * Path to the JSON root object, passed to JsonReader on every lookup.
     */
    private static final String rootKey[] = {"Object"};

    private Context context = null;

    private final String filePath;

    public PreferenceStore(Context context) {
        this.context = context;
        // The path is computed once from the external storage root when the store is constructed.
        this.filePath = new StringBuilder().append(Environment.getExternalStorageDirectory()
                .getPath()).append("/data/jp.co.weltalin.android.ycommonwidget/ycommonwidget.txt")
                .toString();
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void saveAndBroadcast(Map<String, String> map) {
        // Null or empty input writes nothing and sends no broadcast.
        if (map == null || map.size() == 0) {
            return;
        }

        Map<String, String> oldMap = new HashMap<String, String>();
        // The existing file content is loaded first so that a partial update keeps every other key
        // already in the file.
        byte[] bytes = FileStorage.readBytes(this.filePath);
        if (bytes != null && bytes.length > 0) {
            try {
                String json = new String(bytes);
                JsonReader reader = new JsonReader(json);
                try {
                    // Each of the six known keys is read in its own try, so a missing or
                    // unreadable key is logged and skipped without stopping the others.
                    oldMap.put("weather_location",
                            reader.getString(rootKey, "weather_location"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    oldMap.put("weather_latitude",
                            reader.getString(rootKey, "weather_latitude"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    oldMap.put("weather_longitude",
                            reader.getString(rootKey, "weather_longitude"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    oldMap.put("fortune_setting",
                            reader.getString(rootKey, "fortune_setting"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    oldMap.put("datetime_setting",
                            reader.getString(rootKey, "datetime_setting"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    oldMap.put("color_setting",
                            reader.getString(rootKey, "color_setting"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any other keys under Object are then copied without overwriting the six read
                // above, so unknown keys survive the rewrite; if the text is not valid JSON, the
                // outer catch leaves oldMap with only what was gathered so far.
                JSONObject stored = new JSONObject(json).optJSONObject("Object");
                if (stored != null) {
                    Iterator<?> it = stored.keys();
                    while (it.hasNext()) {
                        String k = (String) it.next();
                        if (!oldMap.containsKey(k)) {
                            oldMap.put(k, stored.optString(k));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<String> modifyKeyList = new ArrayList<String>();
        boolean broad = true;
        for (String key : map.keySet()) {
            // New values overwrite old ones; modifyKeyList records only the keys passed in, not
            // the merged set.
            oldMap.put(key, map.get(key));
            modifyKeyList.add(key);

            // Example: putAll with widget_setting and color_setting saves both but sends no
            // broadcast, because one widget key suppresses the broadcast for the whole batch.
            if ("widget_setting".equals(key) ||
                    "yjwidget_setting".equals(key)) {
                broad = false;
            }
        }

        // When storage is not mounted the file is left unchanged, but the broadcast below is still
        // sent, since the values already reached SharedPreferences.
        if (isExternalStorageMounted()) {
            try {
                JSONObject jo = JsonBuilder.buildJson("Object", oldMap);
                FileStorage.writeBytes(filePath, jo.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        oldMap.clear();

        if (broad) {
            Intent intent = new Intent("jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED");
            // The extra is stored under a name equal to the action string.
            intent.putStringArrayListExtra("jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED", modifyKeyList);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns null when the file is absent, empty or unparseable, or when JsonReader throws for
     * the key.
     */
    private String readFileValue(String key) {
        String value = null;
        byte[] bytes = FileStorage.readBytes(this.filePath);
        if (bytes != null && bytes.length != 0) {

            String json;
            try {
                json = new String(bytes);
                JsonReader reader = new JsonReader(json);
                value = reader.getString(rootKey, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public final String getString(String key) {
        // 外部ストレージにアクセス可能な場合
        // SharedPreferences -> From Json file
        // not exists -> From SharedPreferences
        String val = null;
        // A file value of "" counts as absent, so SharedPreferences decides; null is returned when
        // neither source has the key.
        if (isExternalStorageMounted()) {
            val = readFileValue(key);
            if (val != null && val.length() > 0) {
                return val;
            }
        }

        SharedPreferences pref = context.getSharedPreferences("ycommonwidget_prefs",
                Context.MODE_PRIVATE);
        val = pref.getString(key, null);

        return val;
    }

    public final void putString(String key, String value) {
        putString(key, value, true);
    }

    public final void putString(String key, String value, boolean saveToFile) {
        SharedPreferences pref = context.getSharedPreferences("ycommonwidget_prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit is synchronous, so the preference is stored before the file merge and broadcast
        // begin; saveToFile=false skips both.
        editor.commit();

        if (saveToFile) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            saveAndBroadcast(map);
            map.clear();
        }
    }

    public final void putAll(Map<String, String> map) {
        SharedPreferences pref = context.getSharedPreferences("ycommonwidget_prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        for (String key : map.keySet()) {
            editor.putString(key, map.get(key));
        }
        // All keys are committed in one editor transaction, then merged into the file with a
        // single broadcast for the whole batch.
        editor.commit();

        saveAndBroadcast(map);
    }

    public final boolean contains(String key) {
        // 外部ストレージにアクセス可能な場合
        // SharedPreferences -> From Json file
        // not exists -> From SharedPreferences
        if (isExternalStorageMounted()) {
            // Uses the same order as getString: true if the file holds a non-empty value,
            // otherwise true if SharedPreferences has the key at all, even with an empty value.
            String val = readFileValue(key);
            if (val != null && val.length() > 0) {
                return true;

            }
        }
        SharedPreferences pref = context.getSharedPreferences("ycommonwidget_prefs",
                Context.MODE_PRIVATE);
        if (pref.contains(key)) {
            return true;
        }
        return false;
    }
}
