/*
 * Builds an app entry from a ResolveInfo: a component from the package and activity names, a
 * MAIN/LAUNCHER intent for that component, fields filled in by the IconCache, and the APK path
 * with its file modification time. toAppShortcut wraps the entry in a ShortcutInfo.
 */
package com.sylavel.app.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Represents a launchable application.
 */
final class ApplicationInfo extends ItemInfo{
    /**
     * The application name.
     */
    CharSequence title;

    /**
     * The intent used to start the application.
     */
    Intent intent;

    ComponentName componentName;

    /**
     * The application icon.
     */
    Bitmap icon;

    String sourceDir;

    long lastModified;

    ApplicationInfo() {
        type = 1;
    }

    public ApplicationInfo(ResolveInfo info, IconCache iconCache) {
        super();
        this.componentName = new ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
        this.container = -1L;
        this.intent = new Intent(Intent.ACTION_MAIN);
        this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.intent.setComponent(componentName);
        this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.type = 0;
        // The title and icon are not set anywhere else in this constructor, so they come only from
        // this call.
        iconCache.fillInfo(this, info);
        this.sourceDir = info.activityInfo.applicationInfo.sourceDir;
        File apkFile = new File(sourceDir);
        // File.lastModified returns 0 when the file is missing or cannot be read.
        this.lastModified = apkFile.lastModified();
    }

    public ShortcutInfo toAppShortcut() {
        return new ShortcutInfo(this);
    }

    @Override
    public String toString() {
        return "ApplicationInfo(title=" + title.toString() + ")";
    }
}
