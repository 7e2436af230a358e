/*
 * Plays one video file fullscreen and muted; the file is named by the videofilename extra of the
 * starting intent. Names ending in .mp4 or .3gp, in any letter case, go through setVideoPath,
 * names ending in .shake2 go through setVideoFile, and any other name leaves an empty view. The
 * activity finishes itself on pause after releasing the player, and a long press of the menu key
 * is swallowed.
 */
package com.sylavel.app.home.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.localytics.android.LocalyticsSession;

public class ShakeVideoActivity extends Activity {
	private ShakeVideoView videoView;

	private LocalyticsSession analyticsSession;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		Bundle extras = getIntent().getExtras(); 
		String videoFileName = extras.getString("videofilename");
		
		videoView = new ShakeVideoView(this);
		this.setContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		String lowerFileName = videoFileName.toLowerCase();
		if (lowerFileName.endsWith(".mp4") || lowerFileName.endsWith(".3gp")) {
			videoView.setVideoPath(videoFileName);
			videoView.startPlayback();
			videoView.mute();
		}
		else if (lowerFileName.endsWith(".shake2")) {
			videoView.setVideoFile(videoFileName);
			videoView.startPlayback();
			videoView.mute();
		}
		
		//ADD Analytics
		analyticsSession = new LocalyticsSession(getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
		analyticsSession.open();
		analyticsSession.tagEvent("oncreate_previewvideo_activity");
		analyticsSession.upload();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // When onPause has already released the video, releaseVideo finds null and does nothing.
	    releaseVideo();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_MENU &&
	    	event.isLongPress()) {
	    	return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		//ADD Analytics
		analyticsSession.close();
		analyticsSession.upload();
		
		super.onPause();
		releaseVideo();
		// Leaving the screen ends the activity, so returning never resumes the old playback.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		analyticsSession.open();
	}
	

	private void releaseVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
	}
}
