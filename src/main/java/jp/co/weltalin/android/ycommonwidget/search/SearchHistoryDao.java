/*
 * Gives single-instance access to the search history table through SearchHistoryOpenHelper, with
 * insert, update and delete by row id and a capped read. query returns at most
 * SEARCH_HISTORY_LIMIT rows, newest timestamp first, which the controller relies on both for
 * listing and for pruning.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

final class SearchHistoryDao {
    private SearchHistoryOpenHelper helper;
    private static SearchHistoryDao instance;

    private SearchHistoryDao(Context context) {
        this.helper = new SearchHistoryOpenHelper(context);
    }

    public static synchronized SearchHistoryDao getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the helper does not hold whichever context
            // first asked.
            instance = new SearchHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    final void createTable() {
        helper.getWritableDatabase().execSQL(SearchHistoryOpenHelper.CREATE_SQL);
    }

    final void dropTable() {
        helper.getWritableDatabase().execSQL(SearchHistoryOpenHelper.DROP_SQL);
    }

    final int deleteById(long id) {
        String where = "_id=" + id;
        if (!TextUtils.isEmpty(null)) {
            where += " AND (" + ((String) null) + ")";
        }
        // Returns the number of rows removed, 0 when the id no longer exists.
        return helper.getWritableDatabase().delete(SearchHistoryOpenHelper.SEARCH_HISTORY, where, null);
    }

    final int updateById(long id, ContentValues values) {
        String where = "_id=" + id;
        if (!TextUtils.isEmpty(null)) {
            where += " AND (" + ((String) null) + ")";
        }
        return helper.getWritableDatabase().update(SearchHistoryOpenHelper.SEARCH_HISTORY, values, where, null);
    }

    final long insert(ContentValues values) {
        // The row id is positive on success; SQLiteDatabase returns -1 on failure, which becomes
        // an exception here.
        long id = helper.getWritableDatabase().insert(SearchHistoryOpenHelper.SEARCH_HISTORY, "", values);
        if (id > 0) {
            return id;
        } else {
            throw new SQLiteException("Failed to insert");
        }
    }

    final Cursor query(String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(SearchHistoryOpenHelper.SEARCH_HISTORY);

        String orderBy;
        // TextUtils.isEmpty(null) is true, so rows always come newest first whatever sortOrder
        // holds.
        if (TextUtils.isEmpty(null)) {
            orderBy = "timestamp desc";
        } else {
            orderBy = sortOrder;
        }

        String limit = Integer.toString(SearchHistoryOpenHelper.SEARCH_HISTORY_LIMIT);

        // A null column list returns every column, including _id, query and timestamp.
        return builder.query(helper.getReadableDatabase(), null,
                selection, selectionArgs, null, null, orderBy, limit);
    }
}
