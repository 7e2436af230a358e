/*
 * Builds the paths of the hidden .shake folder on external storage and its subfolders. It also
 * offers recursive deletion, directory creation and a check for movie files in a downloaded item.
 */
package com.sylavel.app.home.util;

import android.os.Environment;

import java.io.File;

public final class ShakeStorage {
    public static String getShakeDirectory() {
    	return Environment.getExternalStorageDirectory() + "/.shake/";
    }
    
    public static boolean deleteRecursive(final File zDir) {
		boolean flag = false;

		if (zDir.exists()) {
			final File[] zFiles = zDir.listFiles();
			// listFiles returns null for a non-directory or on an I/O error, which is treated as
			// no children.
			final int count = zFiles != null ? zFiles.length : 0;
			for (int i = 0; i < count; i++) {
				final File zFile = zFiles[i];
				if (zFile.isDirectory()) {
					deleteRecursive(zFile);
				} else {
					zFile.delete();
				}
			}
			// The result reflects only this directory's own deletion; a child that failed to
			// delete leaves it non-empty, so this returns false.
			flag = zDir.delete();
		}

		return flag;
	}
    
    public static boolean hasMovieFiles(String zId) {
    	String zDir = getDownloadDirectory() + zId + "/contents/bg/mov/";
		File shakedb = null;
		shakedb = new File(zDir);
		
		String[] subFile = shakedb.list();
		// A missing directory makes list return null, giving false.
		if(subFile == null || subFile.length == 0) return false;
		for (String name : subFile) {
			// The suffix is matched without a dot.
			if(name.endsWith("swf") || name.endsWith("shake"))
				return true;
			
		}
		return false;
    }
    
	public static String getDownloadDirectory() {
		return getShakeDirectory() + "download/";
	}
	
	public static void ensureDirectory(String dn) {
		// Nothing is created unless external storage is mounted, and a failed mkdirs is not
		// reported.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File d = new File(dn);
			if (!d.exists()) {
				d.mkdirs();
			}
		}
	}

	/** The cache of the hot gallery's images. */
	public static String getCachePath() {
		return getShakeDirectory() + "hot/";
	}

	/** Where skins are zipped for upload. */
	public static String getTempPath() {
		return getDownloadDirectory() + "temp/";
	}

	public static String getSkinDirectory() {
		return getShakeDirectory() + "myskin/";
	}
}
