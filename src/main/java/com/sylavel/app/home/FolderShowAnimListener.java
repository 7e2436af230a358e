/*
 * Marks the quick folder as opened once its show animation ends; the start and repeat callbacks do
 * nothing.
 */
package com.sylavel.app.home;

import android.view.animation.Animation;

final class FolderShowAnimListener implements android.view.animation.Animation.AnimationListener {
	final ShakeQuickFolder folder;

	FolderShowAnimListener(ShakeQuickFolder shakequickfolder) {
		folder = shakequickfolder;
	}

	public final void onAnimationEnd(Animation animation) {
		folder.markOpened();
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
