/*
 * Queues statistics events in a local SQLite table and uploads them on a background thread. init
 * must run first; until then addEvent returns silently. Each added event is serialized to JSON and
 * stored as an unsent row, and then startSendThread is called, which starts a SendThread only if
 * none is alive. That thread reads through getDatabase and calls back onStartSendEvent and
 * onEndSendEvent; the latter deletes the row when the upload succeeded. A ResendRunnable posted on
 * the handler repeats send passes while scheduled is true.
 */
package app.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsManager {
	private static StatsManager instance = null;
	private final String dbName = "Statistics.db";
	private final String createTableSql = "CREATE TABLE statistics(_id INTEGER PRIMARY KEY AUTOINCREMENT,date_time TEXT,json_value TEXT,isupload INTEGER);";
	
	private StatsDbHelper dbHelper;
	private SQLiteDatabase database;
	private SendThread sendThread;
	boolean sending = true;
	
	private boolean enabled = false;
	private Object[] lock = new Object[0];
	
	private StatsListener listener;
	
	Handler handler;	
	Runnable resendTask;
	long intervalMillis;
	boolean scheduled;

	public static StatsManager getInstance() {
		if(instance == null)
			instance = new StatsManager();
		
		return instance;
	}
	
	public StatsManager() {
		scheduled = false;
		intervalMillis = 360000L;
		// Handler() binds to the calling thread's Looper, so the constructor must run on a thread
		// that has one.
		handler = new Handler();
		resendTask = new ResendRunnable(this);
	}

	final SQLiteDatabase getDatabase() {
		synchronized (lock) {
			return database;
		}
	}
	
	final void startSendThread() {
		// sending is reset so the new thread's loop runs. A thread that is still alive re-queries
		// on each iteration, so it also picks up rows inserted after it started.
		if (sendThread == null || !sendThread.isAlive()) {
			sending = true;
			sendThread = new SendThread(this);
			sendThread.start();
		}
	}

	public final void onStartSendEvent(int id) {
		Log.i("jdoe", "onStartSendEvent id : " + id);
		if (listener != null) {
			StatsListener current = listener;
		}
	}

	public final void onEndSendEvent(int id, boolean success) {
		Log.i("jdoe", "onEndSendEvent id : " + id + ", result : " + success);

		if (success)
			getDatabase().delete("statistics", "_id=?", new String[] { String.valueOf(id) });

		if (listener != null) {
			StatsListener current = listener;
		}
	}
	
	public final void init(Context context) {
		dbHelper = new StatsDbHelper(context, dbName, createTableSql);
		database = dbHelper.getWritableDatabase();
		enabled = true;
	}
	
	public final void addEvent(Map<String, String> httpbodyToMap) {
		if (!enabled)
			return;
		
		try {			
			StatsRequestBuilder builder = StatsRequestBuilder.getInstance();
			JSONObject request = builder.buildRequest(httpbodyToMap);
			String body = request.toString();
			
			ContentValues contentValues = new ContentValues();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
			contentValues.put("date_time", format.format(new Date()));
			contentValues.put("json_value", body);
			contentValues.put("isupload", 0);
			
			getDatabase().insert("statistics", null, contentValues);
			startSendThread();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
