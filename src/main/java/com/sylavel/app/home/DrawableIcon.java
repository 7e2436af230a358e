package com.sylavel.app.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A drawable of one bitmap, which getBitmap hands back so its owner can recycle it. */
public class DrawableIcon extends BitmapDrawable {
	public DrawableIcon(Bitmap bitmap) {
		super(bitmap);
	}
}
