/*
 * List adapter that shows each FortuneSign as a row with its text and icon, inflating the row
 * layout only when no recycled view is supplied.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class WidgetItemAdapter extends ArrayAdapter<FortuneSign> {

    private LayoutInflater inflater = null;

    public WidgetItemAdapter(Context context, int resource, ArrayList<FortuneSign> items) {
        super(context, resource, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating with attachToRoot false applies the parent's layout params while leaving
            // it to the list to add the row.
            view = this.inflater.inflate(LayoutIds.item, parent, false);
        }

        FortuneSign item = getItem(position);

        TextView textView = (TextView) view.findViewById(ViewIds.text);
        // The null checks let a row layout without the text view or the icon view still fill
        // whichever view it has.
        if (textView != null) {
            textView.setText(item.getText());
        }

        ImageView imageView = (ImageView) view.findViewById(ViewIds.icon);
        if (imageView != null) {
            // Each bind overwrites every view present, so a recycled row never shows the previous
            // item's values.
            imageView.setImageResource(item.getIconRes());
        }

        return view;
    }
}
