/*
 * Grid rectangle drawn from a shared free list: obtain pops a pooled cell or allocates one, and
 * recycle pushes it back unless 100 are already pooled. A pooled cell keeps its old values, so
 * callers set all four fields.
 */
package com.sylavel.app.home;

final class AllAppsVacantCell {
	int x;
	int y;
	int spanX;
	int spanY;
	private AllAppsVacantCell next;

	static AllAppsVacantCell obtain() {
		AllAppsVacantCell cell = null;
		synchronized (sPoolLock) {
			if (sPool == null) {
				cell = new AllAppsVacantCell();
			} else {
				cell = sPool;
				sPool = cell.next;
				sPoolSize--;
			}
		}
		return cell;
	}
	
	final void recycle() {
		synchronized (sPoolLock) {
			if (sPoolSize < 100) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}

	private static final Object sPoolLock = new Object();
	private static AllAppsVacantCell sPool;
	private static int sPoolSize = 0;

	@Override
	public final String toString() {
		return "VacantCell[x=" + x + ", y=" + y + ", spanX=" + spanX
				+ ", spanY=" + spanY + "]";
	}
}
