/*
 * Fills gallery thumbnails from the bitmaps of ContentHotGallery.items, one ImageView per
 * position, using the same memory recovery as the detail previews. Each filled image is tracked by
 * weak reference, oldest first. On OutOfMemoryError the oldest half is released and the same
 * position is retried.
 */
package com.sylavel.app.shake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylavel.app.home.R;
import com.sylavel.app.home.ReferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class HotGalleryAdapter extends BaseAdapter {
   private final LayoutInflater inflater;
   final ContentHotGallery gallery;
   private final List<WeakReference<View>> previewRefs = new ArrayList();

   public HotGalleryAdapter(ContentHotGallery gallery, Context context) {
      this.gallery = gallery;
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
   }

   @Override
   public final int getCount() {
      return this.gallery.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.gallery.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // With an empty item list the loop body never runs, and convertView is returned as given,
      // null or not.
      while(this.gallery.items.size() != 0 && this.gallery.items != null) {
         RemoteImage image = this.gallery.items.get(position);
         GalleryItemHolder holder;
         if(view == null) {
            view = this.inflater.inflate(R.layout.content_detail_preview, parent, false);
            holder = new GalleryItemHolder(this.gallery);
            holder.thumbnail = (ImageView) view;
            view.setTag(holder);
         } else {
            holder = (GalleryItemHolder)view.getTag();
         }

         try {
            holder.thumbnail.setImageBitmap(image.bitmap);
         } catch (OutOfMemoryError e) {
            // With 6 tracked images and 6 children the error propagates; with 12 tracked, the
            // first 6 are released and the bitmap is set again.
            if(this.previewRefs.size() <= parent.getChildCount()) {
               throw e;
            }

            // Release the older half of the previews and retry
            int releaseCount = this.previewRefs.size() / 2;
            ReferenceUtils.releaseReferences(this.previewRefs.subList(0, releaseCount));

            for(int index = 0; index < releaseCount; ++index) {
               this.previewRefs.remove(0);
            }

            System.gc();
            continue;
         }

         this.previewRefs.add(new WeakReference(holder.thumbnail));
         // Leaves the retry loop after one successful fill.
         break;
      }
      return view;
   }
}
