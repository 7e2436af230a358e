package com.sylavel.app.home.contentinit;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * 테마/배경/아이콘 컨텐츠를 초기화 시킨다.
 */
public final class CurrentInitializer extends ContentInitializer {

	/** 설정된 리소스 구분자 */
	private final ArrayList<Long> currentIds;

	/**
	 * -- constructor --
	 */
	protected CurrentInitializer(Context context, ThemeManager manager) {
		// Remembers the active skin, dockbar and icon ids at construction. Later changes to the
		// settings are not seen.
		super(context);

		prefKey = "CURRENT_INITIALZE_DB";
		currentIds = new ArrayList<Long>();

		currentIds.add(manager.getSettings().getActiveSkin());
		currentIds.add(manager.getSettings().getDockbar());
		currentIds.add(manager.getSettings().getIcon());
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
		}

		return false;
	}

	@Override
	protected final void initialize() {
		// ArrayList에 Storage에 존재하는 스킨 데이터를 담는다.
		ArrayList<File> harvested = new ArrayList<File>();

		// Each current id that matches none of the default ids is looked up once. Default ids
		// must therefore parse as longs.
		for (Iterator<Long> iterator = currentIds.iterator(); iterator.hasNext();) {
			final long currentId = iterator.next();

			boolean isDefault = false;
			for(int i = 0; i < DefaultInitializer.defaultIds.length; i++) {
				if(Long.parseLong(DefaultInitializer.defaultIds[i]) == currentId) {
					isDefault = true;
				}
			}

			{
				// SDCard에 저장된 컨텐츠 먼저 검색 후 MySkin 폴더 검색!
				if(!isDefault) {
					// The download directory is checked before the skin directory. An id found in
					// neither is skipped.
					if(isDirectory(contentPath + currentId)) {
						harvested.add(new File(contentPath + currentId));
					} else if(isDirectory(mySkinPath + currentId)) {
						harvested.add(new File(mySkinPath + currentId));
					}
				}
			}
		}

		// 리소스(테마/배경/아이콘) ID로 이루어진 폴더 목록을 주어서 컨텐츠 구성(Model 데이터 생성)
		for (File entry : harvested) {

			final String contentFolderPath = entry.getAbsolutePath();
			final ArrayList<String> files = new ArrayList<String>();
			final File contentFolder = new File(contentFolderPath);
			collectFiles(contentFolder, files);

			ContentResourceCache content = new ContentResourceCache(context, contentFolderPath);

			// Content whose config can't be read is skipped, and the rest is still saved.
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

			// Media type 0 marks storage content. DefaultInitializer uses 1 for bundled content.
			content.getConfig().setMediaType(0);

			final String description = content.getConfig().getDescription();
			final String orientation = orientationFor(description, files);
			content.getConfig().setOrientation(orientation);

			// DB에 save
			saveContent(content, files);
		}

		// Set even when some folders were skipped, so they are not retried on the next run.
		clearInitFlag();
	}
}
