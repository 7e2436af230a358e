/*
 * Caches the icon and label views of one inflated row; the adapter fills both fields right after
 * construction.
 */
package com.sylavel.app.home;

import android.widget.ImageView;
import android.widget.TextView;

// A class to hold the view
public final class AddItemHolder {
    final AddItemAdapter outer;

    public AddItemHolder(AddItemAdapter addAndPickAdapter) {
        outer = addAndPickAdapter;
    }

    public ImageView icon;

    public TextView label;
}
