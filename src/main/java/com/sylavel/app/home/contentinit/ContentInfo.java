/*
 * Holds the descriptive data of one content item in plain private fields, each reached through a
 * matching getter and setter. Setters store values as given, with no checks for null, range or
 * format, and getters return them unchanged. The one exception is orientation, whose getter
 * reports "P" whenever the field is unset, so it never returns null. String fields such as the
 * paths and modifiedAt stay text; nothing here reads files or parses dates.
 */
package com.sylavel.app.home.contentinit;

/**
 * Content 정보를 담고있는 클래스이다.
 */
public final class ContentInfo {

	private int version;

	/**
	 * Kept as text; this class never parses it or compares it as a date.
	 */
	private String modifiedAt;

	private int pageCount;

	/**
	 * May stay null, since the field holds no default; the default is supplied only by
	 * getOrientation.
	 */
	private String orientation;

	/**
	 * This and the other path fields below are stored verbatim and may be null, relative or absent
	 * on disk, because nothing here checks them.
	 */
	private String pagePath;

	private String rootPath;

	private String name;

	private String imagePath;

	private String themePath;

	private String layoutPath;

	private String videoPath;

	private String soundPath;

	/**
	 * The int fields accept any value, negatives and zero included, since no setter validates its
	 * argument.
	 */
	private int duration;

	private int sortOrder;

	private String thumbnailPath;

	/**
	 * startPage and endPage are independent: nothing keeps startPage at or below endPage or within
	 * pageCount.
	 */
	private int startPage;

	private int endPage;

	private int shakeCount;

	private int shakeThreshold;

	private String description;

	/**
	 * mediaType and soundType are raw codes with no enum or range behind them in this class.
	 */
	private int mediaType;

	private int soundType;

	public final void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public final int getMediaType() {
		return mediaType;
	}

	public final void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public final String getRootPath() {
		return rootPath;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public final String getModifiedAt() {
		return modifiedAt;
	}

	public final void setShakeThreshold(int shakeThreshold) {
		this.shakeThreshold = shakeThreshold;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setShakeCount(int shakeCount) {
		this.shakeCount = shakeCount;
	}

	public final void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public final int getShakeThreshold() {
		return shakeThreshold;
	}

	public final void setSoundType(int soundType) {
		this.soundType = soundType;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getShakeCount() {
		return shakeCount;
	}

	public final void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public final void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public final int getSoundType() {
		return soundType;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}

	public final int getEndPage() {
		return endPage;
	}

	public final void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public final void setThemePath(String themePath) {
		this.themePath = themePath;
	}

	public final int getSortOrder() {
		return sortOrder;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public final int getStartPage() {
		return startPage;
	}

	public final void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public final void setLayoutPath(String layoutPath) {
		this.layoutPath = layoutPath;
	}

	public final String getName() {
		return name;
	}

	public final void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public final String getThumbnailPath() {
		return thumbnailPath;
	}

	public final void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public final String getDescription() {
		return description;
	}

	public final int getVersion() {
		return version;
	}

	public final int getPageCount() {
		return pageCount;
	}

	/**
	 * Example: after setOrientation(null), or with no call at all, this returns "P"; after
	 * setOrientation("L") it returns "L".
	 */
	public final String getOrientation() {
		// Default to Portrait
		return orientation != null ? orientation : "P";
	}

	public final String getPagePath() {
		return pagePath;
	}

	public final String getThemePath() {
		return themePath;
	}

	public final String getSoundPath() {
		return soundPath;
	}

	public final String getLayoutPath() {
		return layoutPath;
	}

	public final String getImagePath() {
		return imagePath;
	}

	public final String getVideoPath() {
		return videoPath;
	}
}
