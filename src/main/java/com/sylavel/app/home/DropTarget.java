/*
 * A drag source, told after a drop which target view took it and whether it accepted.
 */
package com.sylavel.app.home;

import android.view.View;

public interface DropTarget {
    void onDragResult(View view, boolean flag);
}
