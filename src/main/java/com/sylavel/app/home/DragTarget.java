/*
 * Contract for areas that receive hover and drop calls from DragController. The geometry methods
 * mirror View's, and dropAt casts targets to View, so implementations are Views.
 */
package com.sylavel.app.home;

import android.graphics.Rect;

public interface DragTarget {

    /**
     * x and y are target-local coordinates. xOffset and yOffset are the touch offset inside the
     * dragged view.
     */
    void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset,
                    DragView dragView, Object dragInfo);

    void onDragEnter(DragView dragView, Object dragInfo);

    void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset,
                    DragView dragView, Object dragInfo);

    void onDragExit(DragView dragView, Object dragInfo);

    /**
     * Asked on release after onDragExit; a true answer is followed by onDragOver.
     */
    boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset,
                        DragView dragView, Object dragInfo);

    public abstract void getHitRect(Rect rect);

    public abstract int getLeft();

    public abstract void getLocationOnScreen(int location[]);

    public abstract int getTop();
}
