package com.sylavel.app.skinupload;

/**
 * The values of one skin upload: set by SkinUploadActivity and UploadTask, read by SkinUploadApi.
 */
final class SkinContents {
	String mid, name, title, description, extra;
	String ncd, ccid, cc2id, openYn, category, bgType, author;
	/** videoContents is the local video path written to config.xml; videoContentsParam the zip entry sent to the server. */
	String videoContents, videoContentsParam;
	String left, top, width, height;
	/** The server's mid of the uploaded content. */
	String contentId;

	SkinContents(SkinUploadActivity activity) {
	}
}
