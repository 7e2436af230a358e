/*
 * Receives the player's completion callback and does nothing with it, while holding a reference to
 * the owning view.
 */
package com.sylavel.app.home.content;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * -- constructor --
     */
    CompletionListener(ShakeVideoView view) {
        this.view = view;
    }

    final ShakeVideoView view;

    @Override
    public final void onCompletion(MediaPlayer mp) {
    }
}
