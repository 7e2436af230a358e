/*
 * Keeps the list of launchable activities and records each change in the added, removed and
 * updated lists, which are only appended to here and are left for a caller to collect and empty.
 * Every package call asks the package manager for the MAIN/LAUNCHER activities of one package and
 * reconciles apps with the answer. New entries go through addApp, so a component is listed once at
 * most. The icon cache given at construction is told to flush, drop or refill entries as apps go
 * or change.
 */
package com.sylavel.app.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

final class AllAppsList {
	private final IconCache listener;

	public ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>(42);
	public ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>(42);
	public ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
	public ArrayList<ApplicationInfo> updated = new ArrayList<ApplicationInfo>();

    public AllAppsList(IconCache listener) {
        this.listener = listener;
    }

    private static List<ResolveInfo> queryLauncherActivities(
    		Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        // A null answer becomes an empty list, so callers call size() without a null test.
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }

    public final void loadPackage(Context context, String packageName) {
        List<ResolveInfo> infos = queryLauncherActivities(context, packageName);
        if (infos.size() > 0) {
        	for (ResolveInfo info : infos) {
        		final ApplicationInfo application = new ApplicationInfo(info, listener);
                addApp(application);
            }
        }
    }

    /**
     * Matches by componentName with a linear scan; a duplicate is dropped and not recorded in
     * added.
     */
    public final void addApp(ApplicationInfo application) {
        ArrayList<ApplicationInfo> apps = this.apps;
        ComponentName newComponentName = application.componentName;

        // skip components that are already listed
        boolean add = true;
        final int componentCount = apps.size();
        for (int i = 0; i < componentCount; ++i) {
        	if (apps.get(i).componentName.equals(newComponentName)) {
                add = false;
                break;
            }
        }
        if (add) {
            this.apps.add(application);
            added.add(application);
        }
    }

    public final void removePackage(String packageName) {
        List<ApplicationInfo> apps = this.apps;

        // Walks backwards so remove(i) shifts only entries already visited.
        for(int i = apps.size() - 1; i >= 0; --i) {
        	final ApplicationInfo application = apps.get(i);
            if (packageName.equals(application.intent.getComponent().getPackageName())) {
                removed.add(application);
                apps.remove(i);
            }
        }

        // Flushes the whole icon cache instead of dropping each removed component.
        listener.flush();
    }

    /**
     * With activities found, apps of the package whose class is gone are removed, then each found
     * activity refreshes its entry or is added: a package that had A and B and now has B and C
     * loses A, updates B and adds C.
     */
    public final void updatePackage(Context context, String packageName) {
        List<ResolveInfo> updatedActivities = queryLauncherActivities(context, packageName);
        if (updatedActivities.size() > 0) {
            ArrayList<ApplicationInfo> apps = this.apps;

            for (int i = apps.size() - 1; i >= 0; --i) {
                final ApplicationInfo applicationInfo = apps.get(i);
                ComponentName component = applicationInfo.intent.getComponent();
                if (packageName.equals(component.getPackageName())) {

                    // check if the activity still exists and is launchable
                    boolean found = false;
                    String className = component.getClassName();
                    for (ResolveInfo info : updatedActivities) {
                        if (info.activityInfo.name.equals(className)) {
                            found = true;
                            break; // found!
                        }
                    }

                    // The gone app's cached icon is dropped along with the entry.
                    if (!found) {
                        removed.add(applicationInfo);
                        listener.remove(component);
                        apps.remove(i);
                    }
                }
            }

            final int count = updatedActivities.size();
            for (int i = 0; i < count; i++) {
                final ResolveInfo info = updatedActivities.get(i);
                // The query was limited to packageName, so this package name matches it.
                final String packageName2 = info.activityInfo.applicationInfo.packageName;
                final String className = info.activityInfo.name;

                ApplicationInfo applicationInfo = null;
                for (ApplicationInfo app : apps) {
                	final ComponentName component = app.intent.getComponent();
                    if (packageName2.equals(component.getPackageName()) &&
                        className.equals(component.getClassName())) {
                        applicationInfo = app;
                        break;
                    }
                }

                if (applicationInfo == null) {
                    addApp(new ApplicationInfo(info, listener));
                } else {
                    // The old cache entry is dropped before fillInfo refills the entry from the
                    // new resolve data.
                    listener.remove(applicationInfo.componentName);
                    listener.fillInfo(applicationInfo, info);
                    updated.add(applicationInfo);
                }
            }
        } else {
            // No launchable activities left, so every app of the package goes, each one's cache
            // entry dropped on its own rather than by flushing.
            ArrayList<ApplicationInfo> apps = this.apps;

            for (int i = apps.size() - 1; i >= 0; --i) {
            	final ApplicationInfo applicationInfo = apps.get(i);
                ComponentName component = applicationInfo.intent.getComponent();
                if (packageName.equals(component.getPackageName())) {
                    removed.add(applicationInfo);
                    listener.remove(component);
                    apps.remove(i);
                }
            }
        }
    }
}
