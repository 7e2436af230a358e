/*
 * Runs on the controller's handler thread and shows a finished suggestion list in the suggest
 * ListView.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.widget.ListView;

import java.util.ArrayList;

import jp.co.weltalin.android.ycommonwidget.LayoutIds;
import jp.co.weltalin.android.ycommonwidget.ViewIds;

final class SetAdapterRunnable implements Runnable {
    final SearchController controller;
    ArrayList<String> suggestions;

    SetAdapterRunnable(SearchController controller, ArrayList<String> suggestions) {
        this.controller = controller;
        this.suggestions = suggestions;
    }

    @Override
    public final void run() {
        ListView suggest = (ListView) controller.activity.findViewById(ViewIds.suggestList);

        // A fresh adapter is built for each result rather than updating the old one, so the list
        // shows exactly the latest result.
        SuggestAdapter adapter = new SuggestAdapter(controller, controller.activity, LayoutIds.suggestRow, ViewIds.suggestText, suggestions);
        suggest.setAdapter(adapter);
    }
}
