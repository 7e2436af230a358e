package app.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatsDbHelper extends SQLiteOpenHelper {
	private String createSql;

	public StatsDbHelper(Context context, String dbname, String sql) {
		// The schema version is fixed at 1, so onUpgrade runs only if this number is raised.
		super(context, dbname, null, 1);
		createSql = sql;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("PRAGMA cache_size=6000");
		db.execSQL("PRAGMA count_changes=OFF");
		// SQLite accepts auto_vacuum only before the first table exists, so it must come before
		// createSql.
		db.execSQL("PRAGMA auto_vacuum=1");
		db.execSQL(createSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table name is hard-coded. Any pending, unsent rows are lost before the table is
		// recreated.
		db.execSQL("DROP TABLE IF EXISTS statistics");
		onCreate(db);
	}
}
