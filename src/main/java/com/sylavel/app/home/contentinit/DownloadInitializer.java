/*
 * Registers every subfolder of the download directory as a content item with media type 0. For
 * each one it gathers the files, loads the config, derives orientation from the config description
 * and the file list, and saves the result. A folder whose config fails to load is logged and
 * skipped without stopping the others, and the done flag is set after the loop either way.
 */
package com.sylavel.app.home.contentinit;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

final class DownloadInitializer extends ContentInitializer {

	/**
	 * -- constructor --
	 */
	public DownloadInitializer(Context context) {
		super(context);

		prefKey = "DOWNLOAD_INITIALZE_DB";
	}

	@Override
	protected final void initialize() {

		final File[] harvested = new File(contentPath).listFiles(new DirectoryFilter(this));

		for (File entry : harvested) {

			final String contentFolderPath = entry.getAbsolutePath();
			final ArrayList<String> files = new ArrayList<String>();
			final File contentFolder = new File(contentFolderPath);
			collectFiles(contentFolder, files);

			ContentResourceCache content = new ContentResourceCache(context, contentFolderPath);

			try {
				loadConfig(content);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			} catch (SAXException e) {
				e.printStackTrace();
				continue;
			} catch (ContentsLogException e) {
				e.printStackTrace();
				continue;
			}

			content.getConfig().setMediaType(0);

			final String description = content.getConfig().getDescription();
			final String orientation = orientationFor(description, files);
			content.getConfig().setOrientation(orientation);
			// DB에 save
			saveContent(content, files);
		}

		// The flag is set even when some folders were skipped, so initializeIfNeeded will not
		// retry them.
		clearInitFlag();
	}
}
