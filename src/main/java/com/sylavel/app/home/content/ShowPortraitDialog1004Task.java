/*
 * Shows dialog 1004 with the given Bundle on the launcher, but only when the web view's context is
 * a PortraitModeActivity. Landscape and other contexts get nothing.
 */
package com.sylavel.app.home.content;

import android.os.Bundle;

final class ShowPortraitDialog1004Task implements Runnable {
    final ShakeWebView.ShakeWebViewInterface owner;
    private final Bundle args;

    ShowPortraitDialog1004Task(ShakeWebView.ShakeWebViewInterface owner, Bundle args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void run() {
        // Any exception is swallowed without logging.
        try {
            if (owner.webView.getContext() instanceof PortraitModeActivity) {
                owner.webView.launcherApp.getLauncher().showDialog(1004, args);
            }
        } catch (Exception ignored) {
        }
    }
}
