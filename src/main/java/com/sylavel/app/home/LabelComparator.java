package com.sylavel.app.home;

import java.util.Comparator;

final class LabelComparator implements Comparator {
	public final int compare(Object a, Object b) {
		ItemInfo2 ai = (ItemInfo2) a;
		ItemInfo2 bi = (ItemInfo2) b;
		String t1 = "";
		if (ai instanceof ShortcutInfo2) {
			t1 = ((ShortcutInfo2) ai).title.toString();
		} else if (ai instanceof FolderInfo) {
			t1 = ((FolderInfo) ai).title.toString();
		}
		String t2 = "";
		if (bi instanceof ShortcutInfo2) {
			t2 = ((ShortcutInfo2) bi).title.toString();
		} else if (bi instanceof FolderInfo) {
			t2 = ((FolderInfo) bi).title.toString();
		}
		return AppSorter.collator.compare(t1, t2);
	}
}
