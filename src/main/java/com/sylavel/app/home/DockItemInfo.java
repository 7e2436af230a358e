/*
 * Keeps one dock slot both in memory and as a row in the DockBarContract provider. The
 * constructors only fill fields, except the full one, which also inserts a row when newItem is
 * true. Single-field setters rewrite one column through updateField, while update and reset delete
 * the row and its child rows and then insert it again. The children list holds items stored under
 * this one; DockLoadTask fills it, and deleteChildren and removeChild keep the rows and the list
 * in step.
 */
package com.sylavel.app.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class DockItemInfo extends ShortcutInfo {

    /**
     * Creates an item from only an id and a type, with no row write; container -1 marks a
     * top-level slot.
     */
    public DockItemInfo(Context c, long l, int i) {
        context = c;
        itemId = l;
        intent = null;
        icon = null;
        type = i;
        title = null;
        container = -1L;
    }

    public DockItemInfo(Context c, long l, Intent i, Bitmap bm,int itype, int icontainer, boolean newItem) {
        context = c;
        itemId = l;
        intent = i;
        icon = bm;
        type = itype;
        container = icontainer;
        // Only types below 3 carry an intent, and their title comes from its "title" extra.
        if(type < 3) {
            title = intent.getStringExtra("title");
        }
        // Loaded items pass false because their rows already exist.
        if(newItem) {
            insert();
        }
    }

    public DockItemInfo(Context c, long l, String s, int i) {
        context = c;
        itemId = l;
        intent = null;
        icon = null;
        type = i;
        title = s;
        container = -1L;
    }

    private void deleteChildren(ContentResolver cr) {
        // delete all children of folder item
        if (!children.isEmpty()) {
            cr.delete(	DockBarContract.CONTENT_URI,
                    "container=" + itemId,
                    null);

            children.clear();
            children = new ArrayList<DockItemInfo>();
        }
    }

    /**
     * Writes the single column chosen by what (0 id, 1 intent, 2 icon, 3 type, 4 title, 5
     * container) to this item's row.
     */
    private void updateField(int what) {
        ContentValues values = new ContentValues();
        ContentResolver mContentResolver = this.context.getContentResolver();
        switch(what) {
            case 0:
                values.put("_id", this.itemId);
                break;
            case 1:
                values.put("intent", this.intent.toUri(0));
                break;
            case 2:
                values.put("icon", bitmapToBytes(this.icon));
                break;
            case 3:
                values.put("type", this.type);
                break;
            case 4:
                values.put("title", this.title.toString());
                break;
            case 5:
                values.put("container", this.container);
                break;
        }
        mContentResolver.update(DockBarContract.uriForId(this.itemId), values, null, null);

    }

    /**
     * Lossless PNG bytes for the icon blob column.
     */
    private static byte[] bitmapToBytes(Bitmap icon) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();

    }

    public final void insert() {
        ContentValues values = new ContentValues();
        ContentResolver cr = this.context.getContentResolver();
        // An itemId of -1 leaves _id out so the provider picks one, and the id read back from the
        // returned URI then replaces it.
        if(itemId != -1) {
            values.put("_id", itemId);
        }
        values.put("type", type);
        values.put("container", this.container);
        if(intent != null) {
            values.put("intent", this.intent.toUri(0));
        }
        if(icon != null) {
            values.put("icon", bitmapToBytes(icon));
        }
        if(title != null) {
            values.put("title", this.title.toString());
        }
        Uri uri = cr.insert(DockBarContract.CONTENT_URI, values);
        if (uri != null){
            // Takes the second path segment of the returned URI as the row id.
            itemId = Integer.parseInt((uri.getPathSegments()).get(1));
        }
    }

    public final void setContainer(int container) {
        this.container = container;
        updateField(5);
    }

    public final void update(Intent intent, Bitmap icon, int type, String title) {
        this.intent = intent;
        this.icon = icon;
        this.type = type;
        this.title = title;
        ContentResolver cr = this.context.getContentResolver();
        // The row is deleted and inserted again under the same itemId, so every column is
        // rewritten and fields now null end up absent.
        deleteChildren(cr);
        cr.delete(DockBarContract.uriForId(itemId), null,null);
        insert();
    }

    @Override
    public final void setIcon(Bitmap icon) {
        this.icon = icon;
        updateField(2);
    }

    public final void removeChild(DockItemInfo child) {
        // Deletes the child's own row by its id; the child object keeps its fields.
        this.context.getContentResolver().delete(DockBarContract.uriForId(child.itemId), null,null);
        children.remove(child);
    }

    public final void setTitle(String title) {
        this.title = title;
        updateField(4);
    }

    /**
     * Turns the slot into an empty type-4 top-level item and keeps itemId, so the row comes back
     * under the same _id.
     */
    public final void reset() {
        this.intent = null;
        this.icon = null;
        this.type = 4;
        this.title = null;
        this.container = -1L;

        ContentResolver cr = this.context.getContentResolver();
        // delete all children of folder item
        deleteChildren(cr);
        cr.delete(DockBarContract.uriForId(itemId), null,null);
        insert();
    }

    /**
     * Items stored under this one; deleteChildren matches their rows by container equal to itemId.
     */
    ArrayList<DockItemInfo> children = new ArrayList<DockItemInfo>();
    private final Context context;

    @Override
    public final String toString() {
        return "DockItemInfo = id : " + this.itemId + " / title : " + this.title + " / type : " + this.type + " / intent : " +this.intent + " / mIcon : " + this.icon ;
    }
}
