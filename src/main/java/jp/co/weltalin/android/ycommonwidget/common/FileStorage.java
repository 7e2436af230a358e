package jp.co.weltalin.android.ycommonwidget.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.weltalin.android.ycommonwidget.search2.StreamUtil;

/** Whole-file reads and writes by path. */
public final class FileStorage {

	/** The file's bytes, or null if it is absent or unreadable. */
	public static byte[] readBytes(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			return StreamUtil.readAll(new FileInputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the bytes, creating the parent folders first. */
	public static void writeBytes(String path, byte[] data) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
