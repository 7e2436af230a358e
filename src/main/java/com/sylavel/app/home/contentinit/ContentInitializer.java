package com.sylavel.app.home.contentinit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sylavel.app.home.R;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Base for the content initializers. It scans content folders, parses their config and writes them
 * to shake.db. Each subclass sets prefKey, and runs once until clearInitFlag records the key.
 */
class ContentInitializer {

	protected Context context;

	protected SharedPreferences prefs;

	private final String portraitCode = "P";
	private final String landscapeCode = "L";
	protected final String contentPath = ShakeStorage.getDownloadDirectory();
	protected final String mySkinPath = ShakeStorage.getSkinDirectory();
	protected final String defaultContentPath = "/data/data/com.sylavel.app.home/default_conetnts/";
	/**
	 * Keyed by mid. A new entry under the same mid releases the old entry's resources first.
	 */
	protected HashMap<String, ContentResourceCache> entries;

	/**
	 * Must be set by the subclass constructor before initializeIfNeeded or clearInitFlag is used.
	 */
	protected String prefKey = null;
	protected int noValue = -1;

	/**
	 * -- constructor --
	 */
	protected ContentInitializer(Context context) {

		this.context = context;
		prefs = this.context.getSharedPreferences("MLauncher_Other", 0);

		entries = new HashMap<String, ContentResourceCache>();
	}

	/**
	 * Returns the extension of the first file whose name before the last dot is "upload". For
	 * example "upload.png" gives "png". Names with no dot have an empty prefix and are skipped.
	 * Returns null when nothing matches.
	 */
	protected static String findUploadExtension(File root) {

		for (File entry : root.listFiles()) {
			if (entry.isFile()) {
				String fileName = entry.getName();
				String prefix = fileName.substring(0, fileName.lastIndexOf(".") + 1);

				if (prefix.equals("upload.")) {
					return fileName.substring(fileName.lastIndexOf(".") + 1);
				}
			}
		}

		return null;
	}

	/**
	 * Only "theme" and "bg" content can be landscape. Any other type is portrait. For example
	 * "theme" with ".../landscape.html" in the list gives "L", while "icon" gives "P" whatever the
	 * files are.
	 */
	protected static String orientationFor(String contentType, ArrayList<String> files) {

		if (false == contentType.equals("theme") && false == contentType.equals("bg")) {
			return "P";
		}

		for (String path : files) {
			if (path.endsWith("landscape.html")) {
				return "L";
			}
		}

		return "P";
	}

	/**
	 * Type 0 is downloaded content, and "mybg" content goes under the skin directory instead. Type
	 * 1 is bundled default content. Any other type gives null.
	 */
	protected final String buildPath(String contentType, int type, String rootPath) {

		switch (type) {

		case 0:
			return contentType.equals("mybg") ? mySkinPath + rootPath : contentPath + rootPath;

		case 1:
			return defaultContentPath + rootPath;
		}

		return null;
	}

	/**
	 * Subclass에서 override 하여 각각의 초기화를 수행한다.
	 */
	protected void initialize() {
		// nop
	}

	/**
	 * 컨텐츠 초기화를 다시 요청한다.
	 */
	protected void reload() {
		// nop
	}

	/**
	 * 초기화를 실행할 필요없는 Case인지 확인하고 필요한 경우에만 initialize()를 호출한다.
	 * <p>
	 * {@link SharedPreferences}를 이용하여 실행되었는지 여부를 확인하여 Skip 여부를 결정하되
	 * {@code prefKey}값이 정의되어 있어야 한다.
	 * @see {@link #prefKey}
	 */
	public void initializeIfNeeded() {

		// Any stored value other than -1 skips initialization. clearInitFlag stores 0.
		if(prefs.getInt(prefKey, noValue) == noValue) {
			initialize();
		}
	}

	/**
	 * 컨텐츠를 목록에 등록한다. 같은 mid의 기존 항목은 먼저 해제한다.
	 *
	 * @param descriptor 등록할 컨텐츠
	 */
	protected final synchronized void registerEntry(ContentResourceCache descriptor) {

		final String mid = descriptor.getMid();

		// Removing first releases the old descriptor's resources before the map slot is reused.
		unregisterEntry(mid);
		entries.put(mid, descriptor);
	}

