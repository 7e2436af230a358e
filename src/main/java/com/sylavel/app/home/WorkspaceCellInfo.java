/*
 * Describes one workspace cell, with its position, span, view and drag coordinates, for use as
 * context menu info. It owns a list of pooled vacant-cell objects.
 */
package com.sylavel.app.home;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * Cell information passed as context menu info.
 */
final class WorkspaceCellInfo implements ContextMenu.ContextMenuInfo {
    int previousX;

    int previousY;

    int dragX;

    int dragY;

    boolean occupied;
    
    /**
     * The capacity of 100 is preallocated so that filling the list does not regrow its backing
     * array.
     */
    ArrayList<WorkspaceVacantCell> vacantCells = new ArrayList<WorkspaceVacantCell>(100);

    /**
     * Returns each vacant cell to its shared pool before clearing, so those objects can be handed
     * out again; the list is empty afterwards.
     */
    final void clearVacantCells() {
        final ArrayList<WorkspaceVacantCell> cells = vacantCells;
        final int count = cells.size();

        for (int i = 0; i < count; i++) {
            cells.get(i).recycle();
        }

        cells.clear();
    }

    int visibility;

    int x;

    int y;

    int spanX;

    int spanY;

    View view;

    final Rect cellRect = new Rect();

    public String toString() {
        return "Cell[view=" + (view == null ? "null" : view.getClass()) + ", x=" + x + ", y=" + y + "]";
    }
}
