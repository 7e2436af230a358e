/*
 * One-shot layout listener for a quick folder. On the first global layout it removes itself, then
 * sets the page indicator to the folder workspace's child count, selects page 0 and starts the
 * open animation.
 */
package com.sylavel.app.home;

import android.view.ViewTreeObserver;

final class FolderLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
	private final ViewTreeObserver observer;
	final ShakeQuickFolder folder;

	FolderLayoutListener(ShakeQuickFolder shakequickfolder, ViewTreeObserver viewtreeobserver) {
		folder = shakequickfolder;
		observer = viewtreeobserver;
	}

	public final void onGlobalLayout() {
		// Removed first, so later layout passes do not run the setup again.
		observer.removeGlobalOnLayoutListener(this);
		folder.navigator.loadIndicatorBitmaps();
		folder.navigator.setPageCount(folder.workspace.getChildCount());
		folder.navigator.setCurrentPage(0);
		folder.navigator.setIndicatorVisible(true);
		folder.startOpenAnimation();
	}
}
