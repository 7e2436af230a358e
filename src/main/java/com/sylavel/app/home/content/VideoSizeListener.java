/*
 * Keeps the view's stored video size in step with the player and resizes the drawing surface to
 * match it.
 */
package com.sylavel.app.home.content;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    /**
     * -- constructor --
     */
    VideoSizeListener(ShakeVideoView view) {
        this.view = view;
    }

    final ShakeVideoView view;

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        // A zero width or height leaves the surface size untouched.
        if(view.videoWidth != 0 && view.videoHeight != 0) {
        	view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
        }
    }
}
