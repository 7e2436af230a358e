/*
 * Shows dialog 1000 with the given Bundle on whichever activity owns the web view. That is the
 * launcher for a PortraitModeActivity context, the landscape activity for a LandscapeModeActivity,
 * and nothing otherwise.
 */
package com.sylavel.app.home.content;

import android.os.Bundle;

final class ShowDialog1000Task implements Runnable {
    final ShakeWebView.ShakeWebViewInterface owner;
    private final Bundle args;

    ShowDialog1000Task(ShakeWebView.ShakeWebViewInterface owner, Bundle args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void run() {
        // Any exception thrown while showing is swallowed, and the task ends silently.
        try {
            if (owner.webView.getContext() instanceof PortraitModeActivity) {
                owner.webView.launcherApp.getLauncher().showDialog(1000, args);
            } else if (owner.webView.getContext() instanceof LandscapeModeActivity) {
                owner.webView.launcherApp.getLandscapeActivity().showDialog(1000, args);
            }
        } catch (Exception ignored) {
        }
    }
}
