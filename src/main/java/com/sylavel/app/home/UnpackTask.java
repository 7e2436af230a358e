/*
 * Unpacks a downloaded zip into a folder beside it, named after the file without its extension.
 * doInBackground clears that folder, recreates it and runs ZipExtractor. onPostExecute has
 * contentManager.importTheme check the result and reports it through finishDownload. If the folder
 * cannot be created, or the task is cancelled, the folder and archive are deleted, the download
 * fields cleared and updateRunnable posted.
 */
package com.sylavel.app.home;

import android.os.AsyncTask;

import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;

final class UnpackTask extends AsyncTask<String, Integer, Boolean> {
	final MarketActivity activity;
	private ZipExtractor installer = null;
	private String targetDir = null;
	private File extractDir = null;

	UnpackTask(MarketActivity a) {
		super();
		this.activity = a;
	}

	protected final void onPreExecute() {
		try {
			activity.showDialog(1);
		} catch (Exception e) {
		}

		super.onPreExecute();
	}

	protected final Boolean doInBackground(final String... params) {
		boolean result = false;

		// For theme.zip this gives downloadDir + theme/. A name without a dot makes substring
		// throw.
		this.targetDir = activity.downloadDir
				+ activity.downloadName.substring(0, activity.downloadName.lastIndexOf('.')) + "/";

		this.extractDir = new File(this.targetDir);
		// Clearing first matters because mkdirs returns false for a folder that already exists,
		// which would fail the task.
		ShakeStorage.deleteRecursive(this.extractDir);

		if (this.extractDir.mkdirs()) {
			this.installer = new ZipExtractor(activity, params[0], this.targetDir);
			this.installer.unzip();
			result = true;
		}

		return result;
	}

	public final void onProgressUpdate(Integer... progress) {
		activity.progressDialog.setProgress(progress[0]);
	}

	protected final void onPostExecute(final Boolean result) {
		try {
			activity.removeDialog(1);
		} catch (Exception e) {
		}

		if (result) {
			boolean isValid = activity.contentManager.importTheme(this.extractDir);
			if (isValid == false) {
				activity.finishDownload(false);
			} else {
				activity.finishDownload(true);
			}
		} else {
			cleanupFiles();
		}

		super.onPostExecute(result);
	}

	private void cleanupFiles() {
		if (this.installer != null) {
			this.installer.stop();
		}

		File extractDir = new File(this.targetDir);
		ShakeStorage.deleteRecursive(extractDir);

		File f = new File(activity.downloadDir + activity.downloadName);
		f.delete();

		activity.downloadDir = null;
		activity.downloadName = null;

		activity.handler.postDelayed(activity.updateRunnable, 10);
	}

	protected final void onCancelled() {
		cleanupFiles();

		activity.clearApplyTask();

		super.onCancelled();
	}
}
