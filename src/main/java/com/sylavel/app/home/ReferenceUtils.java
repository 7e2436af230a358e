package com.sylavel.app.home;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/** Frees what views hold: drawables are detached, and the bitmaps of DrawableIcons recycled. */
public final class ReferenceUtils {
	private ReferenceUtils() {
	}

	/** Releases each view the references still reach. */
	public static void releaseReferences(List<WeakReference<View>> references) {
		for (WeakReference<View> reference : references) {
			View view = reference.get();
			if (view != null) {
				releaseReferences(view);
			}
		}
	}

	/** Releases a view and, for a group, all views below it. */
	public static void releaseReferences(View view) {
		release(view.getBackground());
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			((ImageView) view).setImageDrawable(null);
			release(drawable);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseReferences(group.getChildAt(i));
			}
		}
	}

	private static void release(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		drawable.setCallback(null);
		if (drawable instanceof DrawableIcon) {
			Bitmap bitmap = ((DrawableIcon) drawable).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
}
