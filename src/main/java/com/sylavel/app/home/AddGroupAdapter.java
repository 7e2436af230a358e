/*
 * Supplies a list view with five fixed rows, each an icon and a label loaded from resources once,
 * when the adapter is built. Rows are inflated from one layout. When the list hands back a
 * recycled row, it is reused, and its child views are read from a holder attached as the view's
 * tag.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter listing the groups offered when adding an item.
 */
public final class AddGroupAdapter extends BaseAdapter {
    private final ArrayList<AddItem> items = new ArrayList<AddItem>();
    private final LayoutInflater inflater;
    private final int layoutId;

    public AddGroupAdapter(MLauncher launcher) {
        inflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = R.layout.add_list_item;

        Resources res = launcher.getResources();
        // Type codes run 0 to 4 in the same order as the rows are added, so a row's position
        // equals its type; for example, position 3 holds type 3.
        items.add(new AddItem(this, res, R.string.group_shortcuts, R.drawable.ic_launcher_shortcut, 0));
        items.add(new AddItem(this, res, R.string.group_widgets, R.drawable.ic_launcher_appwidget, 1));
        items.add(new AddItem(this, res, R.string.group_live_folders, R.drawable.ic_launcher_folder, 2));
        items.add(new AddItem(this, res, R.string.group_vikini_settings, R.drawable.add_make, 3));
        items.add(new AddItem(this, res, R.string.group_wallpapers, R.drawable.ic_launcher_wallpaper, 4));
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, and it stays stable because the list is never changed after
     * construction.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AddItem item = (AddItem) getItem(position);
        IconViewHolder holder;
        
        // A null convertView means no recycled row is available, so one is inflated and its icon
        // and label are looked up once and cached in the tag. Later calls with a recycled row read
        // the holder back instead of searching the view tree again.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new IconViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.dialogListIcon);
            holder.label = (TextView) convertView.findViewById(R.id.dialogListText);
            convertView.setTag(holder);
        } else {
            holder = (IconViewHolder) convertView.getTag();
        }

        holder.icon.setImageDrawable(item.icon);
        holder.label.setText(item.label);

        return convertView;
    }
}
