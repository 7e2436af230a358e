/*
 * Callbacks DragController makes when a drag begins and ends.
 */
package com.sylavel.app.home;

interface DragListener {
    void onDragEnd();

    void onDragBegin(Object obj);
}
