/*
 * Ties the search activity to saved history and remote suggestions. Each change to history or to
 * the assist switch calls loadSuggestions, which runs a LoadSuggestionsRunnable on a new thread
 * whose result returns through handler to SetAdapterRunnable. The suggest client and history DAO
 * are static and shared by every controller, and each constructor replaces them. The switch is
 * kept both in the enabled field and in the default shared preferences.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Date;

import jp.co.weltalin.android.ycommonwidget.ViewIds;

public final class SearchController {
    /**
     * Volatile because loader threads read it while setEnabled may write it.
     */
    public volatile boolean enabled = true;

    static SuggestClient suggestClient;

    static SearchHistoryDao history;

    AbsSearchActivity activity;

    /**
     * Bound to the looper of the thread that builds the controller, which is where loader results
     * are posted.
     */
    Handler handler = new Handler();

    public SearchController(AbsSearchActivity activity) {
        suggestClient = SuggestClient.getInstance(activity.getTrackingId());
        history = SearchHistoryDao.getInstance(activity);
        ListView listView = (ListView) activity.findViewById(ViewIds.suggestList);
        listView.setOnTouchListener(new TouchHideListener(this));
        enabled = isAssistEnabled(activity);
        this.activity = activity;
    }

    public static void resetHistory(Context context) {
        SearchHistoryDao dao = SearchHistoryDao.getInstance(context);
        dao.dropTable();
        dao.createTable();
    }

    public static boolean saveAssistPreference(Context context, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USE_ASSIST", enabled);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean isAssistEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so assist stays on until a false value is saved.
        return preferences.getBoolean("USE_ASSIST", true);
    }

    public final void connect() {
        if (enabled) {
            suggestClient.connect();
        }
    }

    public final void addHistory(String query) {
        // Trimming first means " cat " and "cat" share one row, since the query column is UNIQUE.
        query = query.trim();

        long now = new Date().getTime();
        ContentValues values = new ContentValues();
        // 既にある？
        String selection = "query = ?";
        String[] selectionArgs = new String[] { query };
        Cursor cursor = history.query(selection, selectionArgs, null);
        if (cursor != null) {
            // At most one row can match because the query column is unique, so only the first row
            // is read and only its timestamp is refreshed.
            if (cursor.moveToFirst()) { // 既にある => 編集
                values.put("timestamp", now);
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                history.updateById(id, values);
            } else { // なかった => 新規
                values.put("query", query);
                values.put("timestamp", now);
                // insert throws an SQLiteException if the row is not added, which leaves this
                // method before pruning.
                history.insert(values);
            }
            cursor.close();
        }
        // もし100件を超えていたら削除
        cursor = history.query("_id NOT IN (SELECT _id FROM searchhistory ORDER BY timestamp DESC, _id DESC LIMIT 100)", null, null);
        if (cursor != null) {
            // Of the rows beyond the newest 100, the last one, the oldest by timestamp, is
            // deleted (query lists at most 10 rows, so its count alone never exceeds 100). Only
            // one row goes per call.
            if (cursor.moveToLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                history.deleteById(id);
            }
            cursor.close();
        }
        // サジェストを読み込む
        loadSuggestions();
    }

    public final void setEnabled(boolean enabled) {
        // The preference is saved before the field changes, so a controller built later reads the
        // new value.
        saveAssistPreference(activity, enabled);
        this.enabled = enabled;
        if (enabled) {
            suggestClient.connect();
        } else {
            suggestClient.disconnect();
        }
        // Reloading switches the list between history and remote results to match the new setting.
        loadSuggestions();
    }

    public final void disconnect() {
        if (enabled) {
            suggestClient.disconnect();
        }
    }

    public final void loadSuggestions() {
        new Thread(new LoadSuggestionsRunnable(this, activity.getQueryText())).start();
    }

    public final void clearHistory() {
        history.dropTable();
        history.createTable();
        loadSuggestions();
    }
}
