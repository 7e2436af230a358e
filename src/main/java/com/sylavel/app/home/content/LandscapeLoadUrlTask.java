/*
 * Points the landscape activity's web view at its content path on the local HttpServer.
 */
package com.sylavel.app.home.content;

import com.sylavel.app.server.HttpServer;

final class LandscapeLoadUrlTask implements Runnable {
    final LandscapeModeActivity activity;

    LandscapeLoadUrlTask(LandscapeModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String baseUrl = "http://127.0.0.1:" + HttpServer.port;
        String fullUrl = new StringBuilder(String.valueOf(baseUrl)).append(activity.content.path).toString();
        activity.webView.loadUrl(fullUrl);
    }
}
