/*
 * Orders list items by title with AppSorter's shared collator, so the order follows locale rules
 * rather than raw char codes. Items that are neither shortcuts nor folders count as an empty
 * title, and a null title throws.
 */
package com.sylavel.app.home;

import java.util.Comparator;

final class LabelComparator implements Comparator {
	public final int compare(Object a, Object b) {
		AppListItemInfo ai = (AppListItemInfo) a;
		AppListItemInfo bi = (AppListItemInfo) b;
		String t1 = "";
		if (ai instanceof AppListShortcutInfo) {
			t1 = ((AppListShortcutInfo) ai).title.toString();
		} else if (ai instanceof FolderInfo) {
			t1 = ((FolderInfo) ai).title.toString();
		}
		String t2 = "";
		if (bi instanceof AppListShortcutInfo) {
			t2 = ((AppListShortcutInfo) bi).title.toString();
		} else if (bi instanceof FolderInfo) {
			t2 = ((FolderInfo) bi).title.toString();
		}
		return AppSorter.collator.compare(t1, t2);
	}
}
