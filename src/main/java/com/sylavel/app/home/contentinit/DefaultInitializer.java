/*
 * Registers the bundled default content folders in the database. For each id in defaultIds it
 * collects the folder's files, loads its config, marks it as media type 1 with a fixed image path
 * and a derived orientation, and saves it. The whole pass sits in one try block, so a config
 * failure stops the remaining ids and skips clearInitFlag. initializeIfNeeded then retries the
 * full set next time.
 */
package com.sylavel.app.home.contentinit;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Default 컨텐츠를 초기화 시킨다.
 */
public final class DefaultInitializer extends ContentInitializer {

	/**
	 * Default Content ID
	 */
	public static final String[] defaultIds = {"422", "31", "41", "5587"};

	/**
	 * -- constructor --
	 */
	public DefaultInitializer(Context context) {
		super(context);

		// This key gates initializeIfNeeded, and it is set only after all four ids have been
		// saved.
		prefKey = "DEFAULT_INITIALZE_DB";
	}

	@Override
	protected final void initialize() {

		try {
			for (String defaultId : defaultIds) {
				final String rootPath = "/data/data/com.sylavel.app.home/default_conetnts/" + defaultId;
				final ArrayList<String> files = new ArrayList<String>();
				final File contentFolder = new File(rootPath);
				collectFiles(contentFolder, files);

				ContentResourceCache content = new ContentResourceCache(context, rootPath);
				loadConfig(content);
				content.getConfig().setMediaType(1);
				// Because the image path is preset, saveContent never generates a time-based name
				// for default items.
				content.getConfig().setImagePath("20120101120000");

				String description =content.getConfig().getDescription();
				String orientation = orientationFor(description, files);
				content.getConfig().setOrientation(orientation);

				saveContent(content, files);
			}

			clearInitFlag();

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ContentsLogException e) {
			e.printStackTrace();
		}
	}
}
