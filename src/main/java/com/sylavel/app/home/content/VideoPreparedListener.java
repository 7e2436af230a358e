/*
 * Starts the MediaPlayer the moment asynchronous preparation finishes, so playback begins without
 * a separate start call.
 */
package com.sylavel.app.home.content;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final ShakeWebView.ShakeWebViewInterface owner;

    VideoPreparedListener(ShakeWebView.ShakeWebViewInterface owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
