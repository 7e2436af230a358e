/*
 * Logs each media player error with its what and extra codes under the ShakeVideoView tag.
 */
package com.sylavel.app.home.content;

import android.media.MediaPlayer;
import android.util.Log;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    /**
     * -- constructor --
     */
    ErrorListener(ShakeVideoView view) {
        this.view = view;
    }

    final ShakeVideoView view;

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {

        Log.e("ShakeVideoView", "Error: " + what + "," + extra);

        // Returning true marks the error as handled, so the player does not go on to call its
        // completion listener.
        return true;
    }
}
