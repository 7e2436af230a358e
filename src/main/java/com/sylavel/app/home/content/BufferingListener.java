/*
 * Copies each buffering percentage the media player reports into the owning ShakeVideoView's
 * bufferPercent field, where the view can read it.
 */
package com.sylavel.app.home.content;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    /**
     * -- constructor --
     */
    BufferingListener(ShakeVideoView view) {
        this.view = view;
    }

    final ShakeVideoView view;

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {

        view.bufferPercent = percent;
    }
}
