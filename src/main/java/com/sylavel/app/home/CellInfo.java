package com.sylavel.app.home;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * Context-menu info for a workspace cell: its view, position, span and page, plus a reusable list
 * of vacant cells.
 */
final class CellInfo implements ContextMenu.ContextMenuInfo {
	final Rect rect = new Rect();

	View view;
	int x;
	int y;
	int pageIndex;

	int spanX;
	int spanY;

	ArrayList<AllAppsVacantCell> vacantCells = new ArrayList<AllAppsVacantCell>(100);
	boolean occupied;
	int tempX;
	int tempY;
	int tempSpanX;
	int tempSpanY;

	/**
	 * Returns each vacant cell to the shared AllAppsVacantCell pool before clearing the list. Code
	 * elsewhere must not keep references to these cells.
	 */
	final void recycleVacantCells() {
		ArrayList<AllAppsVacantCell> list = vacantCells;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			list.get(i).recycle();
		}
		list.clear();
	}

	@Override
	public final String toString() {
		StringBuffer s;
		s = new StringBuffer();
		s.append("Cell[view=");
		s.append(view == null ? "null" : view.getClass());
		s.append(", x=");
		s.append(x);
		s.append(", y=");
		s.append(y);
		s.append("]");
		return s.toString();
	}
}
