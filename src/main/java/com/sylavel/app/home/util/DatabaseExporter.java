package com.sylavel.app.home.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a whole database, every table row by row, as XML through an XmlExportWriter.
 */
public final class DatabaseExporter {
	final Context context;
	private final SQLiteDatabase db;

	public DatabaseExporter(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	/**
	 * The file is export_<database>_<millis>.xml on external storage. I/O failures are only
	 * logged.
	 */
	public final void export() {
		String name = new File(db.getPath()).getName();
		File file = new File(Environment.getExternalStorageDirectory(), "export_" + name + "_" + System.currentTimeMillis() + ".xml");
		try (XmlExportWriter writer = new XmlExportWriter(this, new BufferedOutputStream(new FileOutputStream(file)))) {
			writer.beginDatabase(name);
			Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
			while (tables.moveToNext()) {
				writer.beginTable(tables.getString(0));
				Cursor rows = db.query(tables.getString(0), null, null, null, null, null, null);
				while (rows.moveToNext()) {
					writer.beginRow();
					for (int i = 0; i < rows.getColumnCount(); i++) {
						writer.writeColumn(rows.getColumnName(i), rows.getString(i));
					}
					writer.endRow();
				}
				rows.close();
				writer.endTable();
			}
			tables.close();
			writer.endDatabase();
		} catch (IOException e) {
			Log.e("DatabaseExporter", "export failed: " + e.getMessage());
		}
	}
}
