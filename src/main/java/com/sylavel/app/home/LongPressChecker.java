/*
 * Delayed runnable that performs the host view's long click only if the view still has a parent
 * and window focus, matches the remembered attach count, and hasn't handled one yet; success sets
 * longPressHandled.
 */
package com.sylavel.app.home;

final class LongPressChecker implements Runnable {
	final LauncherAppWidgetHostView hostView;
	private int attachCount;

	LongPressChecker(LauncherAppWidgetHostView hostView) {
		this.hostView = hostView;
	}

	public final void rememberAttachCount() {
		attachCount = hostView.getWindowAttachCount();
	}

	public final void run() {
		if (hostView.getParent() == null || !hostView.hasWindowFocus()
			|| attachCount != hostView.getWindowAttachCount() 
			|| hostView.longPressHandled
			|| !hostView.performLongClick())
			return;
		hostView.longPressHandled = true;
	}
}
