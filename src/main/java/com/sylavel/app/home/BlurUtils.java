/*
 * Static helpers that paint glow onto an icon bitmap. Each takes the bitmap's alpha mask, blurs it
 * and draws it back in a given colour. The paints, offset buffer and three blur filters are shared
 * static state, built once in the static block with radii scaled by density.
 */
package com.sylavel.app.home;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public final class BlurUtils {
	private static final Paint alphaPaint = new Paint();
	private static final Paint fillPaint = new Paint();
	private static final Paint blurPaint = new Paint();
	private static final int[] offsetBuffer = new int[2];
	private static final BlurMaskFilter outerBlur;
	private static final BlurMaskFilter normalBlur;
	private static final BlurMaskFilter softBlur;

	/**
	 * Leaves only a thin halo: the alpha is saved, the bitmap is cleared, and a 3 dp outer blur of
	 * that alpha is drawn back in the colour. As a side effect, the canvas is rebound to the
	 * bitmap.
	 */
	protected static void drawOuterGlow(Bitmap normalBitmap, Canvas bitmapCanvas, int color) {
		Paint fillPaint = BlurUtils.fillPaint;
		fillPaint.setColor(color);
		Bitmap extracted = normalBitmap.extractAlpha(alphaPaint, offsetBuffer);
		bitmapCanvas.setBitmap(normalBitmap);
		// The clear must come after the alpha is extracted, or the mask would be empty.
		bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		Paint blurPaint = BlurUtils.blurPaint;
		BlurMaskFilter blurmaskfilter = softBlur;
		int[] coordinates;
		Bitmap blurBitmap;
		blurPaint.setMaskFilter(blurmaskfilter);
		coordinates = new int[2];
		blurBitmap = extracted.extractAlpha(blurPaint, coordinates);
		bitmapCanvas.drawBitmap(blurBitmap, (float) coordinates[0], (float) coordinates[1], fillPaint);
		blurBitmap.recycle();

		extracted.recycle();
	}

	/**
	 * Adds glow around the existing content without clearing it: an 8 dp outer-only blur first,
	 * then a 6 dp normal blur that also covers the shape, both in the same colour. It draws on
	 * bitmapCanvas as given, without binding it to the bitmap.
	 */
	protected static void drawNormalGlow(Bitmap normalbitmap, Canvas bitmapCanvas, int color) {
		Paint fillPaint = BlurUtils.fillPaint;
		fillPaint.setColor(color);
		Bitmap extracted = normalbitmap.extractAlpha(alphaPaint, offsetBuffer);
		Paint blurPaint = BlurUtils.blurPaint;
		BlurMaskFilter outerBlur = BlurUtils.outerBlur;
		int coordinates[];
		Bitmap outerBitmap;
		blurPaint.setMaskFilter(outerBlur);
		coordinates = new int[2];
		// coordinates receives the offset of the blurred mask, so it can be drawn back lined up
		// with the source.
		outerBitmap = extracted.extractAlpha(blurPaint, coordinates);

		bitmapCanvas.drawBitmap(outerBitmap, (float) coordinates[0], (float) coordinates[1], fillPaint);
		outerBitmap.recycle();

		Paint blurPaint2 = BlurUtils.blurPaint;
		BlurMaskFilter normalBlur = BlurUtils.normalBlur;
		int coordinates2[];
		Bitmap normalBlurBitmap;
		blurPaint2.setMaskFilter(normalBlur);
		coordinates2 = new int[2];
		normalBlurBitmap = extracted.extractAlpha(blurPaint2, coordinates2);

		bitmapCanvas.drawBitmap(normalBlurBitmap, (float) coordinates2[0], (float) coordinates2[1], fillPaint);
		normalBlurBitmap.recycle();
		extracted.recycle();
	}

	static {
		// The radii are in pixels; at density 2 the three filters are 16, 12 and 6 px.
		float density = MLauncherApplication.getDensity();
		outerBlur = new BlurMaskFilter(density * 8F, android.graphics.BlurMaskFilter.Blur.OUTER);
		normalBlur = new BlurMaskFilter(density * 6F, android.graphics.BlurMaskFilter.Blur.NORMAL);
		softBlur = new BlurMaskFilter(density * 3F, android.graphics.BlurMaskFilter.Blur.OUTER);
		Paint paint = fillPaint;
		paint.setFilterBitmap(true);
		Paint paint2 = blurPaint;
		paint2.setFilterBitmap(true);
		paint2.setAntiAlias(true);
		fillPaint.setAntiAlias(true);
	}
}
