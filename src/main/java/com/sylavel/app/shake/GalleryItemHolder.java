/*
 * Holds one gallery cell's thumbnail view together with the gallery that owns it.
 */
package com.sylavel.app.shake;

import android.widget.ImageView;

public final class GalleryItemHolder {
	public ImageView thumbnail;
	final ContentHotGallery gallery;

	public GalleryItemHolder(ContentHotGallery gallery) {
		this.gallery = gallery;
	}
}
