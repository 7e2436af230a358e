/*
 * Listens to the quick folder's hide animation; when it ends, it calls resetAfterClose on the
 * folder. The start and repeat callbacks do nothing.
 */
package com.sylavel.app.home;

import android.view.animation.Animation;

final class FolderHideAnimListener implements android.view.animation.Animation.AnimationListener {
	final ShakeQuickFolder folder;

	FolderHideAnimListener(ShakeQuickFolder shakequickfolder) {
		folder = shakequickfolder;
	}

	public final void onAnimationEnd(Animation animation) {
		folder.resetAfterClose();
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
