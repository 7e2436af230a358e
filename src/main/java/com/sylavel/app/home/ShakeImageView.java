package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The ImageView base of the icon views and the gallery thumbnails. */
public class ShakeImageView extends ImageView {
	public ShakeImageView(Context context) {
		super(context);
	}

	public ShakeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
