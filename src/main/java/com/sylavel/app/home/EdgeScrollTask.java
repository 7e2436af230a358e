/*
 * Delayed action DragController posts when a drag enters an edge zone. It reads the controller's
 * listeners and drop target, and it sets scrollState when done. Nothing runs when scrollCallbacks
 * is null.
 */
package com.sylavel.app.home;

import android.view.View;

final class EdgeScrollTask implements Runnable {

    private EdgeScrollTask(DragController dragController) {
        controller = dragController;
    }

    /**
     * The byte argument is ignored.
     */
    EdgeScrollTask(DragController dragController, byte b) {
        this(dragController);
    }

    final void setDirection(int i) {
        direction = i;
    }

    public final void run() {
        if(controller.scrollCallbacks != null) {
            // In all apps, directions 0 and 1 hide an arrow and scroll, 3 pages left, and anything
            // else pages right.
            if(controller.dropTarget instanceof AllAppsWorkspace) {
                // all apps scroll
                if(direction == 0) {
                    AllAppsScreen.scrollAreaLeft.setVisibility(View.GONE);
                    controller.scrollCallbacks.onEdgeLeft();
                } else if(direction == 1) {
                    AllAppsScreen.scrollAreaRight.setVisibility(View.GONE);
                    controller.scrollCallbacks.onEdgeRight();
                // page scroll
                } else if(direction == 3) {
                    controller.pageScrollCallbacks.onEdgeLeft();
                } else {
                    controller.pageScrollCallbacks.onEdgeRight();
                }
                controller.scrollState = 0;
            } else if(direction == 0 || direction == 1) {
                // home pages flip at the left and right edges
                if(direction == 0) {
                    controller.scrollCallbacks.onEdgeLeft();
                } else {
                    controller.scrollCallbacks.onEdgeRight();
                }
                controller.scrollState = 0;
            } else {
                // Outside all apps, directions 3 and 4 report a drag outside and keep scrollState
                // 1, so no new scroll is posted until the finger leaves the zone.
                controller.scrollCallbacks.onDragOutside();
                controller.scrollState = 1;
            }

        }
    }

    private int direction;
    final DragController controller;
}
