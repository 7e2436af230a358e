package com.sylavel.app.home;

import android.graphics.Rect;

public interface DragTarget {

    /**
     * i and j are target-local coordinates. k and l are the touch offset inside the dragged view.
     */
    void onDragOver(DropTarget droptarget, int i, int j, int k, int l,
                    DragView dragview, Object obj);

    void onDragEnter(DragView dragview, Object obj);

    void onDragMove(DropTarget droptarget, int i, int j, int k, int l,
                    DragView dragview, Object obj);

    void onDragExit(DragView dragview, Object obj);

    boolean acceptsDrop(DropTarget droptarget, int i, int j, int k, int l,
                        DragView dragview, Object obj);

    /**
     * These four mirror View methods, so a View subclass already has them. findTargetAt uses them
     * to hit-test in screen space.
     */
    public abstract void getHitRect(Rect rect);

    public abstract int getLeft();

    public abstract void getLocationOnScreen(int ai[]);

    public abstract int getTop();
}
