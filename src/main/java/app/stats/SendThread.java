/*
 * Drains unsent statistics rows one at a time, oldest id first, and reports each upload to the
 * manager, which deletes the row on success. It stops when no unsent row is left, when a send
 * fails, when sending turns false, or on any exception. A failed row stays in the table and is
 * picked up first on the next pass.
 */
package app.stats;

import android.database.Cursor;
import android.util.Log;

final class SendThread extends Thread {
	final StatsManager manager;
	
	SendThread(StatsManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		Cursor cursor = null;		
		Log.d("jdoe", "===== StatisticsThread is start! =====");
		
		try {
			String[] columns = new String[] { "_id", "json_value", "isupload" };
			String sql = "isupload=0";
			
			while (manager.sending) {
				cursor = manager.getDatabase().query("statistics", columns, sql, null, null, null, "_id ASC LIMIT 1");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					String json = cursor.getString(cursor.getColumnIndexOrThrow("json_value"));
					StatsSender sender = new StatsSender();
					// The cursor is closed before the network call, so the finally block only has
					// to close one left open by an exception.
					cursor.close();
					
					manager.onStartSendEvent(id);
					boolean result = sender.send(json);
					manager.onEndSendEvent(id, result);
					
					if (!result) {
						Log.d("jdoe", "===== StatisticsThread Response is fail! =====");
						break;
					}
					
					Thread.sleep(1L);
				} else {
					Log.d("jdoe", "===== StatisticsThread is stop! =====");
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
}
