/*
 * Orders list items oldest first by the modification time of the shortcut's sourceDir file.
 * Anything else counts as Long.MIN_VALUE, so folders come first. A missing file gives 0 and sorts
 * before existing apps.
 */
package com.sylavel.app.home;

import java.io.File;
import java.util.Comparator;

public final class OldestFirstComparator implements Comparator {
	private static long getLastModified(AppListItemInfo ia) {
		long r = Long.MIN_VALUE;

		if (ia instanceof AppListShortcutInfo) {
			String dir = ((AppListShortcutInfo) ia).sourceDir;
			File file = new File(dir);
			r = file.lastModified();
		}

		return r;
	}

	public final int compare(Object a, Object b) {
		AppListItemInfo ia = (AppListItemInfo) a;
		AppListItemInfo ib = (AppListItemInfo) b;
		long l1 = getLastModified(ia);
		long l2 = getLastModified(ib);
		return (l1 > l2) ? 1
	               : ((l1 < l2) ? -1 : 0);
	}
}
