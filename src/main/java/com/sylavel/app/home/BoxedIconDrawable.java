package com.sylavel.app.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A folder item's icon: the bitmap drawn over a light box filling its bounds. */
public class BoxedIconDrawable extends DrawableIcon {
	private final Paint boxPaint = new Paint();

	public BoxedIconDrawable(Bitmap bitmap) {
		super(bitmap);
		boxPaint.setColor(0x40FFFFFF);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(getBounds(), boxPaint);
		super.draw(canvas);
	}
}
