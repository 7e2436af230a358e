/*
 * Sorts CellState objects by index, smallest first.
 */
package com.sylavel.app.home;

import java.util.Comparator;

final class CellStateComparator implements Comparator {

	CellStateComparator() {
	}

	/**
	 * Compares instead of subtracting, so extreme indexes cannot overflow.
	 */
	public final int compare(Object a, Object b) {
		int i = 0;
		CellState first = (CellState) a;
		CellState second = (CellState) b;
		if (first.index > second.index)
			i = 1;
		else if (first.index < second.index)
			i = -1;
		return i;
	}
}
