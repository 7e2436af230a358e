package jp.co.weltalin.android.ycommonwidget.search2;

import java.security.MessageDigest;

/** Turns a URL into a file name safe for any file system: the hex MD5 of the URL. */
final class FileNameEncoder {

	static String encode(String url) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
