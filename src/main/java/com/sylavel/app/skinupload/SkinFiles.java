/*
 * Writes the portrait.html page that embeds a Flash video player for a content directory, and
 * gathers the file paths under a skin directory for upload. writePortraitHtml reads four integers
 * from the content config and passes them as FlashVars parameters next to the given video path.
 * collectFiles walks a directory tree recursively and appends into the instance list that getFiles
 * returns, so repeated calls on one instance keep adding to the same list.
 */
package com.sylavel.app.skinupload;

import com.sylavel.app.home.contentinit.ContentInfo;
import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class SkinFiles {
	public static final String baseDir = ShakeStorage.getSkinDirectory();
	public static final String tempDir = ShakeStorage.getDownloadDirectory() + "temp/";
	private final ArrayList<String> files = new ArrayList<String>();

	public static void writePortraitHtml(final ContentResourceCache contentResourceCache, final String filePath, final String contentDirectory) {
		final ContentInfo config = contentResourceCache.getConfig();
		final int x = config.getShakeCount();
		final int y = config.getShakeThreshold();
		final int width = config.getSoundType();
		final int height = config.getStartPage();
		final String videoURL = "file=" + filePath;

		final String html = "<html>" 
			+ "<style type='text/css'>"
			+ "body { margin:0; padding:0; overflow:hidden; }"
			+ "</style>"
			+ "<meta name='viewport' content='user-scalable=yes, width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, target-densityDpi=device-dpi' />" 
			+ "<body bgcolor='#000000'>"
			+ "<object>" 
			+ "<embed scale='exactfit' width='100%' height='100%' src='./mov/FlvContainer.swf' FlashVars=" 
			+ videoURL
			+ "&bg=" + "./bg.png" + "&x=" + x 
			+ "&y=" + y 
			+ "&width=" + width 
			+ "&height=" + height
			+ "&' />"
			+ "</object>" 
			+ "</body>" 
			+ "</html>";
		
		// getBytes uses the platform default charset to encode the page.
		final byte[] processed = html.getBytes();
		FileOutputStream fos = null;
		// Write failures are printed and not rethrown, so the method returns normally either way;
		// closeQuietly also accepts the null stream left when opening fails.
		try {
			fos = new FileOutputStream(new File(contentDirectory, "portrait.html"));
			fos.write(processed);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			SkinUploadUtils.closeQuietly(fos);
		}
	}

	public final ArrayList<String> getFiles() {
		return files;
	}

	public final void collectFiles(final String path) {
		final File f = new File(path);
		// listFiles returns null when the path is not a readable directory, in which case nothing
		// is added.
		final File[] flist = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				final String filePath = flist[i].getAbsolutePath();
				if (flist[i].isDirectory()) {
					collectFiles(filePath);
				} else {
					// The name is the text after the last '/', e.g. '/a/b/Config.XML' gives
					// 'Config.XML', which the case-insensitive check below skips.
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					if (fileName.toLowerCase().equals("config.xml") || fileName.toLowerCase().equals("portrait.html")) {
						continue;
					}
					files.add(filePath);
				}
			}
		}
	}
}