	/**
	 * 목록에서 mid가 일치하는 항목을 제거하고 리소스를 해제한다.
	 *
	 * @param mid 제거 조건 --> 폴더명칭
	 * @see HashMap#remove(Object)
	 */
	protected final synchronized void unregisterEntry(String mid) {

		final ContentResourceCache entry = entries.remove(mid);

		if(entry != null) {
			entry.clearAllResources();
		}
	}

	/**
	 *  config.xml을 읽어온다.
	 *
	 * @param descriptor ContentResourceCache 객체
	 * @throws ContentsLogException
	 * @throws IOException
	 * @throws XPathExpressionException
	 * @throws SAXException
	 */
	protected final void loadConfig(ContentResourceCache descriptor) throws ContentsLogException, IOException, XPathExpressionException, SAXException {

		String themePath = descriptor.getRootPath();
		final Resources resource = context.getResources();
		String config = descriptor.getRootPath();
		String configFile = null;

		String nation = resource.getString(R.string.nation_code);

		// Non-"ko" builds prefer config_<nation>.xml and fall back to config.xml when that file is
		// missing. For example "en" tries "/config_en.xml" first.
		if (false == nation.equals("ko")) {
			configFile = "/config_" + nation + ".xml";
			File file = new File(config + configFile);

			if (false == file.isFile()) {
				configFile = "/config.xml";
			}

		} else {
			configFile = "/config.xml";
		}

		configFile = themePath + configFile;

		descriptor.setConfig(ThemeXmlReader.parseThemeFile(configFile));
	}

	/**
	 * DB에 컨텐츠를 저장한다.
	 *
	 * @param resource {@link ContentResourceCache} 객체
	 * @param files SDCard의 path
	 */
	protected final void saveContent(ContentResourceCache resource, ArrayList<String> files) {

		final ContentsDatabase helper = new ContentsDatabase(context, "shake.db");
		final SQLiteDatabase db = helper.getWritableDatabase();

		try {
			db.beginTransaction();

			// Content without an image path gets a 14-digit timestamp in the form yyyyMMddHHmmss,
			// so the value is never null in the DB.
			if (resource.getConfig().getImagePath() == null) {
				String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				resource.getConfig().setImagePath(name);
			}

			Log.i("jdoe", "INSERT MID : " + resource.getMid());

			// Deleting by mid first makes saving the same content twice replace its rows instead
			// of duplicating them.
			ContentsDatabase.deleteByMid(db, resource.getMid());
			ContentsDatabase.insertConfig(db, resource);
			ContentsDatabase.insertResources(db, files, resource.getMid());

			// Without this call, endTransaction rolls back the delete and inserts together.
			db.setTransactionSuccessful();

		} finally {
			if (db.isOpen()) {
				db.endTransaction();
				db.close();
			}

			helper.close();
		}
	}

	/**
	 * Contents folder의 list를 추출한다.
	 *
	 * @param root contents folder path
	 * @param files files list로 저장되는 ArrayList
	 */
	protected final void collectFiles(File root, ArrayList<String> files) {

		final File[] entries = root.listFiles();

		// listFiles gives null for a plain file or an unreadable path. This also ends the
		// recursion on file entries.
		if(entries == null) {
			return;
		}

		for(File entry : entries) {

			if(entry.isDirectory() == false) {
				files.add(entry.getAbsolutePath());
			}

			// Also called for plain files. It returns at once through the null check above.
			collectFiles(entry, files);
		}
	}

	/**
	 * DB에서 지정한 컨텐츠를 삭제한다.
	 *
	 * @param mid contents folder명
	 */
	protected final void deleteContent(String mid) {

		final ContentsDatabase helper = new ContentsDatabase(context, "shake.db");
		final SQLiteDatabase db = helper.getWritableDatabase();

		try {
			db.beginTransaction();

			ContentsDatabase.deleteByMid(db, mid);
			db.setTransactionSuccessful();

		} finally {

			if (db.isOpen()) {
				db.endTransaction();
				db.close();
			}

			helper.close();
		}
	}

	/**
	 * 초기화 완료 Flag를 저장하여 {@link #initializeIfNeeded()} 가 다시 initialize()를 호출하지 않도록 한다.
	 */
	protected final void clearInitFlag() {
		// Stores 0, which is not noValue, so initializeIfNeeded skips initialize from then on.
		prefs.edit().putInt(prefKey, 0).commit();
	}
}
