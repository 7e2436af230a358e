package com.sylavel.app.home;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * Cell information passed as context menu info, together with the vacant
 * cells found around it.
 */
final class CellLayoutInfo implements ContextMenu.ContextMenuInfo {
    int previousX;

    int previousY;

    int dragX;

    int dragY;

    boolean occupied;

    /**
     * Vacant cells collected for this cell; recycled by clearVacantCells().
     */
    ArrayList<VacantCell> vacantCells = new ArrayList<VacantCell>(100);

    /**
     * Returns every vacant cell to the VacantCell pool and empties the list. Cells taken from this
     * list must not be used after this call.
     */
    final void clearVacantCells() {
        final ArrayList<VacantCell> cells = vacantCells;
        final int count = cells.size();

        for (int i = 0; i < count; i++) {
            cells.get(i).recycle();
        }

        cells.clear();
    }

    /**
     * With non-negative x and y, rebuilds the grid and collects the vacant cells around this cell.
     * occupied must hold at least xCount * yCount entries.
     */
    final void markOccupied(boolean[] occupied, int xCount, int yCount) {
        if (x >= 0 && y >= 0) {
            // Unflatten the row-major occupied array into [x][y] form.
            boolean[][] grid = new boolean[xCount][yCount];
            for (int cellY = 0; cellY < yCount; cellY++) {
                for (int cellX = 0; cellX < xCount; cellX++) {
                    // With xCount 4, cell (1, 2) reads occupied[2 * 4 + 1], which is occupied[9].
                    grid[cellX][cellY] = occupied[cellY * xCount + cellX];
                }
            }
            CellLayout.findVacantCells(this, x, y, xCount, yCount, grid);
        } else {
            // A negative x or y sets all four previous and drag coordinates to Integer.MIN_VALUE
            // and drops the vacant cells.
            previousY = Integer.MIN_VALUE;
            previousX = Integer.MIN_VALUE;
            dragY = Integer.MIN_VALUE;
            dragX = Integer.MIN_VALUE;

            clearVacantCells();
        }
    }

    /**
     * Always clears the vacant cells, so a second call returns false until vacantCells is
     * refilled.
     */
    final boolean findVacantCell(int[] xy, int xCount, int yCount) {
        return findCell(xy, xCount, yCount, true);
    }

    /**
     * Returns false at once when there are no vacant cells. On success xy holds the chosen cell's
     * x and y.
     */
    final boolean findCell(int[] xy, int xCount, int yCount, boolean clear) {
        final ArrayList<VacantCell> vacant = vacantCells;
        final int count = vacant.size();

        if (count == 0) {
            return false;
        }

        // We currently iterate on a row basis among these cells.

        // Sort the vacant cells by y.
        int y = 0;
        int i = 0;
        final ArrayList<VacantCell> cells = new ArrayList<VacantCell>();

        // Each pass moves the first cell whose y equals the current row, then rescans from the
        // start. When no cell matches, the row advances. Cells in the same row keep their order,
        // so y values 1, 0, 1 become 0, 1, 1.
        while (true) {
            if (vacant.get(i).y == y) {
                cells.add(vacant.get(i));
                vacant.remove(i);

                if (vacant.size() == 0) { // All cells sorted.
                    break;
                } else {
                    i = 0;
                }
            } else {
                if (++i >= vacant.size()) { // Next row.
                    y++;
                    i = 0;
                }
            }
        }

        // The sorted cells go back into vacantCells, so the list stays in row order after the
        // call.
        vacant.addAll(cells);

        boolean found = false;

        // Uses this cell's own position when its span covers the request. An exact-size vacant
        // cell found below overrides it.
        if (spanX >= xCount && spanY >= yCount) { // This cell's own span fits.
            xy[0] = x;
            // The local y is the row counter from the sort, so the field is read through this.
            xy[1] = this.y;
            found = true;
        }

        // Prefer a vacant cell whose span matches exactly.
        for (i = 0; i < count; i++) {
            final VacantCell cell = cells.get(i);

            // Only an exact span match counts, and the first one in row order wins.
            if (cell.spanX == xCount && cell.spanY == yCount) {
                xy[0] = cell.x;
                xy[1] = cell.y;
                found = true;
                break;
            }
        }

        // With clear set, the vacant cells go back to the pool even when a match was found.
        if (clear) {
            clearVacantCells();
        }

        return found;
    }

    int visibility;

    int x;

    int y;

    /**
     * Index of the page this cell is on.
     */
    int screen;

    int spanX;

    int spanY;

    View view;

    final Rect cellRect = new Rect();

    public String toString() {
        return "Cell[view=" + (view == null ? "null" : view.getClass()) + ", x=" + x + ", y=" + y + "]";
    }
}
