/*
 * Two states a ShortcutView uses to decide whether a hovered drag shows the folder icon.
 */
package com.sylavel.app.home;

enum DragState {
    CLOSE, OPEN;
}
