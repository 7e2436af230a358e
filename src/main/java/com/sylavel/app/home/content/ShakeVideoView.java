/*
 * Plays video on this view's surface, either from a URI set by setVideoPath or, in SHAKE2 mode,
 * from an open file stream set by setVideoFile. openVideo does nothing until both a surface holder
 * and a source exist. It then builds a new MediaPlayer, wires the listener objects, and prepares
 * asynchronously with looping on. playState follows the player while targetState records what
 * callers asked for, so calling startPlayback before preparation only sets targetState to 3. When
 * scaleType is 0, onMeasure shrinks one side to keep the video's aspect ratio.
 */
package com.sylavel.app.home.content;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * SurfaceView player that plays from a URI or, in SHAKE2 mode, from part of a file. playState and
 * targetState use -1 for error, 0 for idle, 1 for preparing, 2 for prepared and 3 for playing.
 */
public final class ShakeVideoView extends SurfaceView {
    /**
     * A value of 0 makes onMeasure keep the video's aspect ratio; any other value takes the
     * default measured size.
     */
    private int scaleType;
    /**
     * One-shot flag: mute() sets it, and the next openVideo reads and resets it.
     */
    private boolean muted = false;
    private FileInputStream fileStream;
    /**
     * Byte length of the SHAKE2 file, used to size the data range handed to the player.
     */
    private long fileLength;
    boolean canSeek;
    boolean canPause;
    SurfaceHolder surfaceHolder;
    private int resumeState;
    private Uri uri;
    ShakeMode sourceType = ShakeMode.DEFAULT;
    private Map<String, String> headers;
    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new VideoSizeListener(this);
    boolean canResume;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnPreparedListener preparedHandler = new PreparedListener(this);
    MediaPlayer mediaPlayer;
    private final MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
    int videoHeight;
    private final MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
    int seekPosition;
    int playState = 0;
    int duration;
    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener(this);
    int bufferPercent;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    int videoWidth;
    int targetState = 0;

    public ShakeVideoView(Context context) {
        super(context);
        getHolder().addCallback(surfaceCallback);
        // 3 is SURFACE_TYPE_PUSH_BUFFERS, the surface type that older Android versions require for
        // MediaPlayer output.
        getHolder().setType(3);
        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = 0;
        targetState = 0;
    }

    /**
     * Releases the current player and marks it idle. Passing false, as openVideo does, keeps
     * targetState, so an earlier start request survives the reopen.
     */
    private void releasePlayer(boolean releasePlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            playState = 0;
            if (releasePlayer) {
                targetState = 0;
            }
        }
    }

    final void openVideo() {
        // Without a surface or a source this returns silently. A later call, once both exist,
        // opens the video.
        if (surfaceHolder != null && (uri != null || fileStream != null)) {
            releasePlayer(false);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(preparedHandler);
                mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                bufferPercent = 0;
                if (sourceType == ShakeMode.SHAKE2) {
                    // Skips the file's first 15 bytes, so a 1,000-byte file gives offset 15 and
                    // length 985.
                    mediaPlayer.setDataSource(fileStream.getFD(), 15L, fileLength - 15L);
                } else {
                    mediaPlayer.setDataSource(mContext, uri, headers);
                }
                mediaPlayer.setDisplay(surfaceHolder);
                // 3 is AudioManager.STREAM_MUSIC.
                mediaPlayer.setAudioStreamType(3);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.prepareAsync();
                // Looping is set right after prepareAsync, so the clip restarts by itself instead
                // of completing once.
                mediaPlayer.setLooping(true);
                playState = 1;
                // after mute() the video is silenced for this one open, whatever the sound preference
                if (muted || PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("sound_checkbox_preference", false)) {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                }
                muted = false;
            } catch (IOException e) {
                Log.w("ShakeVideoView", "Unable to open content: " + uri, e);
                playState = -1;
                targetState = -1;
                errorListener.onError(mediaPlayer, 1, 0);
            } catch (IllegalArgumentException e) {
                Log.w("ShakeVideoView", "Unable to open content: " + uri, e);
                playState = -1;
                targetState = -1;
                errorListener.onError(mediaPlayer, 1, 0);
            }
        }
    }

    /** The player is ready: VideoView's "prepared" state, from which startPlayback may start it. */
    final void onPlayerPrepared() {
        playState = 2;
    }

    public final void mute() {
        muted = true;
    }

    public final void setScaleType(int type) {
        scaleType = type;
    }

    /**
     * Switches to URI mode and drops the headers. Nothing is opened here; the layout request only
     * makes the view measure again.
     */
    public final void setVideoPath(String path) {
        Uri uri = Uri.parse(path);
        this.sourceType = ShakeMode.DEFAULT;
        this.uri = uri;
        this.headers = null;
        requestLayout();
        invalidate();
    }

    /**
     * Releases the player and resets both states to 0, so a later startPlayback only records the
     * request.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            playState = 0;
            targetState = 0;
        }
    }

    public final void setVideoFile(String path) {
        try {
            // sourceType is set before the open. If the file is missing, the stack trace is
            // printed, no stream is kept and the view is marked as failed.
            closeFileStream();
            sourceType = ShakeMode.SHAKE2;
            fileStream = new FileInputStream(path);
            fileLength = new File(path).length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            uri = null;
            playState = -1;
            targetState = -1;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Close errors are only logged, and the field is cleared either way so a new stream can be
     * opened.
     */
    private void closeFileStream() {
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                Log.w("ShakeVideoView", "Unable to close file stream", e);
            }
            fileStream = null;
        }
    }

    public final void startPlayback() {
        // Starts only from a state other than -1, 0 or 1. For example, during preparing (1)
        // nothing starts, and only targetState becomes 3.
        if (mediaPlayer != null && playState != -1 && playState != 0 && playState != 1) {
            mediaPlayer.setScreenOnWhilePlaying(false);
            mediaPlayer.start();
            playState = 3;
        }
        targetState = 3;
    }

    /**
     * Branches on playState values 5 and 7. With no surface it only sets targetState to 6, with a
     * player it starts that player, and 7 reopens the video.
     */
    public final void resumePlayback() {
        if (surfaceHolder == null && playState == 5) {
            targetState = 6;
        } else if (mediaPlayer != null && playState == 5) {
            // The player is started again and goes back to resumeState.
            mediaPlayer.start();
            playState = resumeState;
            targetState = resumeState;
        } else if (playState == 7) {
            openVideo();
        }
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        // getDefaultSize uses the video dimension only when the measure spec is UNSPECIFIED;
        // otherwise it takes the spec size.
        int width = getDefaultSize(videoWidth, widthSpec);
        int height = getDefaultSize(videoHeight, heightSpec);
        if (scaleType == 0 && videoWidth > 0 && videoHeight > 0) {
            // A cross-multiplied aspect test. A 1920×1080 video in a 1080×1920 space gives
            // 3,686,400 > 1,166,400, so height becomes 1080·1080/1920 = 607 and width stays 1080.
            if (videoWidth * height > videoHeight * width) {
                height = (videoHeight * width) / videoWidth;
            } else if (videoWidth * height < videoHeight * width) {
                width = (videoWidth * height) / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
