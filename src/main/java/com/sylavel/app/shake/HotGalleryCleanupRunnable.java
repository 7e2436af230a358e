/*
 * Deletes every file in the current gallery's cache directory, cachePaths at gallery.position,
 * that no gallery item refers to. It gathers the items' file names, lets KeepNamesFilter pick out
 * all other files, and deletes each one without checking the result.
 */
package com.sylavel.app.shake;

import java.io.File;

final class HotGalleryCleanupRunnable implements Runnable {
   final ContentHotGallery gallery;

   HotGalleryCleanupRunnable(ContentHotGallery gallery) {
      this.gallery = gallery;
   }

   @Override
   public final void run() {
      try {
         int count = this.gallery.items.size();
         String[] keptNames = new String[count];

         for(int index = 0; index < count; ++index) {
            // Only bare names are compared, so directories play no part in deciding what is kept.
            keptNames[index] = this.gallery.items.get(index).file.getName();
         }

         File[] files = (new File(this.gallery.cachePaths[this.gallery.position])).listFiles(new KeepNamesFilter(this, keptNames));
         if(files.length != 0) {
            File[] staleFiles = files;
            int length = files.length;

            for(int index = 0; index < length; ++index) {
               staleFiles[index].delete();
            }
         }
      } catch (NullPointerException e) {
         // A missing directory or item list is ignored
      }

   }
}
