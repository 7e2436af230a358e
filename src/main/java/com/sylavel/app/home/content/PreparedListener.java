/*
 * Runs once the media player has prepared. It notifies the view, reads which controls the stream
 * allows, and forwards the event to any client listener. It then sizes the drawing surface to the
 * video and starts playback when targetState is 3 and the sizes line up.
 */
package com.sylavel.app.home.content;

import android.media.MediaPlayer;
import android.media.Metadata;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * -- constructor --
     */
    PreparedListener(ShakeVideoView view) {
        this.view = view;
    }

    final ShakeVideoView view;

    @Override
    public final void onPrepared(MediaPlayer mp) {

        view.onPlayerPrepared();

        final Metadata data = mp.getMetadata(false, false);

        if(data != null) {
        	
            // A key missing from the metadata counts as allowed, so only an explicit false turns a
            // capability off.
            view.canSeek = !data.has(29) || data.getBoolean(29);
            view.canPause = !data.has(30) || data.getBoolean(30);
            view.canResume = !data.has(31) || data.getBoolean(31); 
            
        } else {
            // With no metadata at all, every capability defaults to allowed.
            view.canResume = view.canPause = view.canSeek = true;
        }

        if(view.preparedListener != null) {
            view.preparedListener.onPrepared(view.mediaPlayer);
        }

        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        
        if (view.videoWidth != 0 && view.videoHeight != 0) {
            view.getHolder().setFixedSize(view.videoWidth, view.videoHeight); // Sets the fixed size for the drawing surface

            // seekPosition and duration hold the surface width and height last stored by
            // SurfaceCallback.surfaceChanged. Playback starts here only if the surface already
            // matches the video; otherwise surfaceChanged starts it once the matching size
            // arrives.
            if (view.seekPosition == view.videoWidth && view.duration == view.videoHeight) {
                
                if (view.targetState == 3) {
                   
                    view.startPlayback();
                }
            }
        } else {
          
            // A zero width or height leaves no size to wait for, so playback starts at once.
            if (view.targetState == 3) {
                
                view.startPlayback();
            }
        }
    }
}
