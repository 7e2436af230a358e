/*
 * Orders applications by lastModified, newest first, the reverse of AscendingRankComparator. Equal
 * times compare as 0.
 */
package com.sylavel.app.home;

import java.util.Comparator;

final class DescendingRankComparator implements Comparator {
	public final int compare(Object a1, Object a2) {
		long v1 = ((ApplicationInfo) a1).lastModified;
		long v2 = ((ApplicationInfo) a2).lastModified;
		return (v1 > v2) ? -1
	               : ((v1 < v2) ? 1 : 0);
	}
}
