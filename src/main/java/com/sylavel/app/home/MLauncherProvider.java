/*
 * Maps each content uri call onto one SQLite table, named by the uri's first path segment. For an
 * item uri, the id from the second segment becomes an extra bound condition ahead of the caller's
 * selection. Queries register the request uri for change notifications. Writes that change at
 * least one row notify the table uri, without the id. The schema is created once, at version 1.
 */
package com.sylavel.app.home;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The home screen's storage, authority com.sylavel.app.home.msettings: the tables favorites
 * (workspace items and folder contents) and dockbar (dock slots), addressed as .../table or
 * .../table/id. A query parameter notify=false keeps a write from notifying observers.
 */
public final class MLauncherProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.sylavel.app.home.msettings");

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "mlauncher.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
					+ " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER,"
					+ " spanY INTEGER, itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1,"
					+ " iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT,"
					+ " displayMode INTEGER)");
			db.execSQL("CREATE TABLE dockbar (_id INTEGER PRIMARY KEY, type INTEGER, intent TEXT,"
					+ " icon BLOB, title TEXT, container INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** The uri's id as a first condition, before the caller's selection. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// For .../favorites/12 with selection "container=?" and args {"5"}, this gives "_id=? AND
		// (container=?)" with args {"12", "5"}. The parentheses keep an OR in the caller's
		// selection inside its own group.
		return "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The id goes first to match the leading _id=? from where.
		args[0] = uri.getPathSegments().get(1);
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	private void notify(Uri uri) {
		if (!"false".equals(uri.getQueryParameter("notify"))) {
			// The id segment is dropped, so the change is reported for the whole table.
			getContext().getContentResolver().notifyChange(
					Uri.withAppendedPath(CONTENT_URI, uri.getPathSegments().get(0)), null);
		}
	}

	@Override
	public String getType(Uri uri) {
		// For example, .../favorites gives vnd.android.cursor.dir/favorites, and .../favorites/3
		// gives vnd.android.cursor.item/favorites.
		return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
				+ uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(uri.getPathSegments().get(0), projection,
				where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** An _id in the values is kept; otherwise the table gives the next one. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table segment is used; an id in the uri is ignored on insert.
		String table = uri.getPathSegments().get(0);
		long id = helper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure; then null is returned and nothing is
		// notified.
		if (id < 0) {
			return null;
		}
		notify(uri);
		return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
				where(uri, selection), args(uri, selectionArgs));
		// When no row matched, observers are not notified.
		if (count > 0) {
			notify(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(uri.getPathSegments().get(0),
				where(uri, selection), args(uri, selectionArgs));
		if (count > 0) {
			notify(uri);
		}
		return count;
	}
}
