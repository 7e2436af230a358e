/*
 * Runs skin packaging off the UI thread: onPreExecute shows dialog 0, doInBackground collects the
 * files under the skin directory for the content's mid and hands them to one of three
 * SkinUploadActivity routines, and onPostExecute or onCancelled removes the dialog and reports the
 * result to the activity. The routine's returned URL is stored in the activity's requestUrl before
 * true is posted.
 */
package com.sylavel.app.skinupload;

import android.os.AsyncTask;

import com.sylavel.app.home.contentinit.ContentResourceCache;

import java.io.IOException;
import java.util.ArrayList;

final class SkinUploadTask extends AsyncTask<ContentResourceCache, Boolean, Boolean> {
	@Override
	protected final void onPreExecute() {
		activity.showDialog(0);
		super.onPreExecute();
	}

	final SkinUploadActivity activity;
	private final SkinFiles fileHelper = new SkinFiles();

	private SkinUploadTask(final SkinUploadActivity _view) {
		super();
		activity = _view;
	}

	/**
	 * The byte parameter is ignored; it only gives this constructor a signature distinct from the
	 * private one.
	 */
	SkinUploadTask(final SkinUploadActivity _view, final byte unused) {
		this(_view);
	}

	@Override
	protected final Boolean doInBackground(final ContentResourceCache... params) {
		return prepareSkin(params);
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		activity.removeDialog(0);
		activity.onContentsUploaded(result);
		super.onPostExecute(result);
	}

	private Boolean prepareSkin(final ContentResourceCache... contents) {
		// Only the first argument is used, so execute must be called with at least one
		// ContentResourceCache.
		final ContentResourceCache contentResource = contents[0];
		
		// the code from the content's config selects the upload routine
		final String mid = contentResource.getMid().toString();
		final String duration = Integer.toString(contentResource.getConfig().getDuration());
		// baseDir and mid are joined with no separator, e.g. baseDir '/s/' and mid '7' give
		// '/s/7'.
		final String srcDir = new StringBuilder(String.valueOf(SkinFiles.baseDir)).append(mid).toString();
		fileHelper.collectFiles(srcDir);

		final ArrayList<String> fileListFromDisk = fileHelper.getFiles();
		
		String resultUrl = null;
		try {
						
			// The string form of getDuration() picks the routine. Any other value uploads nothing
			// and still returns true, with requestUrl set to null.
			if (duration.equals("100")) {
				resultUrl = SkinUploadActivity.packageContents(fileListFromDisk, contentResource);
			} else if (duration.equals("102")) {
				resultUrl = SkinUploadActivity.packageShakeContents(activity, fileListFromDisk, contentResource);
			} else if (duration.equals("101")) {
				resultUrl = SkinUploadActivity.packageMovieContents(activity, fileListFromDisk, contentResource);
			}
			// When the task was cancelled the packaging has still run to the end; AsyncTask then
			// calls onCancelled instead of onPostExecute.
			if (isCancelled()) {
				return false;
			}
			activity.requestUrl = resultUrl;
		
		} catch (final IOException exception) {
			SkinUploadUtils.logError(exception);
			return false;
		}
		return true;
	}

	@Override
	protected final void onCancelled() {
		activity.removeDialog(0);
		activity.onContentsUploaded(false);
		super.onCancelled();
	}
}
