/*
 * Carries one grid cell's position, span, pixel rectangle, attached view and occupancy, plus a
 * list of vacant cells, and is handed around as context-menu info. The vacant list is filled
 * elsewhere. recycleChildren empties it after recycling each entry. findCell asks whether this
 * cell or any vacant cell has room for a requested span.
 */
package com.sylavel.app.home;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

final class AllAppsCellLayoutInfo implements ContextMenu.ContextMenuInfo {
	/**
	 * Starts with capacity 100 so typical fills don't regrow the backing array; the list still
	 * grows past that if needed.
	 */
	final ArrayList<AllAppsVacantCell> children = new ArrayList<AllAppsVacantCell>(100);
    final Rect bounds = new Rect();

    boolean occupied;
    int occupiedCount;
    
    int cellX;
    int cellY;
    
    int spanX;
    int spanY;
    
    int pixelX;
    int pixelY;
    
    int pixelWidth;
    int pixelHeight;
    
    View view;
    
	/**
	 * Each entry is recycled before the list is cleared, so no entry may be used after this call;
	 * on an empty list it only clears.
	 */
	final void recycleChildren() {
		final ArrayList<AllAppsVacantCell> children = this.children;
		final int count = children.size();
		for ( int i = 0; i < count; i++ ) {
			AllAppsVacantCell entry = children.get(i);
			entry.recycle();
		}
		children.clear();
	}
	
	/**
	 * Net result: if any vacant entry's span covers the request, xy gets the first such entry in
	 * list order. Otherwise, if this cell's own span covers it, xy gets cellX and cellY. Otherwise
	 * it returns false and leaves xy untouched. Because every pass writes xy, the last pass that
	 * matches decides. For example, own span 2x2 with a request of 1x1 and a 1x2 vacant entry at
	 * (3,0) yields (3,0).
	 */
	final boolean findCell(int[] xy, int spanX, int spanY) {
		boolean found = false;
		
		ArrayList<AllAppsVacantCell> children = this.children;
		int count = children.size();
		
		if ( this.spanX >= spanX && this.spanY >= spanY ) {
			xy[0] = cellX;
			xy[1] = cellY;
			found = true;
		}
		
		for ( int i = 0; i < count; i++ ) {
			AllAppsVacantCell entry = children.get(i);
			if ( entry.spanX == spanX && entry.spanY == spanY ) {
				xy[0] = entry.x;
				xy[1] = entry.y;
				found = true;
				break;
			}
		}
		
		for ( int i = 0; i < count; i++ ) {
			AllAppsVacantCell entry = children.get(i);
			if ( entry.spanX >= spanX && entry.spanY >= spanY ) {
				xy[0] = entry.x;
				xy[1] = entry.y;
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	public final String toString() {		
		return "Cell[view=" + (view == null ? "null" : view.getClass()) + ", x=" + cellX + ", y=" + cellY + "]";
	}
}
