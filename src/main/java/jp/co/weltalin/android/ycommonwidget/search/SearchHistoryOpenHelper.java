/*
 * Defines the search history table and opens the SearchHistory database at version 1, creating the
 * table on first open.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class SearchHistoryOpenHelper extends SQLiteOpenHelper {
    /* package */ static final String SEARCH_HISTORY = "searchhistory";

    /* package */ static final int SEARCH_HISTORY_LIMIT = 10;

    /**
     * timestamp holds milliseconds from Date.getTime, and the UNIQUE query column keeps one row
     * per search text.
     */
    static final String CREATE_SQL =
            "CREATE TABLE " + SEARCH_HISTORY + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "query TEXT NOT NULL UNIQUE," +
            "timestamp INTEGER NOT NULL" +
            ");";

    static final String DROP_SQL = "DROP TABLE IF EXISTS " + SEARCH_HISTORY;

    SearchHistoryOpenHelper(Context context) {
        super(context, "SearchHistory", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table first, so saved history is lost on upgrade.
        db.execSQL(DROP_SQL);
        db.execSQL(CREATE_SQL);
    }
}
