/*
 * Callback contract for drag start, drop outcome and clicks on quick folder views.
 */
package com.sylavel.app.home;

import android.view.View;

public interface QuickFolderListener {
	void onDragStart(View view, DropTarget target);

	void onDrop(Object folder, Object item, boolean success);

	void onViewClicked(View view);
}
