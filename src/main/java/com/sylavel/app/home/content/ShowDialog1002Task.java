/*
 * Shows dialog 1002 on the launcher or the landscape activity, depending on whether the web view's
 * context is a PortraitModeActivity or a LandscapeModeActivity.
 */
package com.sylavel.app.home.content;

final class ShowDialog1002Task implements Runnable {
    final ShakeWebView.ShakeWebViewInterface owner;

    ShowDialog1002Task(ShakeWebView.ShakeWebViewInterface owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Exceptions from the lookup or from showDialog are ignored.
        try {
            if (owner.webView.getContext() instanceof PortraitModeActivity) {
                owner.webView.launcherApp.getLauncher().showDialog(1002);
            } else if (owner.webView.getContext() instanceof LandscapeModeActivity) {
                owner.webView.launcherApp.getLandscapeActivity().showDialog(1002);
            }
        } catch (Exception ignored) {
        }
    }
}
