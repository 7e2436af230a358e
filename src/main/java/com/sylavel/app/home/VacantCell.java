package com.sylavel.app.home;

/**
 * Representation of the vacant cells in the grid.
 */
final class VacantCell {
    /**
     * The horizontal location of the vacant cell, in the number of cells.
     */
    int x;

    /**
     * The vertical location of the vacant cell, in the number of cells.
     */
    int y;

    /**
     * The horizontal number of cells spanned by the vacant cell.
     */
    int spanX;

    /**
     * The vertical number of cells spanned by the vacant cell.
     */
    int spanY;

    /**
     * Links this cell into the free list while it sits in the pool.
     */
    private VacantCell next;

    private static VacantCell sPool;

    private static int sPoolSize = 0;

    private static final int MAX_POOL_SIZE = 100;

    private static final Object sPoolLock = new Object();

    /**
     * A pooled cell keeps the values it held before recycling, so callers must set all four
     * fields.
     */
    static VacantCell obtain() {
        final VacantCell cell;

        synchronized (sPoolLock) {
            if (sPool == null) {
                cell = new VacantCell();
            } else {
                cell = sPool;
                sPool = sPool.next;
                sPoolSize--;
            }
        }

        return cell;
    }

    /**
     * The pool holds at most MAX_POOL_SIZE (100) cells. Extra cells are left to the garbage
     * collector. A cell recycled twice would appear twice in the free list.
     */
    final void recycle() {
        synchronized (sPoolLock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                sPoolSize++;
                next = sPool;
                sPool = this;
            }
        }
    }

    public String toString() {
        return "VacantCell[x=" + x + ", y=" + y + ", spanX=" + spanX + ", spanY=" + spanY + "]";
    }
}
