/*
 * Stores and reads byte arrays as files named from an encoded URL, optionally under a named
 * subdirectory. The Context is static and set by the constructor, so an instance must exist before
 * the static methods are used. The last instance created decides the directory for every caller.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class FileCache {

	private static Context context;
	private static boolean initialized = false;

	public FileCache(Context context) {
		FileCache.context = context;
		initialized = true;
	}

	public static boolean exists(String url, String name){
		String path = getFilePath(url, name);
		File file = new File(path);

		return file.exists();
	}

	/**
	 * Age in milliseconds is compared with expire; e.g. a file written 90 s ago with expire 60000
	 * gives 90000 > 60000, so true. A missing file reports lastModified 0 and so counts as
	 * expired.
	 */
	public static boolean isExpired(String url, String name, int expire) {
		File file = new File(getFilePath(url, name));

		Date date = new Date(file.lastModified());
		Date now = new Date();

		return (now.getTime() - date.getTime()) > expire;
	}

	public static boolean write(String url, String name, byte[] data) {
		try{
			String path = getFilePath(url, name);

			// The directory part is everything before the last slash; it is created if absent so
			// that the output stream can open.
			String dirpath = path.substring(0,path.lastIndexOf("/"));
			File dir = new File(dirpath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File file = new File(path);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
				fileOutputStream.write(data);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

    /**
     * Deletes children depth first and stops at the first failure, then deletes the path itself;
     * the result is that of the last delete tried.
     */
    private boolean deleteRecursive(String fileName){
        File file = new File(fileName);
        boolean result = false;
        String[] list =  file.list();
        if(list != null){
            for(int i=0; i < list.length; i++){
                result = this.deleteRecursive(file + "/" + list[i]);
                if(result == false){
                    return result;
                }
            }
        }
        result = file.delete();
        return result;
    }

	/**
	 * Returns null when the file is absent or reading fails; StreamUtil.readAll closes the stream.
	 */
	public static byte[] read(String url, String name) {
		byte[] data = null;
		try {
			String path = getFilePath(url, name);
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fileInputStream = new FileInputStream(file);
				data = StreamUtil.readAll(fileInputStream);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return data;
	}

	/**
	 * キャッシュディレクトリのパスを返す
	 *
	 * @param name サブディレクトリ名(不要な場合はnull）
	 * @return 指定されたキャッシュディレクトリへの絶対パス
	 */
	private static String getDirPath(String name) {
		String path;
		if(initialized){
			path = context.getCacheDir().getAbsolutePath() + "/";
		} else {
			path = context.getFilesDir().getPath() + "/";
		}
		if(name != null) {
			path += name + "/";
		}
		return path;
	}

	/**
	 * キャッシュファイルのパスを取得する
	 */
	private static String getFilePath(String url, String name) {
		String fileName;
		try {
			fileName = FileNameEncoder.encode(url);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		String dirPath = getDirPath(name);

		StringBuilder sb = new StringBuilder();
		sb.append(dirPath).append(fileName);
		return sb.toString();
	}

	/**
	 * クリアする
	 * @param name クリア対象ディレクトリ（nullの場合は全クリア）
	 */
	public final boolean clear(String name){
		// A null name targets the root directory itself, so its whole contents and the directory
		// are removed.
		final String dirPath = getDirPath(name);
		return deleteRecursive(dirPath);
	}
}
