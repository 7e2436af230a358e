/*
 * Releases the MediaPlayer as soon as playback finishes, so that player instance can't be
 * restarted and its resources are freed.
 */
package com.sylavel.app.home.content;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final ShakeWebView.ShakeWebViewInterface owner;

    VideoCompletionListener(ShakeWebView.ShakeWebViewInterface owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
