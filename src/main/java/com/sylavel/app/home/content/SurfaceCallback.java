/*
 * Ties the drawing surface's lifecycle to playback. A size change is recorded and may start
 * playback, creation either reattaches a paused player or opens the video, and destruction drops
 * the holder and stops playback unless playState is 5.
 */
package com.sylavel.app.home.content;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {

    /**
     * -- constructor --
     */
    SurfaceCallback(ShakeVideoView view) {
        this.view = view;
    }

    final ShakeVideoView view;

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
  
        // The surface size is stored in seekPosition and duration, which PreparedListener compares
        // with the video size.
        view.seekPosition = w;
        view.duration = h;
        
        final boolean isValidState = view.targetState == 3;
        final boolean hasValidSize =  (view.videoWidth == w && view.videoHeight == h);
        
        if(view.mediaPlayer != null && isValidState && hasValidSize) {
        	view.startPlayback();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
      
        view.surfaceHolder = holder;

        // A live player with playState 5 and targetState 6 only needs the new surface attached
        // before resuming; any other case reopens the video.
        if (view.mediaPlayer != null && view.playState == 5 && view.targetState == 6) {
        	view.mediaPlayer.setDisplay(view.surfaceHolder);
        	view.resumePlayback();
        } else {
        	view.openVideo();
        }
        
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    
        view.surfaceHolder = null;
        // after we return from this we can't use the surface any more

        if (view.playState != 5) {
            view.stopPlayback();
        }
    }
}
