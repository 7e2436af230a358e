/*
 * Manages a SQLite database at schema version 2 with two tables. CONTENTS_CONFIG_XML has one row
 * per content keyed by MID, and CONTENTS_RESOURCE has one row per file of a content keyed by MID
 * and location. The static helpers write to a database the caller supplies. insertConfig copies a
 * ContentResourceCache's ContentInfo into a row, insertResources records file paths relative to
 * the content folder, and deleteByMid clears both tables for one MID. queryConfigs reads the
 * config rows back.
 */
package com.sylavel.app.home.contentinit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * 컨텐츠 데이터베이스 클래스.
 * 
 */
final class ContentsDatabase extends SQLiteOpenHelper {
	/**
	 * Projection for queryConfigs; the cursor's column indexes follow this order, so reordering it
	 * changes the index of each column.
	 */
	private final String[] configColumns = { "MID",
		"NCD",
		"CATEGORY",
		"CCID",
		"FEATURE",
		"NAME",
		"DESCRIPTION",
		"REG_DATE",
		"AUTHOR",
		"TOP",
		"LEFT",
		"WIDTH",
		"HEIGHT",
		"BG_TYPE",
		"VIDEO_CONTENTS",
		"UPLOAD_MID",
		"IS_DEFAULT",
		"ORIENTATION_MODE",
		"MOD_DATE",
		"POINT_X",
		"POINT_Y",
		"INSTALLED_DATE" };

	public ContentsDatabase(final Context context, final String dbName) {
		super(context, dbName, null, 2);
	}

	/**
	 * Column names do not match the getters, e.g. NAME comes from getPagePath and CATEGORY from
	 * getDescription, the same pairing ContentResourceCache's getters use. crc must have a config
	 * set, or the first put throws NullPointerException. SQLiteDatabase.insert returns -1 rather
	 * than throwing when a row is rejected, such as for a duplicate MID or a null in a NOT NULL
	 * column, so reinserting a MID needs deleteByMid first.
	 */
	public static void insertConfig(final SQLiteDatabase database, final ContentResourceCache crc) {
		ContentInfo contentInfo = crc.getConfig();
		ContentValues cv = new ContentValues();
		cv.put("MID", contentInfo.getName());
		cv.put("NCD", contentInfo.getThumbnailPath());
		cv.put("CATEGORY", contentInfo.getDescription());
		cv.put("CCID", contentInfo.getVersion());
		cv.put("FEATURE", contentInfo.getPageCount());
		cv.put("NAME", contentInfo.getPagePath());
		cv.put("DESCRIPTION", contentInfo.getThemePath());
		cv.put("REG_DATE", contentInfo.getLayoutPath());
		cv.put("AUTHOR", contentInfo.getVideoPath());
		cv.put("VIDEO_CONTENTS", contentInfo.getModifiedAt());
		cv.put("TOP", contentInfo.getShakeThreshold());
		cv.put("LEFT", contentInfo.getShakeCount());
		cv.put("WIDTH", contentInfo.getSoundType());
		cv.put("HEIGHT", contentInfo.getStartPage());
		cv.put("BG_TYPE", contentInfo.getDuration());
		cv.put("IS_DEFAULT", contentInfo.getMediaType());
		cv.put("UPLOAD_MID", contentInfo.getRootPath());
		cv.put("ORIENTATION_MODE", contentInfo.getOrientation());
		cv.put("MOD_DATE", contentInfo.getSoundPath());
		cv.put("POINT_X", contentInfo.getEndPage());
		cv.put("POINT_Y", contentInfo.getSortOrder());
		cv.put("INSTALLED_DATE", contentInfo.getImagePath());
		database.insert("CONTENTS_CONFIG_XML", null, cv);
	}

	public static void deleteByMid(final SQLiteDatabase database, final String mid) {
		// The two deletes are separate statements, so a failure between them leaves resource rows
		// without a config row unless the caller wraps both in a transaction.
		database.delete("CONTENTS_CONFIG_XML", "MID=?", new String[] { mid });
		database.delete("CONTENTS_RESOURCE", "MID=?", new String[] { mid });
	}

