/*
 * Loads one category page in the background. It picks the content manager's lists for the
 * fragment's status, drops non-default items whose directory is gone, and sorts by installed date
 * in reverse collator order. It then stores the list in fragment.items and fills
 * fragment.thumbnails index by index under the fragment lock, posting refreshRunnable as
 * thumbnails arrive. On completion it clears the fragment's task reference and calls
 * ContentActivity.onTaskDone.
 */
package com.sylavel.app.shake;

import android.os.AsyncTask;

import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class ShakeLoadTask extends AsyncTask {
   final ShakeCategoryFragment fragment;

   private ShakeLoadTask(ShakeCategoryFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Package-level entry to the private constructor; the byte argument is ignored.
    */
   ShakeLoadTask(ShakeCategoryFragment fragment, byte unused) {
      this(fragment);
   }

   @Override
   protected final Object doInBackground(Object ... params) {
      // The list is built here and handed to the grid only when complete, as the grid reads
      // fragment.items on the UI thread.
      ArrayList<ContentResourceCache> items = null;
      // Status is the pager position, 0 to 3; for status 3 currentFilter keeps its previous value.
      switch(this.fragment.status) {
      case 0:
         items = ContentActivity.contentManager.getHomeThemes();
         items.addAll(ContentActivity.contentManager.getTypeTwoThemes());
         if(!this.fragment.activity.isWallpaperMode()) {
            this.fragment.currentFilter = ContentActivity.contentManager.getItem(1).getMid();
         } else {
            // In wallpaper mode "-1" is used instead of a current item's mid.
            this.fragment.currentFilter = "-1";
         }
         break;
      case 1:
         items = ContentActivity.contentManager.getTypeThreeThemes();
         items.addAll(ContentActivity.contentManager.getTypeSevenThemes());
         this.fragment.currentFilter = ContentActivity.contentManager.getItem(3).getMid();
         break;
      case 2:
         items = ContentActivity.contentManager.getTypeFourThemes();
         this.fragment.currentFilter = ContentActivity.contentManager.getItem(4).getMid();
         break;
      case 3:
         items = ContentActivity.contentManager.getTypeSixThemes();
      }

      if(items != null) {
         // Drop non-default items whose content directory no longer exists
         ArrayList missing = new ArrayList();
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            ContentResourceCache item = (ContentResourceCache)iterator.next();
            if(item.getIsDefault() != 1) {
               String directory;
               if(item.getCategoryCode() == 2) {
                  directory = ShakeStorage.getSkinDirectory();
               } else {
                  directory = ShakeStorage.getDownloadDirectory();
               }

               // The path is the directory string with the mid appended directly.
               if(!(new File(directory + item.getMid())).isDirectory()) {
                  missing.add(item);
               }
            }
         }

         items.removeAll(missing);
         Collections.sort(items, new ShakeNameComparator(this.fragment));
         // Reversing the ascending collator order gives descending order.
         Collections.reverse(items);
      }

      this.fragment.items = items;
      int size = items.size();

      for(int index = 0; index < size; ++index) {
         android.graphics.drawable.Drawable thumbnail = items.get(index).getThumbnail();
         synchronized(this.fragment) {
            this.fragment.thumbnails.put(index, thumbnail);
         }
         // Each of the first 24 thumbnails triggers a refresh, so the first cells fill in as they
         // load; later ones wait for the final refresh below.
         if(index < 24) {
            this.fragment.handler.post(this.fragment.refreshRunnable);
       
         }
      }

      this.fragment.handler.post(this.fragment.refreshRunnable);
      return Boolean.valueOf(true);
   }

   @Override
   protected final void onPostExecute(Object result) {
      this.fragment.cancelLoadTask();
      this.fragment.activity.onTaskDone();
   }
}
