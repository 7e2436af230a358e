/*
 * Holds one list row's label string, optional icon and type code, all resolved from resource ids
 * at construction.
 */
package com.sylavel.app.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * An entry of the add item list: its label, icon and type.
 */
public final class AddItem {
    final android.widget.BaseAdapter outer;

    public final CharSequence label;

    public final Drawable icon;

    public final int type;

    public AddItem(android.widget.BaseAdapter adapter, Resources res, int labelResource, int iconResource, int type) {
        outer = adapter;

        label = res.getString(labelResource);
        // An icon resource of -1 leaves icon null, so the row shows no image.
        if (iconResource != -1) {
            icon = res.getDrawable(iconResource);
        } else {
            icon = null;
        }

        this.type = type;
    }
}
