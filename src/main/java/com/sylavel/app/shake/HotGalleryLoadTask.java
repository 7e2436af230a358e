/*
 * Lists a directory in the background, wraps each file in a RemoteImage, and hands the list to
 * ContentHotGallery on the UI thread: applyItems when at least one file was found, showEmptyState
 * otherwise.
 */
package com.sylavel.app.shake;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

final class HotGalleryLoadTask extends AsyncTask {
   final ContentHotGallery gallery;
   private ArrayList<RemoteImage> pending;

   private HotGalleryLoadTask(ContentHotGallery gallery) {
      this.gallery = gallery;
   }

   /**
    * Package-level entry to the private constructor; the byte argument is ignored.
    */
   HotGalleryLoadTask(ContentHotGallery gallery, byte unused) {
      this(gallery);
   }

   @Override
   protected final Object doInBackground(Object ... params) {
      Object[] paths = params;
      // params[0] must be the directory path; listFiles returns null for a missing or unreadable
      // directory, which yields false.
      File[] files = (new File((String)paths[0])).listFiles();
      int length;
      boolean loaded;
      boolean result;
      if(files != null) {
         length = files.length;
         this.pending = new ArrayList<RemoteImage>(length);
         if(length != 0) {
            for(int index = 0; index < length; ++index) {
               this.pending.add(new RemoteImage(files[index]));
            }

            loaded = true;
         } else {
            loaded = false;
         }

         result = loaded;
      } else {
         result = false;
      }

      return Boolean.valueOf(result);
   }

   @Override
   protected final void onCancelled() {
      if(this.pending != null) {
         this.gallery.items.addAll(this.pending);
      }
      this.gallery.recycleItems();
      super.onCancelled();
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean loaded = (Boolean)result;
      super.onPostExecute(loaded);
      if(this.pending != null) {
         // Old items are recycled before the new ones are added, so only the previous contents are
         // recycled; onCancelled adds first and recycles everything.
         this.gallery.recycleItems();
         this.gallery.items.addAll(this.pending);
      }
      if(loaded.booleanValue()) {
         this.gallery.applyItems();
      } else {
         this.gallery.showEmptyState();
      }

   }
}
