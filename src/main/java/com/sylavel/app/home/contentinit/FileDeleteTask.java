package com.sylavel.app.home.contentinit;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes each given path recursively on a background thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	/** outer class */
	final ContentInitializer initializer;

	/**
	 * -- constructor --
	 */
	FileDeleteTask(ContentInitializer initializer) {
		this.initializer = initializer;
	}

	/**
	 * Deletes a file or directory.
	 *
	 * If the given file is directory, this method calls
	 * itself to delete children under the specified file.
	 *
	 * @param root
	 */
	private boolean deleteRecursive(File root) {

		if(root.exists() == false) {
			return false;
		}

		final File[] entries = root.listFiles();

		for(File entry : entries != null ? entries : new File[0]) {

			if(entry.isDirectory()) {
				deleteRecursive(entry);
			} else {
				entry.delete();
			}
		}

		// The result depends only on the root itself being deleted. Failures on children are not
		// reported.
		return root.delete();
	}

	@Override
	protected final Boolean doInBackground(String... paths) {

		boolean hasSucceeded = false;

		if(paths != null) {

			// One failing path is printed and skipped, and the remaining paths are still deleted.
			for (String path : paths) {

				try {
					deleteRecursive(new File(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// True whenever paths is non-null, whatever the individual deletions returned.
			hasSucceeded = true;
		}

		return hasSucceeded;
	}
}
