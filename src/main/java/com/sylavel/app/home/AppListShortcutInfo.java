/*
 * Holds one launchable app entry for the app list: its title, a launcher intent, an icon, its
 * source path and a locked flag. The constructor that takes an ApplicationInfo builds a
 * MAIN/LAUNCHER intent aimed at a clone of that app's component. loadIcon fetches the bitmap from
 * an IconCache on first use and keeps it. writeToValues adds the title and the intent as a URI
 * after the superclass's own columns.
 */
package com.sylavel.app.home;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Represents an launchable application. An application is made of a name (or
 * title), an intent and an icon.
 */
public final class AppListShortcutInfo extends AppListItemInfo {
    /**
     * itemType 0 is the only type that the drag targets' acceptsDrop checks let through.
     */
    AppListShortcutInfo() {
        itemType = 0;
    }

    /**
     * The application name.
     */
    public CharSequence title;

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    public String sourceDir = null;

    /**
     * When true, ShortcutView shows no delete button for this entry in editing mode.
     */
    public boolean locked = false;

    /**
     * The application icon.
     */
    private Bitmap iconBitmap;

    public ComponentName componentName;

    public AppListShortcutInfo(ApplicationInfo info) {
        super();
        this.container = -1L;
        componentName = info.componentName.clone();
        this.intent = new Intent(Intent.ACTION_MAIN);
        this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.intent.setComponent(componentName);
        // NEW_TASK lets the intent start from a non-activity context, and RESET_TASK_IF_NEEDED
        // brings an existing task of the app back to its root state.
        this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.itemType = 0;
        this.title = info.title;
        this.sourceDir = info.sourceDir;
    }

    public Bitmap getIcon() {
        return this.iconBitmap;
    }

    /**
     * Asks the cache only while no bitmap is held, so later cache changes are not picked up. A
     * null result leaves the field null, so the next call asks again.
     */
    public Bitmap loadIcon(IconCache iconCache) {
        if (this.iconBitmap == null) {
            this.iconBitmap = iconCache.getIcon(intent);
        }
        return this.iconBitmap;
    }

    @Override
    public final void writeToValues(final ContentValues cv4db) {
        super.writeToValues(cv4db);
        // A null title or intent is written as a null column value rather than being omitted.
        String titleStr = (title != null) ? title.toString() : null;
        cv4db.put("title", titleStr);
        String uri = (intent != null) ? intent.toUri(0) : null;
        cv4db.put("intent", uri);
    }

    public void setIcon(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + title.toString() + ")";
    }

}
