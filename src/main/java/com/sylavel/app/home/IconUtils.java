/*
 * Static helpers that size icons and compose them over a themed background or with a badge. init
 * stores the resources, density, icon size and IconProvider that the other methods read, so it
 * must run before them; iconSize is the platform app icon size minus 4 pixels. The static canvas
 * is used only as a lock for the scaling paths.
 */
package com.sylavel.app.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sylavel.app.home.contentinit.ContentResourceCache;

public final class IconUtils {
	private static IconUtils instance;
	private static IconProvider iconProvider;
	private static Resources resources;
	private static int iconSize = -1;
	private static float density;
	private static final Canvas canvas;
	static {
		canvas = new Canvas();
	}

	public static Bitmap drawBadge(Bitmap bitmap, Bitmap badgeBg, int position) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap badgeBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
		Canvas canvas = new Canvas(badgeBitmap);
		canvas.drawBitmap(bitmap, new Matrix(), null);
		int margin = 9;
		int x, y;
		// The badge is placed by its own size, not the icon's: with a 20 by 20 badge, position 1
		// draws at x 34 and y 9, position 3 at 34, 34, and any value outside 0 to 3 at the origin.
		switch (position) {
			case 0: // top left
		        x = margin;
		        y = margin;
		        break;
		    case 1: // top right
		    	x = badgeBg.getWidth() + margin + 5;
		        y = margin;
		        break;
		    case 2: // bottom left
		    	x = margin;
		    	y = badgeBg.getHeight() + margin + 5;
		        break;
		    case 3: // bottom right
		    	x = badgeBg.getWidth() + margin + 5;
		    	y = badgeBg.getHeight() + margin + 5;
		        break;
		    default:
		    	x = 0;
		    	y = 0;
		        break;
		}
		canvas.drawBitmap(badgeBg, x, y, null);
		return badgeBitmap;
	}

	static Bitmap scaleDrawableBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		synchronized (canvas) {
			// Only a BitmapDrawable yields a bitmap; any other drawable returns null. Only the
			// width is compared, so a bitmap of the right width but another height comes back
			// unscaled.
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				int width = bitmap.getWidth();
				if (width != iconSize) {
					bitmap = Bitmap.createScaledBitmap(bitmap, iconSize,
							iconSize, true);
				}
			}
		}
		return bitmap;
	}

	public static BitmapDrawable createIconDrawable(Bitmap icon) {
		Bitmap masked;
		ContentResourceCache content = iconProvider
				.getItem(7);
		if (content != null) {
			masked = content.getBackgroundIcon(density);
		} else {
			// Without a type 7 theme the background is a blank transparent square 56
			// density-independent pixels wide, 112 pixels at density 2.
			int density = (int) (56.0F * MLauncherApplication
					.getDensity());
			masked = Bitmap.createBitmap(density, density, Bitmap.Config.ARGB_8888);
		}
		int centerX = masked.getWidth() / 2;
		int centerY = masked.getHeight() / 2;
		Bitmap composed = Bitmap.createBitmap(masked.getWidth(),
				masked.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(composed);
		mCanvas.drawBitmap(masked, 0f, 0f, null);
		// The icon is centered by halving both sizes: a 60 pixel icon on a 112 pixel background
		// lands at offset 26.
		mCanvas.drawBitmap(icon,
				centerX - icon.getWidth() / 2,
				centerY - icon.getHeight() / 2, null);
		return new BitmapDrawable(resources, composed);
	}

	public static IconUtils getInstance() {
		if (instance == null) {
			instance = new IconUtils();
		}
		return instance;
	}

	public static IconUtils init(Resources res, IconProvider iconProvider) {
		resources = res;
		density = res.getDisplayMetrics().density;
		iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size) - 4;
		IconUtils.iconProvider = iconProvider;
		return instance;
	}

	public static Bitmap applyMask(Bitmap bitmap) {
		Bitmap masked;
		ContentResourceCache content = iconProvider
				.getItem(7);
		if (content != null) {
			masked = content.getBackgroundIcon(density);

			int centerX = masked.getWidth() / 2;
			int centerY = masked.getHeight() / 2;
			Bitmap composed = Bitmap.createBitmap(masked.getWidth(),
					masked.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(composed);
			mCanvas.drawBitmap(masked, 0f, 0f, null);
			mCanvas.drawBitmap(bitmap,
					centerX - bitmap.getWidth() / 2,
					centerY - bitmap.getHeight() / 2, null);
			return composed;
		}
		// With no type 7 theme the input bitmap is returned as is.
		return bitmap;
	}

	static Bitmap scaleBitmap(Bitmap bitmap) {
		// Locking here and again in scaleDrawableBitmap works because Java monitors are reentrant
		// for the same thread.
		synchronized (canvas) {
			// rescale when the bitmap doesn't match the icon size
			if (bitmap.getWidth() != iconSize
					|| bitmap.getHeight() != iconSize) {
				bitmap = scaleDrawableBitmap(new BitmapDrawable(bitmap));
			}
		}
		return bitmap;
	}
}
