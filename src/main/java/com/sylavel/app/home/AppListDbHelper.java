/*
 * Manages the SQLite database for the app list at schema version 9. On a fresh install it creates
 * the single applisttable; when upgrading from an older version it adds the disabled column.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class AppListDbHelper extends SQLiteOpenHelper {
	AppListDbHelper(Context context) {
		super(context, AppListManager.DB_NAME, null, 9);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE applisttable (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,itemIndex INTEGER,itemType INTEGER,disabled INTEGER,uri TEXT);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An ALTER failure is logged and the transaction is rolled back, but the version still
		// advances to 9.
		if (oldVersion < 9) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE applisttable ADD COLUMN disabled INTEGER;");
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
				Log.e("AppListManager", ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			oldVersion = 9;
		}
		// This throws if the upgrade steps above did not bring the schema to version 9.
		if (oldVersion != 9) {
			throw new RuntimeException("Assertion!");
		}
	}
}
