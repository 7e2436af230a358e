/*
 * Registers content folders that exist on storage but are not yet in the database. initialize
 * scans the download directory, and parseIdList takes a tab-separated id list. Both subtract the
 * MIDs already stored and pass the rest to initializeEntries, which looks for each folder in the
 * download directory, then the skin directory, and saves it with media type 0. A config failure
 * aborts the remaining ids and leaves the done flag unset.
 */
package com.sylavel.app.home.contentinit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public final class ExternalInitializer extends ContentInitializer {

	/**
	 * -- constructor --
	 */
	protected ExternalInitializer(Context context) {
		super(context);

		prefKey = "EXTERNAL_INITIALIZE_DB";
	}

	/**
	 * Ids with no folder in either location are skipped. A config error propagates and ends the
	 * loop, so the ids after it are not saved.
	 */
	private void initializeEntries(ArrayList<String> supported) throws ContentsLogException, IOException, XPathExpressionException, SAXException {

		for (String mID : supported) {

			String path = null;

			if(isDirectory(contentPath + mID)) {
				path = contentPath + mID;

			} else if(isDirectory(mySkinPath + mID)) {
				path = mySkinPath + mID;
			} else {
				continue;
			}

			final ArrayList<String> files = new ArrayList<String>();
			final File contentFolder = new File(path);
			collectFiles(contentFolder, files);

			ContentResourceCache content = new ContentResourceCache(context, path);
			loadConfig(content);

			// Mount 된 SDCard에 설치된 컨텐츠..
			content.getConfig().setMediaType(0);

			final String description = content.getConfig().getDescription();
			final String orientation = orientationFor(description, files);
			content.getConfig().setOrientation(orientation);
			// DB에 save
			saveContent(content, files);
		}
	}

	/**
	 * 주어진 경로가 디렉토리인지 아닌지 판별한다.
	 *
	 * @param path Directory 검사를 하려는 경로
	 */
	private static boolean isDirectory(String path) {

		final File file = new File(path);

		if(file.isDirectory()) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * DB에 저장된 mID 리스쓰를 리턴한다.
     *
     * @return mID 리스쓰를 리턴한다.
     */
	private ArrayList<String> queryStoredIds() {

		final ArrayList<String> stored = new ArrayList<String>();
		final ContentsDatabase helper = new ContentsDatabase(context, "shake.db");
		final SQLiteDatabase db = helper.getReadableDatabase();
		// Only rows whose IS_DEFAULT is not 2 count as stored, so MIDs in rows with value 2 stay
		// eligible for registration.
		final Cursor cursor = db.query("CONTENTS_CONFIG_XML",
				new String[]{"MID"}, "IS_DEFAULT <> 2", null, null, null, null);

		try {
			final int count = cursor.getCount();
			final int column = cursor.getColumnIndex("MID");

			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				stored.add(cursor.getString(column));
			}

		} finally {
			cursor.close();
			db.close();
		}

		return stored;
	}

	/**
	 * ID 리스쓰를 Storage에서 확인하여 DB에 등록한다.
	 */
	@Override
	protected final void initialize() {

		try {
			final ArrayList<String> ids = new ArrayList<String>();
			final File[] harvested = new File(contentPath).listFiles(new DirectoryFilter(this));

			for (File folder : harvested) {
				ids.add(folder.getName());
			}

			final ArrayList<String> stored = queryStoredIds();
			// Example: folders 100, 200 and 300, with 200 already stored, leave 100 and 300 to
			// register.
			ids.removeAll(stored);

			initializeEntries(ids);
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

	/**
	 * 탭으로 구분된 아이디 목록을 파싱하여 DB에 등록한다.
     *
     * @param input 입력 아이디
     * @return 파싱한 아이디 목록을 리턴한다.
     */
	public final ArrayList<String> parseIdList(String input) {

		final ArrayList<String> result = new ArrayList<String>();

		if(input != null) {

			// Splits on the tab character and keeps only pieces that Long.parseLong accepts; for
			// example, "12\tab\t34" yields 12 and 34, and "ab" is logged and dropped.
			final String[] splits = input.split(new Character((char)0x9).toString());

			for (String split : splits) {

				try{
					// 숫자형식이 아닌 항목은 목록에서 제외한다.
					Long.parseLong(split);
					result.add(split);

				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		}

		// Registration runs even for null input, with an empty list, so clearInitFlag is still
		// called.
		try {
			final ArrayList<String> stored = queryStoredIds();
			result.removeAll(stored);

			initializeEntries(result);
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

		// The returned list holds the numeric ids that were not already stored, whether or not a
		// folder was found or saved for them.
		return result;
	}

	@Override
	public final void reload() {
		// Reload repeats the full scan with no flag check; ids already stored are skipped by the
		// subtraction.
		initialize();
	}
}
