package com.sylavel.app.home;

import java.io.File;
import java.util.Comparator;

public final class OldestFirstComparator implements Comparator {
	private static long getLastModified(ItemInfo2 ia) {
		long r = Long.MIN_VALUE;

		if (ia instanceof ShortcutInfo2) {
			String dir = ((ShortcutInfo2) ia).sourceDir;
			File file = new File(dir);
			r = file.lastModified();
		}

		return r;
	}

	public final int compare(Object a, Object b) {
		ItemInfo2 ia = (ItemInfo2) a;
		ItemInfo2 ib = (ItemInfo2) b;
		long l1 = getLastModified(ia);
		long l2 = getLastModified(ib);
		return (l1 > l2) ? 1
	               : ((l1 < l2) ? -1 : 0);
	}
}
