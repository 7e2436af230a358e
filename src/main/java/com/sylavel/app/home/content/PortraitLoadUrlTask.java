/*
 * Loads the portrait content page from the local HttpServer into the activity's web view. When the
 * server isn't running yet, it posts activity.startWebTask with a 10 ms delay instead.
 */
package com.sylavel.app.home.content;

import com.sylavel.app.server.HttpServer;

final class PortraitLoadUrlTask implements Runnable {
    final PortraitModeActivity activity;

    PortraitLoadUrlTask(PortraitModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A null or empty path skips loading entirely.
        if (activity.content.path != null && !activity.content.path.equals("")) {
            if (!HttpServer.running) {
                activity.handler.postDelayed(activity.startWebTask, 10L);
            } else {
                String baseUrl = "http://127.0.0.1:" + HttpServer.port;
                String fullUrl = new StringBuilder(String.valueOf(baseUrl)).append(activity.content.path).toString();
                if (activity.webView != null) {
                    activity.webView.loadUrl(fullUrl);
                }
            }
        }
    }
}
