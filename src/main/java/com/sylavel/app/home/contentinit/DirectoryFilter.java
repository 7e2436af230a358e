/*
 * Accepts only directories, so listFiles calls that use this filter return just the content
 * subfolders of a folder and skip loose files.
 */
package com.sylavel.app.home.contentinit;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {

	/** outer class */
	final ContentInitializer initializer;

	/**
	 * -- constructor --
	 */
	protected DirectoryFilter(ContentInitializer initializer) {
		this.initializer = initializer;
	}

	@Override
	public final boolean accept(File pathname) {
		return pathname.isDirectory();
	}
}
