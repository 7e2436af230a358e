/*
 * Holds an icon image and a label for an AddGroupAdapter row, plus the adapter passed in.
 */
package com.sylavel.app.home;

import android.widget.ImageView;
import android.widget.TextView;

public final class IconViewHolder {

	public ImageView icon;
	public TextView label;
	
	public IconViewHolder(AddGroupAdapter adapter) {
		this.owner = adapter;
    }
	
	final AddGroupAdapter owner;
	
}