	/**
	 * Each path becomes its own row; a repeated location for the same mid breaks the primary key,
	 * and that insert returns -1.
	 */
	public static void insertResources(final SQLiteDatabase database, final ArrayList<String> resources, final String mid) {
		for (String resource : resources) {
			// Keeps the part after the first folder named mid, e.g.
			// "/sdcard/x/123/contents/bg.png" with mid "123" gives "/contents/bg.png".
			int folderStart = resource.indexOf("/" + mid + "/");
			String filepath = folderStart >= 0 ? resource.substring(folderStart + 1 + mid.length())
					: resource.substring(resource.lastIndexOf(mid) + mid.length());
			ContentValues cv1 = new ContentValues();
			cv1.put("MID", mid);
			cv1.put("RESOURCE_LOCATION", filepath);
			database.insert("CONTENTS_RESOURCE", null, cv1);
		}
	}

	public final Cursor queryConfigs(final SQLiteDatabase database) {
		// Newest first by REG_DATE, compared as text since the column is TEXT.
		return database.query("CONTENTS_CONFIG_XML", this.configColumns, null, null, null, null, "REG_DATE DESC");
	}

	@Override
	public final void onCreate(final SQLiteDatabase database) {
		Log.i("SHAKE_CONTENTS", "[ShakeContentsDatabase] Version : " + database.getVersion());
		String createTable = "CREATE TABLE CONTENTS_CONFIG_XML(";
		String createTable2 = createTable + "MID TEXT NOT NULL PRIMARY KEY, ";
		String createTable3 = createTable2 + "NCD TEXT NULL, ";
		String createTable4 = createTable3 + "CATEGORY TEXT NOT NULL, ";
		String createTable5 = createTable4 + "CCID INT NOT NULL, ";
		String createTable6 = createTable5 + "FEATURE INT NULL, ";
		String createTable7 = createTable6 + "NAME TEXT NOT NULL, ";
		String createTable8 = createTable7 + "DESCRIPTION TEXT NULL, ";
		String createTable9 = createTable8 + "REG_DATE TEXT NULL, ";
		String createTable10 = createTable9 + "AUTHOR TEXT NOT NULL, ";
		String createTable11 = createTable10 + "TOP INT NULL, ";
		String createTable12 = createTable11 + "LEFT INT NULL, ";
		String createTable13 = createTable12 + "WIDTH INT NULL, ";
		String createTable14 = createTable13 + "HEIGHT INT NULL, ";
		String createTable15 = createTable14 + "BG_TYPE INT NULL, ";
		String createTable16 = createTable15 + "VIDEO_CONTENTS TEXT NULL, ";
		String createTable17 = createTable16 + "UPLOAD_MID TEXT NULL, ";
		String createTable18 = createTable17 + "IS_DEFAULT INT NOT NULL, ";
		String createTable19 = createTable18 + "ORIENTATION_MODE TEXT NULL,";
		String createTable20 = createTable19 + "MOD_DATE TEXT NULL, ";
		String createTable21 = createTable20 + "POINT_X INT NULL, ";
		String createTable22 = createTable21 + "POINT_Y INT NULL,";
		String createTable23 = createTable22 + "INSTALLED_DATE TEXT NOT NULL);";
		database.execSQL(createTable23);
		String createTable24 = "CREATE TABLE CONTENTS_RESOURCE(";
		String createTable25 = createTable24 + "MID TEXT NOT NULL, ";
		String createTable26 = createTable25 + "RESOURCE_LOCATION NOT NULL, ";
		String createTable27 = createTable26 + "RESOURCE_TYPE TEXT NULL, ";
		String createTable28 = createTable27 + "RESOURCE_BINARY BLOB NULL, ";
		String createTable29 = createTable28 + "PRIMARY KEY(MID, RESOURCE_LOCATION)); ";
		database.execSQL(createTable29);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
		Log.i("SHAKE_CONTENTS", "[ShakeContentsDatabase] oldVersion : " + oldVersion + " \tnewVersion : " + newVersion);

		// Only a version 1 database is migrated, by deleting configs with IS_DEFAULT 2; resource
		// rows of those MIDs stay. If the delete fails, the error is logged and the transaction
		// rolls back, yet the helper still records version 2.
		if (oldVersion < 2) {
			database.beginTransaction();
			try {
				String sql = "DELETE FROM CONTENTS_CONFIG_XML WHERE IS_DEFAULT=2";
				database.execSQL(sql);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e("SHAKE_CONTENTS", e.getMessage(), e);
			} finally {
				database.endTransaction();
			}
		}
	}
}
