/*
 * Callbacks EdgeScrollTask fires when a drag lingers at a screen edge.
 */
package com.sylavel.app.home;

public interface ScrollListener {

    void onEdgeLeft();

    void onEdgeRight();

    void onDragOutside();
}
