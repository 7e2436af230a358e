/*
 * Caches decoded bitmaps for one installed content package under rootPath, keyed by fixed names in
 * the public bitmaps map, and exposes that package's ContentInfo through getters. setConfig must
 * run first: it stores the ContentInfo, checks that the name parses as a long and maps the
 * description to a numeric category, and throws ContentsLogException if either check fails. Image
 * getters build paths below rootPath and decode on a cache miss. Depending on the getter, a failed
 * decode yields a default bitmap, a blank bitmap or null. recycleResources and clearAllResources
 * recycle cached bitmaps and drop their keys, so later getters decode again.
 */
package com.sylavel.app.home.contentinit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sylavel.app.home.DrawableIcon;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 컨텐츠에 대한 리소스를 관리하는 클래스.
 * 
 */
public final class ContentResourceCache {
	// 사용할 컨텐츠 정보.
	private ContentInfo contentInfo;

	// 컨텐츠 경로.
	private final String rootPath;

	// 컨텐츠 카테고리.
	private int category;

	/**
	 * Keyed by resource names such as "bg", "dockbarBg" or "bgIcon". A value may be null where a
	 * decode failed, and such a key is retried on the next call because a null value counts as a
	 * miss.
	 */
	public final HashMap<String, Bitmap> bitmaps;

	// 앱의 컨텍스트.
	protected final Context context;

	public ContentResourceCache(Context context, String rootPath) {
		this.context = context;
		this.rootPath = rootPath;
		this.bitmaps = new HashMap<String, Bitmap>();
	}

	/**
	 * Returns the cached bitmap if it is present and not recycled, else decodes filepath. A failed
	 * decode or an OutOfMemoryError gives a fresh tab_off bitmap instead. It reads bitmaps but
	 * never writes it, so callers that need caching must put the result themselves.
	 */
	private Bitmap loadBitmap(String key, String filepath) {
		Bitmap bitmap = bitmaps.get(key);

		if (bitmap == null || bitmap.isRecycled()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();

				bitmap = BitmapFactory.decodeFile(filepath, opts);
				if (bitmap == null) {
					bitmap = getDefaultBitmap();
				}
			} catch (OutOfMemoryError e) {
				bitmap = getDefaultBitmap();
			}
		}

