/*
 * Lists the videos in the media store with generated thumbnails, filled by a background task while
 * the activity is alive. loadVideosFromMediaStore adds each new path to paths and its thumbnail to
 * thumbnails, updates loadedCount and sends message 1000 to the handler. The finished flag, set in
 * onDestroy or by markFinished, stops loading and makes late thumbnails be recycled instead of
 * kept. An analytics session is opened on create and resume, and closed and uploaded on pause.
 */
package com.sylavel.app.home;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.localytics.android.LocalyticsSession;

import java.io.File;
import java.util.ArrayList;

public final class VideoListActivity extends ListActivity {
	VideoListAdapter adapter;
	final ArrayList<String> paths;
	final ArrayList<Bitmap> thumbnails;
	private final int thumbnailMessage = 1000;
	final Handler handler;
	int loadedCount = 0;
	boolean finished = false;
	private LoadVideosTask loadTask;
	private LocalyticsSession analytics;

	public VideoListActivity() {
		this.thumbnails = new ArrayList<Bitmap>();
		this.paths = new ArrayList<String>();
		this.handler = new VideoListHandler(this);
	}

	/**
	 * Recurses into each subdirectory whose name does not start with a dot, checking the load
	 * task's cancellation before every entry; a path that cannot be listed returns at once.
	 */
	final void scanDirectory(String inPath) {

		final File f = new File(inPath);

		final File filesList[] = f.listFiles();

		if (filesList == null)
			return;

		for (int i = 0; i < filesList.length; i++) {
			if (loadTask.isCancelled()) {
				return;
			}

			final File currentFile = filesList[i];
			final String absolutePath = currentFile.getAbsolutePath();

			if (currentFile.isDirectory() && !currentFile.getName().startsWith(".")) {
				this.scanDirectory(absolutePath);
			}

		}
	}

	/**
	 * Shares the activity's lock with the recycling loop in onDestroy, so each tile is either kept
	 * and later recycled there, or recycled here once finished is set.
	 */
	final synchronized void addThumbnail(String inPath) {
		Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(inPath, MediaStore.Video.Thumbnails.MICRO_KIND);
		if (videoThumb == null)
			videoThumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_box);
		// Composes a 90x90 tile: the micro thumbnail at the origin, or the black_box fallback when
		// none can be made, and the overlay scaled to 50x50 at (20, 20), which centres it since
		// (90 - 50) / 2 = 20.
		final Bitmap localThumb = Bitmap.createBitmap(90, 90, Bitmap.Config.RGB_565);
		final Canvas localCanvas = new Canvas(localThumb);
		localCanvas.drawBitmap(videoThumb, new Matrix(), null);
		final Bitmap temp = BitmapFactory.decodeResource(this.getResources(), R.drawable.videooverlay);
		final Bitmap videoOverlay = Bitmap.createScaledBitmap(temp, 50, 50, true);
		localCanvas.drawBitmap(videoOverlay, 20.0f, 20.0f, null);
		if (this.finished) {
			localThumb.recycle();
		} else {
			this.thumbnails.add(localThumb);
		}
		videoOverlay.recycle();
		temp.recycle();
		videoThumb.recycle();
	}

	static void markFinished(VideoListActivity activity) {
		activity.finished = true;
	}

	// Adds every video from the media store that is not yet listed, with its thumbnail
	static void loadVideosFromMediaStore(VideoListActivity activity) {
		final String[] projection = {"_id", "_data", "_display_name", "_size", "mime_type"};
		final Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
		        "_data NOT LIKE '%.shake%' AND mime_type NOT LIKE '%flv%'", null, "_display_name");
		if (cursor == null)
			return;

		final int dataColumn = cursor.getColumnIndexOrThrow("_data");
		final int count = cursor.getCount();
		try {
			// Checking finished on each row stops the loop soon after onDestroy.
			for (int i = 0; i < count && !activity.finished; i++) {
				cursor.moveToPosition(i);
				final String path = cursor.getString(dataColumn);
				// Paths already listed are skipped, so a repeated run adds only new videos; while
				// finished is false, paths and thumbnails grow together with matching indices.
				if (!activity.paths.contains(path)) {
					activity.paths.add(path);
					activity.addThumbnail(path);
					activity.loadedCount = activity.paths.size();
					activity.handler.sendEmptyMessage(1000);
				}
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.loadedCount = this.paths.size();
		this.adapter = new VideoListAdapter(this, this);
		this.setListAdapter(this.adapter);
		this.loadTask = new LoadVideosTask(this, (byte) 0);
		this.loadTask.execute(new String[0]);

		analytics = new LocalyticsSession(this.getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
		analytics.open();
		analytics.tagEvent("oncreate_videolist_activity");
		analytics.upload();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.finished = true;
		if (!this.loadTask.isCancelled()) {
			this.loadTask.cancel(true);
		}
		synchronized (this) {
			final int numOfItems = this.thumbnails.size();
			for (int i = 0; i < numOfItems; i++) {
				this.thumbnails.get(i).recycle();
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press of Menu is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPause() {
		// The session is closed and uploaded on every pause and reopened in onResume.
		analytics.close();
		analytics.upload();
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		analytics.open();
	}
}
