package com.sylavel.app.home;

import java.util.Comparator;

final class CellStateComparator implements Comparator {

	CellStateComparator() {
	}

	public final int compare(Object obj, Object obj1) {
		int i = 0;
		CellState cellstate = (CellState) obj;
		CellState cellstate1 = (CellState) obj1;
		// Ascending by index; explicit comparisons avoid the overflow a subtraction could give.
		// Equal indices return 0.
		if (cellstate.index > cellstate1.index)
			i = 1;
		else if (cellstate.index < cellstate1.index)
			i = -1;
		return i;
	}
}
