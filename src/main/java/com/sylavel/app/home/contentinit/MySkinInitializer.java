package com.sylavel.app.home.contentinit;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

final class MySkinInitializer extends ContentInitializer {

	/**
	 * -- constructor --
	 */
	public MySkinInitializer(Context context) {
		super(context);

		prefKey = "MYSKIN_INITIALZE_DB";
	}

	@Override
	protected final void initialize() {

		// Each subfolder of the skin directory is one uploaded skin. The directory is made first,
		// as MLauncher makes the download directory, so a first run lists an empty folder.
		new File(mySkinPath).mkdirs();
		final File[] harvested = new File(mySkinPath).listFiles(new DirectoryFilter(this));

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
			// rootPath is set to the upload file's extension, or null when none exists. No
			// orientation is set here, so getOrientation returns "P".
			content.getConfig().setRootPath(findUploadExtension(entry));
			saveContent(content, files);
		}

		clearInitFlag();
	}
}
