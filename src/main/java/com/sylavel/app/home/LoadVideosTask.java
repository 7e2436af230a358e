/*
 * Background task that fills the video list: it reads videos from the media store, then scans the
 * external storage root, and marks the activity finished even after an exception, which is only
 * printed.
 */
package com.sylavel.app.home;

import android.os.AsyncTask;
import android.os.Environment;

final class LoadVideosTask extends AsyncTask {
	final VideoListActivity activity;

	private LoadVideosTask(VideoListActivity videolistactivity) {
		activity = videolistactivity;
	}

	LoadVideosTask(VideoListActivity videolistactivity, byte b) {
		this(videolistactivity);
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return loadVideos();
	}

	@Override
	protected final void onCancelled() {
		// super.onCancelled runs only once the activity is marked finished.
		if (activity.finished)
			super.onCancelled();
	}

	private Boolean loadVideos() {
		try {
			VideoListActivity.loadVideosFromMediaStore(activity);
			activity.scanDirectory(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			VideoListActivity.markFinished(activity);
		}
		return true;
	}

}
