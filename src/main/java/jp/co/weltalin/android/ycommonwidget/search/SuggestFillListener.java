/*
 * Copies a suggestion into the query box with a trailing space, ready for another word.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.view.View;
import android.widget.EditText;

import jp.co.weltalin.android.ycommonwidget.ViewIds;

final class SuggestFillListener implements View.OnClickListener {
    private CharSequence text;
    final SearchController controller;

    SuggestFillListener(SearchController controller, CharSequence text) {
        this.controller = controller;
        this.text = text + " ";
    }

    @Override
    public final void onClick(View view) {
        EditText query = (EditText) controller.activity.findViewById(ViewIds.queryEdit);
        query.setText(text);
        if (query.isFocused()) {
            // Moves the cursor to the end: for "cat" the text is "cat " and the cursor lands at 4.
            query.setSelection(text.length());
        }
    }
}