		return bitmap;
	}

	/**
	 * Works like loadBitmap, except that a missing or undecodable file, or an OutOfMemoryError,
	 * yields null.
	 */
	private Bitmap loadBitmapOrNull(String key, String filepath) {
		Bitmap bitmap = bitmaps.get(key);

		if (bitmap == null || bitmap.isRecycled()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();

				bitmap = BitmapFactory.decodeFile(filepath, opts);
				if (bitmap == null) {
					bitmap = null;
				}
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
		}

		return bitmap;
	}

	private String getNationCode() {
		return context.getResources().getString(R.string.nation_code);
	}

	// A copy for each caller, which may recycle it.
	private Bitmap getDefaultBitmap() {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_off);
	}

	public final Bitmap getBackgroundIcon(float delta) {
		// 아이콘 배경 이미지.
		String key = "bgIcon";

		// delta is truncated, so 2.5 reads icon_bg2.png. The key ignores delta, so once this is
		// cached, later calls get the same bitmap whatever delta they pass.
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null) {
			// 파일 정보.
			String filepath = rootPath + "/contents/iconbg/icon_bg" + ((int) delta) + ".png";

			BitmapFactory.Options opts = new BitmapFactory.Options();

			bitmap = BitmapFactory.decodeFile(filepath, opts);
			// A missing file yields a blank transparent square of 56 density-scaled pixels, e.g.
			// 112x112 at density 2.0, so this getter does not return null.
			if (bitmap == null) {
				int iconSize = (int) (56 * MLauncherApplication.getDensity());
				bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			}

			bitmaps.put(key, bitmap);
		}

		return bitmap;
	}

	public final Bitmap getIcon(String key, String filename) {
		Bitmap bitmap = bitmaps.get(key);

		if (bitmap == null) {
			// 파일 정보.
			String filepath = rootPath + "/contents/icon/" + filename + ".png";

			BitmapFactory.Options opts = new BitmapFactory.Options();

			bitmap = BitmapFactory.decodeFile(filepath, opts);
			if (bitmap != null) {
				// 아이콘 사이즈.
				int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) - 4;
				// Icons are scaled to the system app icon size minus 4 pixels, e.g. 48 gives
				// 44x44, with filtering; only the width is compared, so a non-square file of the
				// right width keeps its shape.
				if (size != bitmap.getWidth()) {
					bitmap = Bitmap.createScaledBitmap(
						bitmap, size,
						size, true);
				}
			}

			// A null from a failed decode is stored too; it still reads as a miss, so the file is
			// tried again on the next call.
			bitmaps.put(key, bitmap);
		}

		return bitmap;
	}

	public final String getMid() {
		return contentInfo != null ? contentInfo.getName() : null;
	}

	/**
	 * contentInfo is stored before validation, so after a failure getConfig and the getters still
	 * see it while category keeps its earlier value. A null description throws
	 * NullPointerException rather than ContentsLogException, and a name such as "abc" is reported
	 * with the nation code string.
	 */
	public final void setConfig(ContentInfo contentInfo) throws ContentsLogException {
		this.contentInfo = contentInfo;

		// 카테고리.
		String categoryString = contentInfo.getDescription();

		// MID 정상 여부.
		try {
			Long.parseLong(contentInfo.getName());
		} catch (Exception e) {
			throw new ContentsLogException(rootPath + " : INVALID MID[" + getNationCode() + "]");
		}

		// Codes do not follow the order of the checks: "mybg" is 2 and "ico" is 3.
		if (categoryString.equals("theme")) {
			category = 0;
		} else if (categoryString.equals("bg")) {
			category = 1;
		} else if (categoryString.equals("ico")) {
			category = 3;
		} else if (categoryString.equals("dock")) {
			category = 4;
		} else if (categoryString.equals("mybg")) {
			category = 2;
		} else if (categoryString.equals("ucc")) {
			category = 5;
		} else if (categoryString.equals("template")) {
			category = 6;
		} else if (categoryString.equals("iconbg")) {
			category = 7;
		} else {
			throw new ContentsLogException(rootPath + " : INVALID CATEGORY[" + getNationCode() + "]");
		}
	}

	/**
	 * Only entries holding a live bitmap are recycled and removed; unknown keys, null values and
	 * already recycled bitmaps are left in the map.
	 */
	public final void recycleResources(String[] resourceTypes) {
		for (String resourceType : resourceTypes) {
			Bitmap bitmap = bitmaps.get(resourceType);

			if (bitmap != null && !bitmap.isRecycled()) {
				Log.i("devuser", "ClearTypeResource [" + getMid() + "] : " + resourceType);
				bitmap.recycle();
				bitmaps.remove(resourceType);
			}
		}
	}

	public final String getName() {
		return contentInfo != null ? contentInfo.getPagePath() : null;
	}

	public final String getCategory() {
		return contentInfo != null ? contentInfo.getDescription() : null;
	}

	public final String getUploadMid() {
		return contentInfo != null ? contentInfo.getRootPath() : null;
	}

	public final String getVideoContents() {
		return contentInfo != null ? contentInfo.getModifiedAt() : null;
	}

	/**
	 * Like the other int getters, this returns -1000 when no ContentInfo has been stored; the
	 * getter names differ from the ContentInfo fields they read.
	 */
	public final int getFeature() {
		return contentInfo != null ? contentInfo.getPageCount() : -1000;
	}

	public final String getInstalledDate() {
		return contentInfo != null ? contentInfo.getImagePath() : null;
	}

	public final int getBgType() {
		return contentInfo != null ? contentInfo.getDuration() : -1000;
	}

	public final int getIsDefault() {
		return contentInfo != null ? contentInfo.getMediaType() : -1000;
	}

	public final int getLeft() {
		return contentInfo != null ? contentInfo.getShakeCount() : -1000;
	}

	public final int getTop() {
		return contentInfo != null ? contentInfo.getShakeThreshold() : -1000;
	}

	public final int getWidth() {
		return contentInfo != null ? contentInfo.getSoundType() : -1000;
	}

	public final int getHeight() {
		return contentInfo != null ? contentInfo.getStartPage() : -1000;
	}

	public final String getRootPath() {
		return rootPath;
	}

	public final int getCategoryCode() {
		return category;
	}

	public final ContentInfo getConfig() {
		return contentInfo;
	}

	public final Drawable getPreviewDrawable() {
		String key = "preview1";

		// 파일 정보.
		String filepath = rootPath + "/resources/preview1.png";

		// loadBitmap does not cache, so each call decodes the file again unless something else has
		// put "preview1" into bitmaps.
		Bitmap bitmap = loadBitmap(key, filepath);
		return new DrawableIcon(bitmap);
	}

	public final Bitmap getTemplateBackground() {
		String key = "templateBg";

		// 파일 정보.
		String filepath = rootPath + "/contents/template/bg.png";

		Bitmap bitmap = loadBitmap(key, filepath);
		return bitmap;
	}

	public final Bitmap getDockbarBackground() {
		// 파일 경로.
		String filepath = rootPath + "/contents/dockbar/dock_bar.png";
		String key = "dockbarBg";

		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null || bitmap.isRecycled()) {
			// A missing file gives null, which is stored and so retried on the next call.
			bitmap = loadBitmapOrNull(key, filepath);

			if (bitmap != null) {
				int width = context.getResources().getDisplayMetrics().widthPixels;
				// Stretched to the full screen width and the dock_bar_height dimension without
				// filtering, e.g. a 1080-wide file on a 720-pixel screen becomes 720 by that
				// height; the height is changed only when the width differs.
				if (bitmap.getWidth() != width) {
					int height = (int) (context.getResources().getDimension(R.dimen.dock_bar_height));
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width), height, false);
				}
			}

			bitmaps.put(key, bitmap);
		}

		return bitmap;
	}

	public final Bitmap getForegroundBackground() {
		// 파일 경로.
		String filepath = rootPath + "/contents/bg/img/portrait.png";
		String key = "forgroundBG";

		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = loadBitmapOrNull(key, filepath);
			bitmaps.put(key, bitmap);
		}

		return bitmap;
	}

	public final Bitmap getBackground() {
		// 파일 경로.
		String filepath = rootPath + "/contents/bg/bg.png";
		String key = "bg";

		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = loadBitmapOrNull(key, filepath);
			bitmaps.put(key, bitmap);
		}

		return bitmap;
	}

	public final Drawable getThumbnail() {
		String key = "thumbnail";

		// 파일 정보.
		String filepath = rootPath + "/resources/thumbnail.png";

		Bitmap bitmap = loadBitmap(key, filepath);
		return bitmap != null ? new DrawableIcon(bitmap) : context.getResources().getDrawable(R.drawable.tab_off);
	}

	public final void clearAllResources() {
		Iterator<String> it = bitmaps.keySet().iterator();

		while (it.hasNext()) {
			String resourceTitle = it.next();

			Bitmap bitmap = bitmaps.get(resourceTitle);
			if (bitmap != null && !bitmap.isRecycled()) {
				Log.i("devuser", "clearResource [" + getMid() + "] : " + resourceTitle);
				bitmap.recycle();
			}
			// Removing through the map would make the old iterator throw
			// ConcurrentModificationException on its next step, so a fresh iterator is taken after
			// each removal; the loop ends once the map is empty.
			bitmaps.remove(resourceTitle);
			it = bitmaps.keySet().iterator();
		}
	}
}
