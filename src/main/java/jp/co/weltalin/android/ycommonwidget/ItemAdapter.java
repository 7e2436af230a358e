/*
 * List adapter that shows one address per row from an in-memory GeoResult list. clear swaps in a
 * new empty list and notifies observers, while addAll appends without notifying. getView inflates
 * the address row layout when no recycled view is given and fills its text from the item's
 * address. It calls the registered UpdateListener's onDone when the last row is bound.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.search2.GeoResult;

public final class ItemAdapter extends BaseAdapter {
    protected List<GeoResult> items = new ArrayList<>();
    UpdateListener listener = null;
    private Context context;

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public final void clear() {
        // Replacing the list object, rather than clearing it, leaves any list that getItems
        // returned earlier untouched.
        this.items = null;
        this.items = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public final void addAll(ArrayList<GeoResult> items) {
        this.items.addAll(items);
    }

    public final void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public final List<GeoResult> getItems() {
        // Returns the live list, so a caller sees later appends until the next clear replaces it.
        return this.items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            try {
                // An inflation failure is printed and leaves convertView null, and in that case
                // null is returned.
                convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(LayoutIds.addressItem, null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (convertView != null) {
            int size = this.items.size();
            // Positions beyond the list leave the view unbound.
            if (size > position) {
                TextView textView = (TextView) convertView.findViewById(ViewIds.addressText);
                if (textView != null) {
                    textView.setText(this.items.get(position).address);
                }

                // Notify when the last row is shown
                if (size - 1 == position && this.listener != null) {
                    this.listener.onDone();
                }
            }
        }

        return convertView;
    }
}
