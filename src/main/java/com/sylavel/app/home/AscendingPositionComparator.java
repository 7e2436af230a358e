/*
 * Orders list items by index, smallest first. Comparing explicitly instead of subtracting avoids
 * int overflow on extreme values.
 */
package com.sylavel.app.home;

import java.util.Comparator;

final class AscendingPositionComparator implements Comparator {
	public final int compare(Object a1, Object a2) {
		int v1 = ((AppListItemInfo) a1).index;
		int v2 = ((AppListItemInfo) a2).index;
		return (v1 > v2) ? 1
	               : ((v1 < v2) ? -1 : 0);
	}
}
