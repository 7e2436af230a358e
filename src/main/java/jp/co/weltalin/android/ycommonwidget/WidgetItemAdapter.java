package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class WidgetItemAdapter extends ArrayAdapter<MenuItem2> {

    private LayoutInflater inflater = null;

    public WidgetItemAdapter(Context context, int resource, ArrayList<MenuItem2> items) {
        super(context, resource, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(LayoutIds.item, parent, false);
        }

        MenuItem2 item = getItem(position);

        TextView textView = (TextView) view.findViewById(ViewIds.text);
        if (textView != null) {
            textView.setText(item.getText());
        }

        ImageView imageView = (ImageView) view.findViewById(ViewIds.icon);
        if (imageView != null) {
            imageView.setImageResource(item.getIconRes());
        }

        return view;
    }
}
