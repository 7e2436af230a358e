/*
 * Declares the callbacks an implementer provides to bind, remove, update, add and move items,
 * refresh and reset, and report its item count, readiness and whether all apps are open.
 */
package com.sylavel.app.home;

import java.util.ArrayList;
import java.util.HashMap;

public interface LauncherCallbacks {

    public void setListener(AppWidgetItem tag);

    public void bindAppsRemoved(final ArrayList<ApplicationInfo> appLockPkg, boolean a);

    public void bindAppsUpdated(ArrayList<ApplicationInfo> appLockPkg);

    public void setItemsVisible(ArrayList<ApplicationInfo> appLockPkg, boolean first);

    public void onRefresh();

    public void updateItemMap(HashMap<Long, FolderData> folders);

    public void moveItems(ArrayList<ItemInfo> workspaceChildren, int i, int j);

    public void addItems(ArrayList<ApplicationInfo> apps);

    public int getCount();

    public boolean isAllAppsOpen();

    public boolean isReady();

    public void onReset();
}
