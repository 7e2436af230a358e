/*
 * Builds a suggestion list off the UI thread and hands it to the controller's handler for display.
 * When assist is off or the query is empty it lists saved history; otherwise it asks the shared
 * suggest client. The result is dropped if the query box has changed meanwhile.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.database.Cursor;

import java.util.ArrayList;

final class LoadSuggestionsRunnable implements Runnable {
    private String query;
    final SearchController controller;

    LoadSuggestionsRunnable(SearchController controller, String query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public final void run() {
        ArrayList<String> suggestions;
        if (!controller.enabled || query.equals("")) {
            suggestions = new ArrayList<String>();
            Cursor cursor = SearchController.history.query(null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("query");
                if (cursor.moveToFirst()) {
                    do {
                        suggestions.add(cursor.getString(index));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } else {
            suggestions = SearchController.suggestClient.suggest(controller.activity, query);
        }

        String newQuery = controller.activity.getQueryText();
        // Comparing with the live text discards stale results: if the user typed "ab" and then
        // "abc", the thread started for "ab" finishes without posting anything.
        if (query.equals(newQuery)) {
            controller.handler.post(new SetAdapterRunnable(controller, suggestions));
        }
    }
}
