/*
 * Supplies a list view with seven fixed rows, each an icon and a label resolved from resources in
 * the constructor. Each row comes from one layout file. getView either inflates a new row or
 * reuses a recycled one, then copies the item's icon and label into the row's cached child views.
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
 * Adapter listing the items that can be added: applications, shortcuts,
 * folders and the default call, message, contacts and browser entries.
 */
public final class AddItemAdapter extends BaseAdapter {
    private final ArrayList<AddItem> items = new ArrayList<AddItem>();
    private final LayoutInflater inflater;
    private final int layoutId;

    public AddItemAdapter(MLauncher launcher) {
        inflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = R.layout.add_list_item;

        Resources res = launcher.getResources();
        // Type codes 0 to 6 follow insertion order, so the type of a row always equals its
        // position; for example, position 5 holds type 5.
        items.add(new AddItem(this, res, R.string.group_applications, R.drawable.ic_launcher_application, 0));
        items.add(new AddItem(this, res, R.string.group_shortcuts, R.drawable.ic_launcher_shortcut, 1));
        items.add(new AddItem(this, res, R.string.group_folder, R.drawable.ic_launcher_newfolder, 2));
        items.add(new AddItem(this, res, R.string.default_call, R.drawable.icon_phone, 3));
        items.add(new AddItem(this, res, R.string.default_msg, R.drawable.icon_messages, 4));
        items.add(new AddItem(this, res, R.string.default_contacts, R.drawable.icon_contacts, 5));
        items.add(new AddItem(this, res, R.string.default_browser, R.drawable.icon_browser, 6));
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are plain positions, which stay valid because the item list is fixed after the
     * constructor returns.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AddItem item = (AddItem) getItem(position);
        AddItemHolder holder;
        
        // Only a freshly inflated row pays for the two findViewById lookups. The holder stored in
        // its tag lets every later reuse of that row skip them, so the tag must always hold an
        // AddItemHolder.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new AddItemHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.dialogListIcon);
            holder.label = (TextView) convertView.findViewById(R.id.dialogListText);
            convertView.setTag(holder);
        } else {
            holder = (AddItemHolder) convertView.getTag();
        }

        holder.icon.setImageDrawable(item.icon);
        holder.label.setText(item.label);

        return convertView;
    }
}
