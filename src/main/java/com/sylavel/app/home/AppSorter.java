/*
 * Shared comparators for launcher lists. Two order ApplicationInfo by lastModified,
 * ascendingPosition orders list items by index, and byLabel orders them by title with one
 * default-locale collator.
 */
package com.sylavel.app.home;

import java.text.Collator;
import java.util.Comparator;

final class AppSorter {
    public static final Comparator<ApplicationInfo> descendingRank =
    			new DescendingRankComparator();

    public static final Comparator<ApplicationInfo> ascendingRank =
    			new AscendingRankComparator();

    public static final Comparator<AppListItemInfo> ascendingPosition =
    			new AscendingPositionComparator();

    static final Collator collator = Collator.getInstance();

    public static final Comparator<AppListItemInfo> byLabel =
			new LabelComparator();
}
