/*
 * Caches the preview's ImageView in the view's tag, so reused views skip the lookup.
 */
package com.sylavel.app.shake;

import android.widget.ImageView;

public final class DetailPreviewHolder {
   public ImageView image;
   final ContentDetailActivity activity;

   public DetailPreviewHolder(ContentDetailActivity activity) {
      this.activity = activity;
   }
}
