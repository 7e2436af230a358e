package com.sylavel.app.home;

/**
 * Representation of the vacant cells in the grid.
 */
final class WorkspaceVacantCell {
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

    private WorkspaceVacantCell next;

    /**
     * This pool is separate from VacantCell's, with its own lock and its own limit.
     */
    private static WorkspaceVacantCell sPool;

    private static int sPoolSize = 0;

    private static final int MAX_POOL_SIZE = 100;

    private static final Object sPoolLock = new Object();

    /**
     * A pooled cell keeps its old x, y and span values, so callers must set all four.
     */
    static WorkspaceVacantCell obtain() {
        final WorkspaceVacantCell cell;

        synchronized (sPoolLock) {
            if (sPool == null) {
                cell = new WorkspaceVacantCell();
            } else {
                cell = sPool;
                sPool = sPool.next;
                sPoolSize--;
            }
        }

        return cell;
    }

    /**
     * At most MAX_POOL_SIZE (100) cells are kept, and extras are dropped. A cell recycled twice
     * would be linked in twice.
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
