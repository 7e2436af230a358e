/*
 * Lists suggestion strings in rows of the suggest layout and wires each row's two actions: tapping
 * the row searches, and tapping its fill button copies the text into the query box.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.ycommonwidget.ViewIds;

final class SuggestAdapter extends ArrayAdapter<String> {
    final SearchController controller;

    SuggestAdapter(SearchController controller, Context context, int resource, int textViewResourceId, ArrayList<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.controller = controller;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        // Listeners are set on every bind, since a recycled row may now show a different string.
        rowView.setOnClickListener(new SuggestClickListener(controller));
        TextView textView = (TextView) rowView.findViewById(ViewIds.suggestText);
        ImageView inputView = (ImageView) rowView.findViewById(ViewIds.suggestFillButton);
        // The text is read after super.getView fills the row, so the button takes this position's
        // string.
        inputView.setOnClickListener(new SuggestFillListener(controller, textView.getText()));
        return rowView;
    }
}
