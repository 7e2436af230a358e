/*
 * Runs a search for the text of the tapped suggestion row.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.ycommonwidget.ViewIds;

final class SuggestClickListener implements View.OnClickListener {
    final SearchController controller;

    SuggestClickListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View rowView) {
        TextView textView = (TextView) rowView.findViewById(ViewIds.suggestText);
        // The text is read from the row at click time, so the listener needs no stored string.
        String query = (String) textView.getText();
        controller.activity.performSearch(query);
    }
}
