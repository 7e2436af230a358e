/*
 * An image view for shortcut icons that can paint a glow behind its image while pressed.
 * cacheBitmap renders the view once into an offscreen bitmap with a BlurUtils glow. clearCache
 * only lowers the flag. onDraw then either paints that bitmap under the image or recycles it.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ShortcutImageView extends ShakeImageView {
	private Bitmap cachedBitmap;
	private final Canvas canvas;
	private final int focusColor;
	private boolean useCache;

	public ShortcutImageView(Context context) {
		super(context);
		this.cachedBitmap = null;
		this.canvas = new Canvas();
		this.useCache = false;
		this.focusColor = getResources().getColor(R.color.app_focus_color);
	}

	public ShortcutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.cachedBitmap = null;
		this.canvas = new Canvas();
		this.useCache = false;
		this.focusColor = getResources().getColor(R.color.app_focus_color);
	}

	/**
	 * Builds the cache once per press. The view needs a nonzero size, since Bitmap.createBitmap
	 * rejects zero dimensions.
	 */
	protected final void cacheBitmap() {
		if (cachedBitmap == null) {
			Canvas localCanvas = canvas;
			Bitmap localBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			localCanvas.setBitmap(localBitmap);
			localCanvas.save();
			draw(localCanvas);
			localCanvas.restore();
			BlurUtils.drawNormalGlow(localBitmap, localCanvas, focusColor);
			cachedBitmap = localBitmap;
			useCache = true;
			invalidate();
		}
	}

	protected final void clearCache() {
		useCache = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recycling waits until the draw after clearCache; otherwise the glow is drawn first and
		// super.onDraw paints the image over it.
		if (cachedBitmap != null) {
			if (!useCache) {
				if (cachedBitmap != null) {
					cachedBitmap.recycle();
					cachedBitmap = null;
				}
			} else {
				canvas.drawBitmap(cachedBitmap, 0, 0, null);
			}
		}
		super.onDraw(canvas);
	}
}
